/*
 * Holds the state AccessryViewController shares across its posted callbacks: the accessory id, the
 * image views, frame names with durations in milliseconds, and the volatile end flags.
 */
package jp.torbetra.benkyo;

public class AccessryViewController_header extends UIViewController {
	
	public String sb_accessry_id;
	public String sb_mover;
	
	UIImageView   g_trans_view;
	public UIImageView   g_img;
	public volatile boolean g_is_end;
	public volatile boolean g_temp_end;
	public String[] g_animes;
	public int[] g_anime_speeds;
	
	NSTimer l_timer;
	
	float l_src_img_w;
	float l_src_img_h;

	int l_move_fs;
	float l_move_d;
	float l_adder_x;
	float l_adder_y;

	float l_is_end_adder;

	float l_alpha_min;
	float l_alpha_max;
	float l_lim_w;
	float l_lim_h;

	boolean l_is_end;


}
