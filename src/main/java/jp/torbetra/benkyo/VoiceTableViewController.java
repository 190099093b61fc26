/*
 * Shows the voices of one level as a tappable list. g_reset_table_view queries the level's voices,
 * builds display labels and a parallel array of file paths, counts the voices whose path is
 * present, and posts the adapter and a summary line to the handler. viewDidLoad must run first,
 * because it sets the static weak reference that the reset and the click listener both
 * dereference. Tapping a row looks up its path by position and, if it is non-empty, loads and
 * plays that voice.
 */
package jp.torbetra.benkyo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class VoiceTableViewController extends VoiceTableViewController_header {

	/**
	 * Static so the static reset method and the anonymous listener can reach the instance; null
	 * until viewDidLoad assigns it.
	 */
	protected static WeakReference<VoiceTableViewController> s_inst_VoiceTableViewController;

	public static UITableView tableView;
    
    protected ArrayAdapter<String> g_adapter;

	public String[] g_messages;
	public String[] g_pathes;

	/**
	 * 指定したレベルのワードをテーブルに表示する。
	 * nilにすると空のテーブルを表示する。
	 * @param new_level_form_1
	 */
	public static void g_reset_table_view(final String new_level_form_1){

		// Stays null for a null level, so g_items is set to null in that case.
		Map<String,String>[] items = null;
		String[] members = null;
		String[] pathes = null;

		if (new_level_form_1 != null){
			// DBからレベルのワード・パスの配列を作る
			List<Map<String,String>> ary = Instances.g_pickup_all_random_voice_by_level(new_level_form_1);

			int len = ary.size();
			// Map elements take any map; a level with no voice gives an empty table.
			items = (Map[]) Array.newInstance(Map.class, len);

			members = new String[len];
			pathes = new String[len];
			for (int i=0;i<len;i++){
				items[i] = ary.get(i);
				// pathes[i] and members[i] share index i, which lets a clicked row position map
				// straight to its file path.
				pathes[i] = items[i].get("c_path");
				// A row whose path value is not present shows the placeholder instead of its word,
				// so locked voices stay hidden.
				if (MyUtil.g_is_exists_value(items[i].get("c_path"))){
					// 実ファイルあり
					members[i] = items[i].get("c_word");				
				}else{
					members[i] = "？ ？ ？";				
				}
			}
		} else {
			// 空のテーブルを作る
			members = new String[0];
			pathes = new String[0];
		}
		
		s_inst_VoiceTableViewController.get().g_messages = members;
		s_inst_VoiceTableViewController.get().g_pathes = pathes;
		
		final	ListView lv = (ListView) MyUtil.g_get_Activity().findViewById(R.id.listView_voice);
		final TextView tv = (TextView)MyUtil.g_get_Activity().findViewById(R.id.textView_comp_info);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyUtil.g_get_Activity(), R.layout.table_cell_voice, members);
		s_inst_VoiceTableViewController.get().g_adapter = adapter;
		
		// voice items have.

		final int	f_voice_count;
		final int	f_voice_count_all;
		final int f_friendly_per;

		int voice_count = 0;
		int voice_count_all = 0;
		int friendly_per = 0;
		if (new_level_form_1 != null){
			// The counts come from a second query of the same level rather than from the array
			// built above.
			List<Map<String,String>> ary = Instances.g_pickup_all_random_voice_by_level(new_level_form_1);
			voice_count_all = ary.size();
			for( Map<String,String> dic : ary){
				String target_file_name = dic.get("c_path");
				if ( MyUtil.g_is_exists_value(target_file_name)){
					voice_count++;
				}
			}
			// LoveLove voice items have.
			ary = Instances.g_pickup_all_lovelove_voice_by_level(new_level_form_1);
			if (ary.size() == 0)
			{
				// A level with no lovelove voices counts as 100 percent, which also avoids
				// dividing by zero below.
				friendly_per = 100;
			} else {
				int lvlv_count = 0;
				for( Map<String,String> dic : ary){
					String target_file_name = dic.get("c_path");
					if ( MyUtil.g_is_exists_value(target_file_name)){
						lvlv_count++;
					}
				}
				// Float division, then truncation by the cast: 3 of 4 gives 75, and 2 of 3 gives
				// 66.
				friendly_per = (int)(((float)lvlv_count / (float)ary.size()) * (float)100.0);
			}
		}
		// Copied into final locals so the posted Runnable can capture them.
		f_voice_count = voice_count; 
		f_voice_count_all = voice_count_all;
		f_friendly_per = friendly_per;
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	        	// pos indexes g_pathes, which has the same order as the adapter's members array.
	        	String path = s_inst_VoiceTableViewController.get().g_pathes[pos];
	        	if (path.length() > 0) {
	        		Instances.g_change_voice_mode__SE_2();
	        		Instances.g_load_voice(path);
	        		Instances.g_set_loop_voice(0);
	        		Instances.g_play_voice();
	        	}
	        }
	    });
		
		if (new_level_form_1 != null){
			// View updates run later on the handler's thread, while g_look_level and g_items are
			// assigned right after posting.
			MyUtil.g_get_handler().post( new Runnable(){
				@Override
				public void run() {
					lv.setAdapter(adapter);
					String tag = String.format(
					"思い出コンプ率 %d/%d 親密度 %d％",
					f_voice_count, f_voice_count_all, f_friendly_per);
					tv.setText(tag);
				}
			});
			s_inst_VoiceTableViewController.get().g_look_level = new_level_form_1;
			s_inst_VoiceTableViewController.get().g_items = items;
			// Brief pause after posting the update.
			MyUtil.g_wait(0.01);
		} else {
			MyUtil.g_get_handler().post( new Runnable(){
				@Override
				public void run() {
					lv.setAdapter(adapter);
					tv.setText("");
				}
			});
			s_inst_VoiceTableViewController.get().g_look_level = new_level_form_1;
			s_inst_VoiceTableViewController.get().g_items = items;
			MyUtil.g_wait(0.01);
		}
	}

	//__________________________________________________________________________________

	  	public void viewDidLoad() {
	  		Instances.g_set_VoiceTableViewController(this);
	  		s_inst_VoiceTableViewController = new WeakReference<VoiceTableViewController>(this);
	  		// The first display always loads level "1".
	  		g_reset_table_view("1");
	  	}
  protected int numberOfSectionsInTableView(UITableView tableView) {
      return 1;
  }
  protected int tableView(UITableView tableView, int section) {
      return g_items.length;
  }
  protected UITableViewCell cellForRowAtIndexPath(UITableView tableView, NSIndexPath indexPath) {
  	UITableViewCell cell =  tableView.dequeueReusableCellWithIdentifier("cell", indexPath);
  	cell.textLabel.font(UIFont.systemFontOfSize(UIFont.smallSystemFontSize()));
  	return cell;
  }
  
  protected void didSelectRowAtIndexPath(UITableView tableView, NSIndexPath indexPath) {
  	// Reads the path from g_items instead of g_pathes, with the same play sequence as the list
  	// listener.
  	String path = g_items[indexPath.row].get("c_path");
  	if (path.length() > 0) {
  		Instances.g_change_voice_mode__SE_2();
  		Instances.g_load_voice(path);
  		Instances.g_set_loop_voice(0);
  		Instances.g_play_voice();
  	}
  }

}
