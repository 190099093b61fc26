package jp.torbetra.benkyo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/** ヘッダ */
public class HeartViewController_header extends UIViewController {

	/** 使用中画像 */
	public HashMap<String, Integer> g_images;

	/** 通常時画像 */
	public HashMap<String, Integer> g_images_normal;
	
	/** EX時画像 */
	public HashMap<String, Integer> g_images_ex;
	
	/** 通常時画像 */
	public HashMap<String, Bitmap> g_bitmaps_normal;
	
	/** EX時画像 */
	public HashMap<String, Bitmap> g_bitmaps_ex;
	
	/** 通常時Drawable画像 */
	public HashMap<String, Drawable> g_draws_normal;
	
	/** EX時Drawable画像 */
	public HashMap<String, Drawable> g_draws_ex;
	
	/** [Main]メイン画像 */
	public UIImageView g_heart_gauge;
	
	/** [Main]メインカバー */
	public UIImageView g_heart_cover;
	
	/** 画像等、ImageView用にBitmapを保持する */
	public HashMap<String, Bitmap> g_bitmaps;
	
	/** 画像等、ImageView用にDrawableを保持する */
	public HashMap<String, Drawable> g_draws;
	
}
