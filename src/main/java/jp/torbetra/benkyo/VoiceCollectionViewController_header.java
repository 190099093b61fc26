/*
 * Holds the per-character data and the carousel slots used by the collection screen. These are
 * four parallel 14-entry arrays indexed by table index, the current index, and five image slots.
 * g_review_info stores the current index and posts a redraw of all five slots. Each slot shows the
 * character image when unlocked, its shadow when locked, or image 0 when the slot's index is out
 * of range.
 */
package jp.torbetra.benkyo;

import java.util.Map;

public class VoiceCollectionViewController_header extends UIViewController {

	public void g_role_left() {

	}
	public void g_role_right() {

	}

	/**
	 * The four arrays are parallel and must keep the same 14-entry order; index i names the same
	 * character in each, so 8 is 9_1 in every array.
	 */
	void g_init_data() {
		//キャラごとのID・画像名を初期化
		g_script_ids = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9_1",
				"9_2", "10_1", "10_2", "10_3", "11"};

		g_chara_shown_ids = new String[]{"shown_1","shown_2","shown_3","shown_4",
				"shown_5","shown_6","shown_7","shown_8","shown_9_1",
				"shown_9_2","shown_10_1","shown_10_2","shown_10_3","shown_11"};


		g_chara_imgs = new String[]{"s_chara_01","s_chara_02","s_chara_03",
				"s_chara_04","s_chara_05","s_chara_06","s_chara_07",
				"s_chara_08","s_chara_09_1","s_chara_09_2","s_chara_10_1",
				"s_chara_10_2","s_chara_10_3","s_chara_11"};

		g_chara_imgs_b = new String[]{"s_shadow_01","s_shadow_02","s_shadow_03","s_shadow_04",
				"s_shadow_05","s_shadow_06","s_shadow_07","s_shadow_08","s_shadow_09_1",
				"s_shadow_09_2","s_shadow_10_1","s_shadow_10_2","s_shadow_10_3","s_shadow_11"};
	}



	public String[] g_script_ids;
	public String[] g_chara_shown_ids;
	public String[] g_chara_imgs;
	public String[] g_chara_imgs_b;
	/**
	 * Volatile because background threads, such as the character-screen poller, read and write it.
	 */
	public volatile int g_now_view_index;
	/**
	 * Center slot; g_img_2 and g_img_3 are one step left and right, and g_img_4 and g_img_5 two
	 * steps away.
	 */
	public UIImageView g_img_1;
	public UIImageView g_img_2;
	public UIImageView g_img_3;
	public UIImageView g_img_4;
	public UIImageView g_img_5;


	//Voice collectionの画像を変える
	public void g_review_info(int now, int back) {


		//範囲外のindexを除外
		if (now >=0 && now < 14 && back <0 ) {
			//現在テーブルIndex
			g_now_view_index = now;

			// Only a negative back is accepted. For an index in range, the index is stored at once
			// and the five slots redraw later on the handler; for example, now 0 fills g_img_1,
			// g_img_3 and g_img_5, and gives g_img_4 and g_img_2 image 0.
			MyUtil.g_get_handler().post(new Runnable(){
				@Override
				public void run(){
					l_review_info(now - 2, g_img_4);
					l_review_info(now - 1, g_img_2);
					l_review_info(now, g_img_1);
					l_review_info(now + 1, g_img_3);
					l_review_info(now + 2, g_img_5);
				}
			});
		}
	}

	/**
	 * Picks the character image when its shown_ key reads 1 and the shadow image otherwise;
	 * outside 0 to 13 the slot gets image 0.
	 */
	public void l_review_info(int now, UIImageView _image) {
		//範囲外のindexを除外、画像を消す
		if (now >= 0 && now < 14) {
			String id_str;
			String code = g_chara_shown_ids[now];
			int lock_status = MyUtil.intValue(MyUtil.get_kc_value(code));

			if (lock_status == 1) {
				id_str = g_chara_imgs[now];
			} else {
				id_str = g_chara_imgs_b[now];
			}
			_image.image(UIImage.imageNamed(id_str));
		} else {
			_image.image(0);
		}
	}




	public Map<String, String> g_chara_lv_to_idx;

	public UILabel g_voice_comp_label;

}
