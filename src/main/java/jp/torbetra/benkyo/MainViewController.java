/*
 * Main game screen controller. On load it registers itself with Instances, queries game mode and
 * clears the message view. The game block runs on a fresh thread so the caller returns at once. A
 * debug hook grants experience and rechecks the level, and several presentation hooks accept their
 * arguments and do nothing.
 */
package jp.torbetra.benkyo;

import java.util.Timer;

public class MainViewController extends MainViewController_header {
	protected Timer m_timer;
	public UIView view;
	public void viewDidLoad() {	
		    Instances.g_set_mainViewController(this);
		    Instances.g_is_game_mode();
		    Instances.g_clear_message_view();
	}

	public void g_begin_block() {
		MainViewController controller = this;
		// run the game block off the calling thread
		new Thread() {@Override
		public void run() {
			controller.l_begin_block(); }
		}.start();	
	}
	protected void l_begin_block() {
		Instances.g_begin_game_block();
	}

	protected void debug_info() {
	}
	public void prepareForSegue(UIStoryboardSegue segue) {
		// Only the call_game_segue identifier switches Instances into game mode; other segues pass
		// through untouched.
		if (segue.identifier().equals("call_game_segue")) {
			Instances.g_game_mode();

		}
	}
	/**
	 * A missing experience value reads as "0" through get_kc_value, so a first call stores "25",
	 * and a stored "100" becomes "125". The level check runs after the write, so it sees the new
	 * total.
	 */
	public void g_debug_add_exp() {
		int now_exp = MyUtil.intValue(MyUtil.get_kc_value("g_game_now_exp"));
		MyUtil.set_kc_value(MyUtil.stringValue(now_exp+ 25), "g_game_now_exp");
		Instances.g_check_and_review_lv();
	}

	public void performSegueWithIdentifier(String string, MainViewController mainViewController) {
	}

	public void presentViewController(ChkAppListViewController chkAppListViewController, boolean b, Object completion) {
	}
	
	@Override
	public void addChildViewController (UIViewController childController) {
	}
}
