/*
 * Shows one character's collection entry in an Android fragment. The chosen script id lives in the
 * shared flag "select_collection_index". g_init_fragment_inner reads that flag, picks the profile
 * or shadow image from the id's "shown_" KC value, fills the text and wires the buttons.
 * g_init_fragment adds the fragment and then runs that setup on the main thread; g_remove_fragment
 * takes it away, blocking when called from another thread. The swipe methods step the flag along
 * fixed id chains and redraw, and g_tap closes the view and sets the return flag.
 */
package jp.torbetra.benkyo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public class CharaCollectionViewController  extends CharaCollectionViewController_header  {

	/**
	 * Set by g_init_fragment; g_remove_fragment removes whatever it holds, so init must have run
	 * first.
	 */
	public Fragment g_fragment;
	public boolean g_is_flash_end;
	/**
	 * Raised by the waiting thread in g_remove_fragment and cleared by the main-thread runnable;
	 * volatile so the polling loop sees the clear.
	 */
	public volatile boolean g_sync_flag;
	public GestureDetector mGestureDetector;

	public void viewDidLoad () {
		// The index is fixed at "0", so the flag starts at the script id that "0" maps to. The
		// fallback "1" applies only if the lookup yields null.
		if (sb_is_base_view) {
			// インデックス -> スクリプトID
			String index = "0";
			// Display position to script id; positions 8 to 12 map to sub-ids such as "9_1" and
			// "10_3".
			final NSMutableDictionary dictionary = NSMutableDictionary.dictionary ( new HashMap<String, String>() {{
				put("0", "1");
				put("1", "2");
				put("2", "3");
				put("3", "4");
				put("4", "5");
				put("5", "6");
				put("6", "7");
				put("7", "8");
				put("8", "9_1");
				put("9", "9_2");
				put("10", "10_1");
				put("11", "10_2");
				put("12", "10_3");
				put("13", "11");
			 }});
			// Kept for g_role_chara_collection_index, which reads it; only a base view fills it.
			g_index_to_script_no = dictionary;
			// フラグを操作
			if (dictionary.get_str(index) != null) {
				Instances.g_inst().g_flags.put("select_collection_index", dictionary.get_str(index));
			} else {
				Instances.g_inst().g_flags.put("select_collection_index", "1");
			}
		}
	}
	
	/**
	 * Looks every view up in the current activity, so it must run on the main thread after the
	 * fragment layout is inflated; both paths of g_init_fragment ensure that. Each swipe calls it
	 * again, which re-registers the listeners and redraws for the new flag value.
	 */
	@SuppressLint("CutPasteId") public void g_init_fragment_inner() { 
		final CharaCollectionViewController controller = this;
		CharaCollectionImageView layout = (CharaCollectionImageView) MyUtil.g_get_Activity().findViewById(R.id.fragment_chara_root);
		layout.g_parent_controller = controller;
		final RelativeLayout base_layout = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.fragment_chara_base);

		String setter_lv = Instances.g_inst().g_flags.get_str("select_collection_index");

		final UIImageView g_collection_img = new UIImageView((ImageView) MyUtil.g_get_Activity().findViewById(R.id.g_collection_img));
		
		final TextView g_collection_info = (TextView) MyUtil.g_get_Activity().findViewById(R.id.g_collection_info);
		final Button g_twit_button = (Button) MyUtil.g_get_Activity().findViewById(R.id.g_twit_button);
		final Button g_fb_button = (Button) MyUtil.g_get_Activity().findViewById(R.id.g_fb_button);

		Button button_obj = null;
		button_obj = (Button) MyUtil.g_get_Activity().findViewById(R.id.button_chara_collection_right);
		// The right arrow advances to the next id through g_swipe_left.
		button_obj.setOnClickListener(new OnClickListener() {
		    public void onClick(View view)
		    {
		    	controller.g_swipe_left();
		    }
		});
			
			
		button_obj = (Button) MyUtil.g_get_Activity().findViewById(R.id.button_chara_collection_left);
		// The left arrow goes back through g_swipe_right.
		button_obj.setOnClickListener(new OnClickListener() {
		    public void onClick(View view)
		    {
		    	controller.g_swipe_right();
		    }
		});
		
		button_obj = (Button) MyUtil.g_get_Activity().findViewById(R.id.g_twit_button);
		button_obj.setOnClickListener(new OnClickListener() {
		    public void onClick(View view)
		    {
		    	Activity activity = MyUtil.g_get_Activity();
		    	View rootView = activity.findViewById(R.id.fragment_chara_base);

		    	// Shares an image of the fragment_chara_base view with empty text; the Facebook
		    	// button below does the same.
		    	Instances.g_twit_image("", rootView);
		    }
		});
		
		
		button_obj = (Button) MyUtil.g_get_Activity().findViewById(R.id.g_fb_button);
		button_obj.setOnClickListener(new OnClickListener() {
		    public void onClick(View view)
		    {
		    	Activity activity = MyUtil.g_get_Activity();
		    	View rootView = activity.findViewById(R.id.fragment_chara_base);

		    	Instances.g_fb_image("", rootView);

		    }
		});
		
		// A KC value of 1 under "shown_<id>" marks the character as seen; any other value shows
		// the shadow image and hides the share buttons. For example, setter_lv "9_1" reads "shown_9_1"
		// and loads "s_profile_9_1".
		int val = MyUtil.intValue(MyUtil.get_kc_value(String.format("shown_%s", setter_lv)));
		if (val == 1) {
			g_collection_img.image(UIImage.imageNamed(String.format("s_profile_%s",  setter_lv)));
			g_collection_info.setText(Instances.g_get_chara_info_by_hero(setter_lv));
			g_twit_button.setVisibility(View.VISIBLE);
			g_fb_button.setVisibility(View.VISIBLE);

		} else {
			g_collection_img.image(UIImage.imageNamed(String.format("s_profile_shadow_%s",  setter_lv)));
			g_collection_info.setText("? ? ?");
			g_twit_button.setVisibility(View.INVISIBLE);
			g_fb_button.setVisibility(View.INVISIBLE);
		}
			
		// The base layout is shown only after the image, text and buttons match the selected id.
		base_layout.setVisibility(View.VISIBLE);
	}
	
	public void g_init_fragment() {

		final Activity activity = MyUtil.g_get_Activity();
		final FragmentManager manager = activity.getFragmentManager();
		final Fragment fragment = new Fragment() {
			@Override
			public View onCreateView(LayoutInflater inflater,
					ViewGroup container, Bundle savedInstanceState) {
	            return inflater.inflate(R.layout.fragment_chara_collection, container, false);
	        }			
		};
		g_fragment = fragment;
		fragment.setArguments(new Bundle());

		// Off the main thread the add is posted to the handler and commits asynchronously. This
		// thread polls with g_wait(0.01) until fragment_chara_base can be found, then posts the
		// setup. The wait has no limit while the layout is absent.
		if ( MyUtil.g_is_current() == false) {
			// メインスレッドでフラグメントを追加
			Handler handler = MyUtil.g_get_handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.add(R.id.root_layout, fragment, "fragment");
					transaction.commit();
				}
			});
			
			// レイアウトが生成されるまで待つ
			RelativeLayout layout = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.fragment_chara_base);
			while (layout == null) {
				MyUtil.g_wait(0.01d);
				layout = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.fragment_chara_base);
			}			
			
			// 生成後にメインスレッドで初期化
			MyUtil.g_get_handler().post(new Runnable() {
				@Override
				public void run() {
					g_init_fragment_inner();
				}
			});
		} else {
			// On the main thread, executePendingTransactions runs the add at once, so the layout
			// exists before g_init_fragment_inner looks it up.
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.root_layout, fragment, "fragment");
			transaction.commit();	
			manager.executePendingTransactions();

			RelativeLayout layout = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.fragment_chara_base);

			g_init_fragment_inner();
		}	
	
	}
	

	/**
	 * Same as the main-thread branch of g_init_fragment, so it must be called on the main thread.
	 * It does not set g_fragment.
	 */
	public void g_init_fragment_core(final FragmentManager manager, final Fragment fragment) {
		
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.root_layout, fragment, "fragment");
		transaction.commit();
		manager.executePendingTransactions();
		
		g_init_fragment_inner();
		
	}

	public void g_do_fragment() {
	}
	
	public void g_remove_fragment() {

		final Activity activity = MyUtil.g_get_Activity();
		final FragmentManager manager = activity.getFragmentManager();

		final Fragment fragment = g_fragment;

		// From a worker thread the flag is raised before posting, so a fast runnable cannot clear
		// it before it is set. The loop returns once commit() has been called; commit only
		// schedules the removal.
		if ( MyUtil.g_is_current() == false) {

			// メインスレッドでフラグメントを削除し、完了を待つ
			g_sync_flag = true;
			Handler handler = MyUtil.g_get_handler();
			final CharaCollectionViewController controller = this;
			handler.post(new Runnable() {
				@Override
				public void run() {
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.remove(fragment);
					transaction.commit();
					controller.g_sync_flag = false;
				}
			});
			
			while (g_sync_flag == true) {
				MyUtil.g_wait(0.01d);
			}
			
		} else {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
		}

	}	
	

	protected void g_mover_core(final int div, final int katego) {
	}

	
	protected void g_call_twitter() {
		// Passes the inherited view; the Facebook variant below does the same.
		Instances.g_call_twitter(this.view);
	}
	
	protected void g_call_facebook() {
		Instances.g_call_facebook(this.view);
	}

	/**
	 * Builds a child controller from the "chara-collection" identifier, attaches it, and fills its
	 * image, label and buttons with the same shown/shadow choice as g_init_fragment_inner. This
	 * copy uses capitalised image names such as "S_Profile_%s" and hides the buttons rather than
	 * making them invisible.
	 */
	protected CharaCollectionViewController g_setup_collection_view (String setter_lv) {
		UIViewController ctrl_base;
	    
	    ctrl_base = Instances.instantiateViewControllerWithIdentifier("chara-collection");
	    CharaCollectionViewController ctrl = (CharaCollectionViewController)ctrl_base;
	    ctrl.g_parent_ctrl = this;

	    // add ctrl
	    this.addChildViewController(ctrl);
	    this.view.addSubview(ctrl.view);
	    ctrl.didMoveToParentViewController(this);		

	    // On a screen 480 high the child is raised by 44, so a centre y of 240 becomes 196.
	    if (this.view.frame().size.height == 480) {
	    	// 高さ480の画面では上にずらす
	    	CGPoint pt = ctrl.view.center();
	    	pt.y = pt.y - 44;
	    	ctrl.view.center(pt);
	    }    
	    
	    
	    int val;
	    val = MyUtil.intValue(MyUtil.get_kc_value(String.format("shown_%s", setter_lv)));
	    if (val == 1) {
	    	ctrl.g_collection_img.image(UIImage.imageNamed(String.format("S_Profile_%s",  setter_lv)));
			ctrl.g_collection_info.text(Instances.g_get_chara_info_by_hero(setter_lv));
	    	ctrl.g_twit_button.hidden(false);
			ctrl.g_fb_button.hidden(false);


	    } else {
	    	ctrl.g_collection_img.image(UIImage.imageNamed(String.format("S_Profile_Shadow_%s",  setter_lv)));
			ctrl.g_collection_info.text("? ? ?");
			ctrl.g_twit_button.hidden(true);
			ctrl.g_fb_button.hidden(true);
	    }
		
	    
	    return ctrl;
	}
	
	/**
	 * Chain order matches the table in viewDidLoad. For example, "9_2" steps to "10_1", while "11"
	 * maps to "" and ends the chain.
	 */
	protected void g_swipe_left()
	{
		// 次のキャラに移動したい（ID値の移動）
		final NSMutableDictionary dictionay = NSMutableDictionary.dictionary ( new HashMap<String, String>() {{
			put("1", "2");
			put("2", "3");
			put("3", "4");
			put("4", "5");
			put("5", "6");
			put("6", "7");
			put("7", "8");
			put("8", "9_1");
			put("9_1", "9_2");
			put("9_2", "10_1");
			put("10_1", "10_2");
			put("10_2", "10_3");
			put("10_3", "11");
			put("11", "");
		 }});
		
		String index = Instances.g_inst().g_flags.get_str("select_collection_index");
		// An empty target means the end of the chain, so the flag stays as it is and nothing is
		// redrawn.
		if ( dictionay.get_str(index).length() > 0) {
			Instances.g_inst().g_flags.put("select_collection_index", dictionay.get_str(index));
			g_init_fragment_inner();
		}
	}
	
	protected void g_swipe_right()
	{
		// The reverse chain: "1" maps to "", so stepping back from the first id does nothing.
		final NSMutableDictionary dictionay = NSMutableDictionary.dictionary ( new HashMap<String, String>() {{
			put("1", "");
			put("2", "1");
			put("3", "2");
			put("4", "3");
			put("5", "4");
			put("6", "5");
			put("7", "6");
			put("8", "7");
			put("9_1", "8");
			put("9_2", "9_1");
			put("10_1", "9_2");
			put("10_2", "10_1");
			put("10_3", "10_2");
			put("11", "10_3");
		 }});

		String index = Instances.g_inst().g_flags.get_str("select_collection_index");
		if ( dictionay.get_str(index).length() > 0) {
			Instances.g_inst().g_flags.put("select_collection_index", dictionay.get_str(index));
			g_init_fragment_inner();
		}
		
	}

    // 現在のインデックスからrole_div分移動したキャラを表示
    protected void g_role_chara_collection_index( int role_div) {
		// The index is absolute, so training index 7 with role_div 1 gives "8", which maps to
		// "9_1". With no entry the lookup result is passed on as it is.
		int def_index = Instances.g_get_training_chara_index() + role_div;
		String idx = MyUtil.stringValue(def_index);
		String new_looker = g_index_to_script_no.get_str(idx);
		Instances.g_reset_table_view(new_looker);
		Instances.g_set_training_chara_index(def_index);
		Instances.g_reload_chara_collection_img();
	}
	
	/**
	 * The return flag is set only after g_remove_fragment, which from a worker thread waits for
	 * the removal to be committed.
	 */
	public void g_tap() {
		
		Instances.g_inst().g_flags.put("g_show_chara_collectin", "0");
				
		this.g_remove_fragment();
		
		Instances.g_inst().g_flags.put("back-chara-collection", "1");
	}
	
	protected void g_tap_child() {
		// g_parent_ctrl is set only by g_setup_collection_view, so this works only on a child
		// created there.
		this.g_parent_ctrl.g_tap();
	}
	
}
