/*
 * Fields only, no methods: eleven UIImageView slots, four maps and one dictionary;
 * g_lv_title_images is the map g_setup_lv reads title paths from.
 */
package jp.torbetra.benkyo;

import java.util.Map;

/** ヘッダ */
public class LevelAndExpViewController_header extends UIViewController {

	/** 各画像 */
	public UIImageView g_lv_0;
	public UIImageView g_lv_1;
	public UIImageView g_lv_title;
	public UIImageView g_next_0;
	public UIImageView g_next_1;
	public UIImageView g_next_2;
	public UIImageView g_next_3;
	public UIImageView g_now_0;
	public UIImageView g_now_1;
	public UIImageView g_now_2;
	public UIImageView g_now_3;
	
	/** LV画像パス */
	public Map<String, String> g_lv_images;
	
	/** LV画像タイトルパス */
	public Map<String, String> g_lv_title_images;
	
	/** 次の値の画像 */
	public Map<String, UIImageView> g_next_images;
	
	/** 現在の値の画像 */
	public Map<String, UIImageView> g_now_images;
	
	/** 数値画像パスまとめ */
	public NSMutableDictionary g_num_image_paths;
}
