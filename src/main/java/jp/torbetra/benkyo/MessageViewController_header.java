/*
 * Base holding the message controller's name label, text view, full message, mouth speed string,
 * touch flag, view counters and mouth timer.
 */
package jp.torbetra.benkyo;

public class MessageViewController_header extends UIViewController {
	public UILabel g_name_label;
	public String g_full_message;
	public MyTextView g_message_view;
	public String sb_mouth_speed;
	public boolean g_is_touch;
	public int g_view_count;
	public int g_view_count_flipper;
	public NSTimer g_mouth_thread;
}
