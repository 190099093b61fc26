/*
 * Static utility hub backed by one registered instance. g_on_resume stores the context,
 * preferences, editor, resources and handler, and the static helpers read them through g_instance,
 * so resume must run before any of them. Key-value storage goes through SharedPreferences with a
 * commit after every write. It also parses strings to numbers with zero as the fallback, sleeps,
 * names and loads character script records from a database table, and unpacks zip archives.
 */
package jp.torbetra.benkyo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyUtil extends MyUtil_header {
	public static UIImage g_fill_image (Integer _g_chara_id,float _view_power){ return null;}
	public static UIImage g_masked_image (UIImage base,Integer ff){return null;}
	public static Object CGAffineTransformMakeScale (float a,float b){return null;}
	/**
	 * Exclusive upper bound on script column numbers tried by pickup_one_script, so columns 1 to
	 * 29 are read.
	 */
	public static final int c_script_limit = 30;
	/**
	 * Set by g_on_resume or g_reset_instance; every static accessor dereferences it, so it must be
	 * non-null before they are called.
	 */
	public static MyUtil g_instance = null;
	private Context s_ctx;
	private SharedPreferences s_pre;
	private SharedPreferences.Editor s_dic;
	private Resources s_res;
	private Handler s_handle;
	public static NSMutableArray g_error_msgs = null;
	public void g_reset_instance() {
        g_instance = this;
	}
	/**
	 * Must run before the static helpers; it also creates the editor that every write uses.
	 */
	public void g_on_resume(Context ctx, SharedPreferences pref, Resources res, Handler _handle) {
		s_ctx = ctx;
		s_pre = pref;
		s_dic = pref.edit();
		s_res = res;
		s_handle = _handle;
		g_instance = this;
	}
	/**
	 * Commits pending edits before dropping the editor. The preferences reader is kept, so reads
	 * still work until the next resume, but writes need the editor again.
	 */
	public void g_on_pause() {
		s_ctx = null;
		s_dic.commit();
		s_dic = null;
		s_res = null;
		s_handle = null;
	}
	public static Context g_get_context() {
		return g_instance.s_ctx;
	}
	public static Activity g_get_Activity() {
		return (Activity) g_instance.s_ctx;
	}
	public static Resources g_getResources() {
		return g_instance.s_res;
	}
	public static Handler g_get_handler() {
		return g_instance.s_handle;
	}
	/**
	 * The stored context must be a GameActivity, or the cast throws ClassCastException.
	 */
	public static void g_call_interstitial() {
		((GameActivity)g_instance.s_ctx).g_call_interstitial();
	}
	public static void l_sync_def() {
		g_instance.s_dic.commit();
	}
	public static boolean g_is_exists_value(String key_name) {
		return g_instance.s_pre.getString(key_name, null) != null;
	}
	public static String g_get_value(String key_name) {
		return g_instance.s_pre.getString(key_name, null);
	}
	/**
	 * commit is synchronous, so the value is in storage before this returns.
	 */
	public static void g_set_value(String new_value, String key_name) {
		g_instance.s_dic.putString(key_name, new_value);
		l_sync_def();
	}
	public static void g_remove_value(String key_name) {
		g_instance.s_dic.remove(key_name);
		l_sync_def();
	}
	public static boolean is_exists_kc_value(String field) {
		return g_is_exists_value(field);
	}
	/**
	 * An absent key yields "0" rather than null, so intValue of the result is 0 for a fresh key.
	 */
	public static String get_kc_value(String field) {
		String val;
		if ( is_exists_kc_value(field) == false){
			val = ("0");
		}
		else val = (g_get_value(field));
		return val;
	}
	public static void set_kc_value(String new_value,
			String field) {
		g_set_value(new_value, field);
	}
	/**
	 * Any unparseable text, including null, falls back to 0: "42" gives 42 and "4.2" gives 0.
	 */
	public static int intValue(String f){
		int r = 0;
	    try
	    {
	        r = Integer.parseInt(f);
	    }
	    catch (NumberFormatException nfe)
	    {
	    }
	    return r;
	
	}
	public static String stringValue(int a) {
		return String.valueOf(a);
	}
	public static String stringValue(long a) {
		return String.valueOf(a);
	}
	/**
	 * Converts seconds to milliseconds by truncation, so 1.5 gives 1500 and 0.0004 gives 0. An
	 * interrupt ends the sleep early without error.
	 */
	public static void g_wait(double wait_j_sec) {
		  long wait_msec = (int) (1000.0*wait_j_sec);
		    try
		    {
		      Thread.sleep(wait_msec);
		     }
		   catch (InterruptedException e)
		     {
		    }
	}
	/**
	 * True when called on the thread of the context's main looper; it needs a registered context.
	 */
	public static boolean g_is_current() {
		return Thread.currentThread().equals(MyUtil.g_get_context().getMainLooper().getThread());
	}

  public static float log10(float x){return 0;}
  public static float pow(float x,float y){return 0;}

	public static float floatValue(String s) {
		float r = 0.0f;
	    try
	    {
	        r = Float.parseFloat(s);
	    }
	    catch (NumberFormatException nfe)
	    {
	    }
	    return r;
	
	}

	/**
	 * Falls back to 0 for text that is not a whole number, so "12.0" gives 0.
	 */
	public static long longLongValue(String s) {
		long r = 0L;
	    try
	    {
	        r = Long.parseLong(s);
	    }
	    catch (NumberFormatException nfe)
	    {
	    }
	    return r;
	}
	/**
	 * Epoch time in seconds with a millisecond fraction, so 1500 ms reads as 1.5.
	 */
	public static double g_get_now_sec() {
		return (System.currentTimeMillis()/1000d);
	}
	/**
	 * Null is checked up front, and unparseable text falls back to 0.0.
	 */
	public static double doubleValue(String s) {
		double r = 0.0d;
		if(s != null){
		    try
		    {
		        r = Double.parseDouble(s);
		    }
		    catch (NumberFormatException nfe)
		    {
		    }
		}
	    return r;
	
	}
	public static String get_YYYYMMDD000000(Object dt) {
		return null;
	}
	public static String stringValue(double d) {
		String s;
		 s = "0.0";
		 try
		 {
			 s = String.valueOf(d);
		 }
		 catch (NumberFormatException nfe)
		 {
		 }
		 return s;
	}
	/**
	 * Returns a value from 0 to ii-1; ii must be positive, or nextInt throws
	 * IllegalArgumentException.
	 */
	public static int rand(int ii) {
		Random rand = new Random();
		return rand.nextInt(ii);
	}

	/**
	 * Pads to at least two digits: 7 gives talk_07 and 123 gives talk_123.
	 */
	public static String g_get_chara_script_record_name(int aa_script_no) {
		String name = "talk_%02d";
		name = String.format(name, aa_script_no);
		return name;
	}

	/**
	 * The returned wrapper has string entries start and format describing the column naming, and a
	 * nested scripts_src dictionary holding the loaded lines. Because put is chosen by value type,
	 * scripts_src lands in the nested-dictionary map and must be read with get_dic.
	 */
	public static NSMutableDictionary pickup_one_script(int aa_script_no) {
		NSMutableDictionary dic_set= NSMutableDictionary.dictionary(new HashMap<>());
		NSMutableDictionary dic= NSMutableDictionary.dictionary(new HashMap<>());
	    dOpenDB db = new dOpenDB(g_get_context());
		dic_set.put("start", "c00_01");
		dic_set.put("format", "c00_%02d");
		dic_set.put("scripts_src", dic);
		String table_name = "charascripts_Heroine";
		String record_name = MyUtil.g_get_chara_script_record_name(aa_script_no);
		String SQL = String.format("SELECT * FROM %s WHERE ID = '%s' ;", table_name, record_name);

		db.dQuery(SQL);
		while (db.dNext()) {
				// Tries columns c00_01 up to c00_29 of each matching row and keeps only non-null
				// ones, so gaps are absent keys. A later row overwrites an earlier row's value for
				// the same column.
				for (int k = 1; k < c_script_limit; k++) {
					String target = String.format(dic_set.get_str("format"), k);
					String column_text = db.stringForColumn(target);
					if(column_text != null){
						dic.put(target, column_text);
					}
				}
		}
		db.dCloseDB();
		return dic_set;
	}
	public static boolean check_one_script(NSMutableDictionary chara_script) {
		return false;
	}
	public static void debug() {
		
	}
	public static String g_strage_dir(Activity g_activity) {
		File eDir = g_activity.getExternalFilesDir(null);

		return eDir.getPath();
	}
	
	/**
	 * Returns true only when every entry has been read without an IOException. On failure it logs
	 * and returns false, and files already written stay in place.
	 */
	public static boolean g_unzip_file(String strSrcZip, String strDestDir) {
	    boolean zipResult = false;
	    File fileZip = new File(strSrcZip);

	    // both the archive and the file being written are closed on an error too
	    try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(fileZip))) {

	      File fileDestDir = new File(strDestDir);

	      // mkdir creates only the last directory level, so the parent of strDestDir has to exist.
	      if (fileDestDir.exists() == false) {
	        fileDestDir.mkdir();
	      }

	      // Entries are copied in chunks of up to 1024 bytes.
	      byte[] buffer = new byte[1024];
	      while (true) {
	        int intReadByte = 0;
	        ZipEntry entry = inZip.getNextEntry();

	        if (entry == null) {
	          break;
	        }

	        // ファイルを出力する
	        if (entry.isDirectory() == false) {
	          // Only the last name part of the entry is kept, so a/b.txt is written as
	          // strDestDir/b.txt, and same-named entries from different folders overwrite each
	          // other.
	          File fileEntry = new File(entry.getName());
	          String strFileName = fileEntry.getName();
	          try (FileOutputStream outFile = new FileOutputStream(new File(strDestDir + "/" + strFileName))) {

	          while (true) {
	            // read returns -1 at the end of the current entry, not the whole archive, so the
	            // outer loop then moves to the next entry.
	            intReadByte = inZip.read(buffer);
	            if (intReadByte < 0) {
	              break;
	            }
	            outFile.write(buffer, 0, intReadByte);
	          }
	          }
	          inZip.closeEntry();
	        }
	      }
	      zipResult = true;
	    } catch (IOException e) {
	      Log.e("Error", "IOException");
	    }

	    return zipResult;
	}
	/**
	 * Logs the name, parent and path of the external storage root, the app's external files
	 * directory and its internal files directory.
	 */
	public static void g_dir_tester(Activity g_activity) {
		File f = Environment.getExternalStorageDirectory();
		
		Log.d("getName" , f.getName());
		Log.d("getParent" , f.getParent());
		Log.d("getPath" , f.getPath());

		File eDir = g_activity.getExternalFilesDir(null);

		Log.d("getName" , eDir.getName());
		Log.d("getParent" , eDir.getParent());
		Log.d("getPath" , eDir.getPath());

		File rootDir = g_activity.getFilesDir();
		
		Log.d("getName" , rootDir.getName());
		Log.d("getParent" , rootDir.getParent());
		Log.d("getPath" , rootDir.getPath());
	}
	
	
}
