package jp.torbetra.benkyo;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt SQLite file copied from assets. It also exposes a single shared cursor through
 * dQuery, dNext and stringForColumn.
 */
public class dOpenDB extends SQLiteOpenHelper{

	boolean m_loaded_flag;
	int m_c_counter;
	Cursor m_c_current;
	int m_c_limit ;
	Cursor m_c;
    /**
     * The on-device file name differs from the asset name.
     */
    private static String DB_NAME = "benkyo_script_4";
    private static String DB_NAME_ASSET = "benkyo_script.sqlite";
    private SQLiteDatabase mDatabase; 


	/**
	 * @return the mDatabase
	 */
	public SQLiteDatabase g_get_db() {
		return mDatabase;
	}
	//__________________________________________________________________________________

    private final Context mContext;
    private final File mDatabasePath;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public dOpenDB(Context context) { 
        super(context, DB_NAME, null, DATABASE_VERSION );

        this.mContext = context;
        this.mDatabasePath = mContext.getDatabasePath(DB_NAME);
        
        try {
			createEmptyDataBase();
			openDataBase();
	        
		} catch (IOException e) {
		}
    }	

    /**
    * Creates a empty database on the system and rewrites it with your own database.
    * */
    public void createEmptyDataBase() throws IOException{

            // A file whose user version differs is deleted here, so it gets recopied below.
            boolean dbExist = checkDataBaseExists();

            if(dbExist){
            //do nothing - database already exist
            }else{

            //By calling this method and empty database will be created into the default system path
            // and closed again, so that openDataBase opens the copied file and not this one.
            this.getReadableDatabase().close();

            try {
                    copyDataBaseFromAsset();

        			String myPath = mDatabasePath.getAbsolutePath();
        			SQLiteDatabase checkDB = null;
        			try {
        				checkDB = SQLiteDatabase.openDatabase(myPath, null,
        						SQLiteDatabase.OPEN_READWRITE);
        			} catch (SQLiteException e) {
        				// the copied database could not be opened
        			}

        			if (checkDB != null) {
        				// Stamps the version onto the copied file. Otherwise the next start's
        				// check could mismatch, delete the file and copy again.
        				checkDB.setVersion(DATABASE_VERSION);
        				checkDB.close();
        			}
            } catch (IOException e) {
                  // An Error is not caught by the constructor's IOException handler, so a failed
                  // copy escapes the constructor.
                  throw new Error("Error copying database");
            }

        }

    }


    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBaseExists(){

    	boolean checkDB = false;

    	String myPath = mDatabasePath.getAbsolutePath();
    	SQLiteDatabase db = null;

    	try {

    		db = SQLiteDatabase.openDatabase(myPath, null,
        					SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        	//database does't exist yet. 
        }

        if (db != null) {
        	if(db.getVersion() == DATABASE_VERSION) {
        		// OK
        		db.close();
        		checkDB = true;
        	} else {
        		//version mismatched
        		db.close();
        		File file_del = new File(myPath);
        		file_del.delete();
        	}
        }

    	return checkDB;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBaseFromAsset() throws IOException{
        //Open your local db as the input stream
    	//Open the empty db as the output stream; both streams are closed on any error too
    	try (InputStream mInput = mContext.getAssets().open(DB_NAME_ASSET);
    			OutputStream mOutput = new FileOutputStream(mDatabasePath)) {

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int size;
        // read returns -1 at end of stream, which ends the loop.
        while ((size = mInput.read(buffer)) > 0){
                mOutput.write(buffer, 0, size);
        }

        mOutput.flush();
    	}
    }

    public void openDataBase() throws SQLException{
    	mDatabase = getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public synchronized void close() {

	    if(mDatabase != null)
		    mDatabase.close();
	    super.close();

	}

	//__________________________________________________________________________________
	
    private static final int DATABASE_VERSION = 1;

public void dQuery(String sql_statement) {
	if (m_c != null) {
		m_c.close();
	}
	m_c = mDatabase.rawQuery(sql_statement, null);

	// Tells the next dNext call to move to the first row instead of advancing.
	m_loaded_flag = true;

	}
public int dGetCount() {
	return m_c.getCount();
}

public boolean dNext() {
	boolean has_row = false;
	// The first call after dQuery returns true when a first row exists. Later calls return false
	// once past the last row.
	if (m_loaded_flag) {
		// read first of items.
		has_row = m_c.moveToFirst();
		m_c_counter = 0;
		m_c_limit = m_c.getCount();
		m_loaded_flag = false;

	} else {
		has_row = m_c.moveToNext();
	}
	// Counts calls; it is 1 after the first row.
	m_c_counter++;
	return has_row;
}

public String stringForColumn(String db_key) {

	String s = "";
	int idx;

	try {
		idx = m_c.getColumnIndexOrThrow(db_key);
		
	} catch (IllegalArgumentException E) {
		// An unknown column name yields an empty string instead of an exception.
		return s;
	}

	s = m_c.getString(idx);
	return s;
}

public void dCloseDB() {
	close();
}

}
