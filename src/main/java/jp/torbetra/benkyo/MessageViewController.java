/*
 * Message screen controller that registers itself with Instances on load. It accepts a new
 * message, resets its display state, wakes the mouth event, and cancels the mouth timer when
 * ending or disappearing.
 */
package jp.torbetra.benkyo;

public class MessageViewController extends MessageViewController_header {
	protected boolean g_sync_flag;
	protected void viewDidLoad() {
	    Instances.g_set_messageViewController(this);
	  }
	protected void g_end_thread() {
		// g_mouth_thread must already be assigned; this and viewWillDisappear cancel the same
		// timer.
		this.g_mouth_thread.invalidate();
	}
	  protected void viewWillDisappear(boolean animated) {
					g_mouth_thread.invalidate();
	  }
	  /**
	   * Clears the touch flag and zeroes the view count before storing the text, so display
	   * counting restarts; "…" is first replaced by "・・・".
	   */
	  protected void g_post_new_message(String message, String divide_slash_at) {
		  g_is_touch = false;
		  String s = message.replace("…", "・・・");
		  g_view_count = 0;
		  g_full_message = s;
			  if (MyUtil.intValue(sb_mouth_speed) == 0) {
			  }

			  Instances.g_wakeup_mouth_event();
	  }
	
	public void g_top_message_view() {
		Instances.g_top_message_view();
	}
}
