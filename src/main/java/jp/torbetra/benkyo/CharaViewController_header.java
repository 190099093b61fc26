/*
 * Declares state only, with no methods: face-part image views paired with current part-name
 * strings, three dictionaries plus a mutable part dictionary, mode counters, two timers, cheek
 * mode values, accessory references, the character image, and the base and root views with their
 * original centre. Nothing shown here reads or writes them.
 */
package jp.torbetra.benkyo;

public class CharaViewController_header  extends UIViewController {

	public UIImageView g_face_accessory;
	public UIImageView g_face_accessory_anger;
	public UIImageView g_face_accessory_sweat;
	public UIImageView g_face_cheek;
	public UIImageView g_face_eye;
	public UIImageView g_face_eyeblow;
	public UIImageView g_face_mouth;

	public String g_current_accessory;
	public String g_current_cheek;
	public String g_current_eye;
	public String g_current_eyeblow;
	public String g_current_mouth;

	
	public NSMutableDictionary g_ui_pairs;
	public NSMutableDictionary g_chara_imgs;
	public NSMutableDictionary g_faces_index;

	// 変更可能
	public NSMutableDictionary g_current_pairts;
	
	public int l_mode_fs;
	public int l_wtinkle_fs;
	
	public CGPoint g_chara_base_center_org;

	public boolean g_is_end_wakeup_anime;

	public NSTimer g_eye_twinkle_thread;
	public NSTimer g_sleep_event_thread;

	public int g_current_cheek_mode;
	public int g_current_cheek_mode_wait;

	public AccessryViewController g_current_accessry_view;
	public String g_current_lv;
	public UIImageView g_current_accessory_image;

	public UIImageView g_chara_image;

	public UIView g_chara_base;
	public UIView g_chara_root;
	
	public UIImageView g_lovelove_effect_img;

}
