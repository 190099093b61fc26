/*
 * Base for the main controller, holding public references to its feed, debug, bubble, level-up,
 * end-of-training, remaining-time, message base and selector views, plus the character script
 * dictionary and a protected role flag.
 */
package jp.torbetra.benkyo;

public class MainViewController_header extends UIViewController {
	public UIView g_feed_view;
	public UIView g_debug_view;
	public UIView g_debug_view_script;
	public UIView g_bubble_put_view;
	public UIView g_levelup_notif_view;
	public UIView g_end_training_view;
	public UIView g_remaining_time_view;
	public UIView g_message_base_view;
	public UIView g_debug_view_switch;
	public UIView g_selector_view;
	
	public NSMutableDictionary g_chara_script;

	protected boolean role_obstructor;
}
