package jp.torbetra.benkyo;

import android.util.Log;
import android.view.View;

/** イベントスクリプトを再生する */
public class ScriptViewController extends UIViewController {

	public volatile boolean g_sync_flag;

	/**
	 * Blocks until the script is over. Index null is the first game: the tutorial, then talk_00.
	 */
	public void g_event_script(String index) {
		NSMutableDictionary flags = Instances.g_flags();
		flags.put("g_answer", "0");
		flags.put("g_expand_end", "");
		flags.put("g_expand_param", "");
		flags.put("g_end_feed", "");
		// first game: the tutorial comes first
		if (index == null) {
			final TutorialLayout tutorial = (TutorialLayout) MyUtil.g_get_Activity().findViewById(R.id.tutorial_layout);
			flags.put("g_tutorial_flag", "1");
			MyUtil.g_get_handler().post(new Runnable() {
				public void run() {
					tutorial.setVisibility(View.VISIBLE);
					tutorial.g_init();
				}
			});
			while (!"0".equals(flags.get_str("g_tutorial_flag"))) {
				MyUtil.g_wait(0.1);
			}
			l_set_visibility(tutorial, View.INVISIBLE);
		}
		NSMutableDictionary dic_set = MyUtil.pickup_one_script(MyUtil.intValue(index));
		CheckOneScript checker = new CheckOneScript();
		if (checker.check_one_script(dic_set)) {
			Instances.g_show_message_view(false);
			l_run_lines(dic_set.get_dic("scripts"), dic_set.get_str("start"));
		} else {
			Log.e("script", checker.g_error_msgs.componentsJoinedByString(""));
		}
		Instances.g_show_message_view(true);
		flags.removeObjectForKey("is_active_event_script");
		flags.removeObjectForKey("g_script_is_end");
	}

	/**
	 * Walks the tagged lines from tag until an end line (or a tag with no line).
	 */
	protected void l_run_lines(NSMutableDictionary scripts, String tag) {
		int choice = 0;
		NSMutableDictionary line;
		while ((line = scripts.get_dic(tag)) != null) {
			String next = line.get_str("next");
			NSMutableArray ary = line.get_array("scripts");
			switch (MyUtil.intValue(line.get_str("func"))) {
			case 0: // say
				Instances.g_progress_say_event(ary);
				while (!Instances.g_get_touch_message_view()) {
					MyUtil.g_wait(0.1);
				}
				Instances.g_clear_touch_message_view_flag();
				break;
			case 1: // question
				choice = l_select(ary);
				break;
			case 2: // answer: an empty case goes on with the next line
				if (ary.get(choice).length() > 0) {
					next = ary.get(choice);
				}
				break;
			case 3: // rating: ○ 1, △ 0, × -1 give "0" advance, "1" trial, "2" retake
				Instances.g_flags().put("g_answer", MyUtil.stringValue(1 - MyUtil.intValue(ary.get(2))));
				break;
			case 9: // end
				String[] keys = { "g_expand_end", "g_expand_param", "g_end_feed" };
				for (int i = 1; i < ary.count() && i <= keys.length; i++) {
					Instances.g_flags().put(keys[i - 1], ary.get(i));
				}
				return;
			case 10: // reset-game
				MyUtil.g_set_value("1", "g_is_reset-game");
				break;
			}
			tag = next;
		}
	}

	/**
	 * Shows the three choices on the selector and waits for one; returns 0, 1 or 2.
	 */
	protected int l_select(final NSMutableArray ary) {
		final SelectorLayout selector = (SelectorLayout) MyUtil.g_get_Activity().findViewById(R.id.selector_layout);
		g_sync_flag = true;
		MyUtil.g_get_handler().post(new Runnable() {
			public void run() {
				selector.g_init();
				for (int i = 0; i < 3; i++) {
					selector.g_set_selector_title(i, ary.get(i));
				}
				selector.setVisibility(View.VISIBLE);
				g_sync_flag = false;
			}
		});
		while (g_sync_flag) {
			MyUtil.g_wait(0.01);
		}
		int choice;
		while ((choice = Instances.g_get_selector()) < 0 || choice > 2) {
			MyUtil.g_wait(0.1);
		}
		l_set_visibility(selector, View.INVISIBLE);
		return choice;
	}

	protected void l_set_visibility(final View view, final int visibility) {
		MyUtil.g_get_handler().post(new Runnable() {
			public void run() {
				view.setVisibility(visibility);
			}
		});
	}
}
