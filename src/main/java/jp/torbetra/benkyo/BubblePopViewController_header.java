/*
 * Declares the state BubblePopViewController works on: the bubble timer and its start time, the
 * list of bubble controllers, and counters for mode, births, resets and timing, plus two fixed
 * time strings.
 */
package jp.torbetra.benkyo;

import java.util.List;

public class BubblePopViewController_header extends UIViewController{
	public final String sb_sleep_time = "13";
	public final String sb_nap_time = "9";

	public NSTimer g_bubble_thread;
	public NSDate g_start_time;
	public List<BubbleViewController> g_bubble_entry;
	
	public int g_bubble_mode;
	
	public int g_bubble_counter;
	public int  g_bubble_counter_max;
	public int g_bubble_birth_counter;

	public int g_temp_reset_bubble_count;
	public boolean g_susp_flag;
	
	public double g_last_birth_time;
	public int g_last_birth_count;
	
	public int g_temp_bubble_resetter_count;
	
	public int l_back_time;
	

	public int g_time_counter;	

	public double c_time;
}
