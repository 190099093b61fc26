/*
 * Declares the state of CharaSelectViewController: the padded name and validity lists, the five
 * slot views and their frames, the text view, the arrow buttons and swipe recognizers, the
 * animation flag and the current index.
 */
package jp.torbetra.benkyo;

public class CharaSelectViewController_header extends UIViewController {
	
	public String[] g_chara_imgs;
	public String[] g_chara_imgs_b;

	public String[] g_chara_shown_ids;
	/**
	 * Holds "1", "0" or "-1" per padded slot, two positions ahead of the matching script id.
	 */
	public String[] g_chara_valids;
	
	public UIImageView[]	g_chara_ary;
	public CGRect[] g_chara_rects;

	public UIImageView	g_chara_a;
	public UIImageView	g_chara_b;
	public UIImageView	g_chara_c;
	public UIImageView	g_chara_d;
	public UIImageView	g_chara_e;

	public UIView	g_chara_base_view;
	public UITextView	g_info_text;
	
	public UIButton		g_right_role;
	public UIButton		g_left_role;
	
	// index -> スクリプトID
	public String[] g_script_ids;
	public boolean g_is_animating;
	
	/**
	 * Unpadded index into g_script_ids; add 2 for the padded lists.
	 */
	public int g_current_index;

	// スワイプとボタンの両方に対応
	public UISwipeGestureRecognizer g_ges_right;
	public UISwipeGestureRecognizer g_ges_left;
}
