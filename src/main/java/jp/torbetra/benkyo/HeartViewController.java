/*
 * Draws a gauge as a heart image that fills from the bottom. viewDidLoad builds a normal and an ex
 * image set, each as resource ids, decoded bitmaps and a cover drawable. It then makes the normal
 * set current and registers the controller with Instances. g_redraw_hearth reads g_game_now_exp
 * and g_game_next_exp through MyUtil.get_kc_value and turns their ratio into a bitmap whose upper
 * rows are cleared. It hands that bitmap to g_heart_gauge and puts the cover drawable on an
 * ImageView. Off the handler's thread it posts that work and spins until it has run.
 */
package jp.torbetra.benkyo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;

public class HeartViewController extends HeartViewController_header {
	
	/** マスク用画像 */
	protected Bitmap g_mask;
	/** 通常時用画像 */
	protected Bitmap g_src;
	/** 同期用 */
	public volatile boolean g_redraw_hearth_sync;
	
	protected void viewDidLoad() {
		//画像保持用HashMap設定
		final int img_heart_base_normal = UIImage.imageNamed("g_heart_01");
		final int img_heart_cover_normal = UIImage.imageNamed("g_heart_03");
		final int img_heart_color_normal = UIImage.imageNamed("g_heart_02");
		final int img_heart_mask_normal = UIImage.imageNamed("g_heart_04");
		g_images_normal = new HashMap<String, Integer>() {
			{
				put("heart_base", new Integer(img_heart_base_normal));
				put("heart_cover", new Integer(img_heart_cover_normal));
				put("heart_color", new Integer(img_heart_color_normal));
				put("heart_mask", new Integer(img_heart_mask_normal));
			}
		};
		// Both sets use the same base and mask resources; the ex set differs only in its cover and
		// color images.
		final int img_heart_base_ex = UIImage.imageNamed("g_heart_01");
		final int img_heart_cover_ex = UIImage.imageNamed("g_heart_06");
		final int img_heart_color_ex = UIImage.imageNamed("g_heart_05");
		final int img_heart_mask_ex = UIImage.imageNamed("g_heart_04");
		g_images_ex = new HashMap<String, Integer>() {
			{
				put("heart_base", new Integer(img_heart_base_ex));
				put("heart_cover", new Integer(img_heart_cover_ex));
				put("heart_color", new Integer(img_heart_color_ex));
				put("heart_mask", new Integer(img_heart_mask_ex));
			}
		};
		// Bitmaps are decoded here for both sets; drawing is skipped while g_bitmaps is null.
		g_bitmaps_normal = new HashMap<String, Bitmap>() {
			{
				put("heart_color", BitmapFactory.decodeResource(MyUtil.g_getResources(), UIImage.imageNamed("g_heart_02")));
				put("heart_mask", BitmapFactory.decodeResource(MyUtil.g_getResources(), UIImage.imageNamed("g_heart_04")));
			}
		};
		g_bitmaps_ex = new HashMap<String, Bitmap>() {
			{
				put("heart_color", BitmapFactory.decodeResource(MyUtil.g_getResources(), UIImage.imageNamed("g_heart_05")));
				put("heart_mask", BitmapFactory.decodeResource(MyUtil.g_getResources(), UIImage.imageNamed("g_heart_04")));
			}
		};
		final Resources res = MyUtil.g_getResources();
		g_draws_normal = new HashMap<String, Drawable>() {
			{
				put("heart_cover", res.getDrawable(UIImage.imageNamed("g_heart_03")));
			}
		};
		g_draws_ex = new HashMap<String, Drawable>() {
			{
				put("heart_cover", res.getDrawable(UIImage.imageNamed("g_heart_06")));
			}
		};
		
		//通常時の画像を使用する
		g_images = g_images_normal;
		// g_images, g_draws and g_bitmaps are switched together; the redraw reads only g_draws
		// ("heart_cover") and g_bitmaps ("heart_color", "heart_mask").
		g_draws = g_draws_normal;
		g_bitmaps = g_bitmaps_normal;
		
		Instances.g_set_heartViewController(this);
	}
	
	
	/**
	 * Returns now/next without clamping, and 0 when next is 0: now 30, next 120 gives 0.25, while
	 * now 150, next 120 gives 1.25.
	 */
	protected float l_get_view_rate()
	{
	  //現在の経験値
	  float now_exp = MyUtil.floatValue(MyUtil.get_kc_value("g_game_now_exp"));
	  
	  //次のレベルまでの経験値
	  float next_exp = MyUtil.floatValue(MyUtil.get_kc_value("g_game_next_exp"));
	 
	  //次のレベルまでの割合
	  float view_power = next_exp == 0.0f ? 0.0f : now_exp / next_exp;
	  	  
	  return view_power;
	}
	
	//指定した画像を、指定した割合で、透過させる(per 0.0 - 1.0)
	//割合に満たない上側の行は透過し、残りはマスク色の箇所を透過した画像を作成する
	private Bitmap createTransparentBitmap(Bitmap src,Bitmap mask,int maskColor,float per)
	{
		Bitmap transparenceBitmap = null;
	    
		/** マスク画像、ソース画像が共に存在 */
	    if(src != null && mask != null) {
	        int w = src.getWidth();
	        int h = src.getHeight();
	        int mw = mask.getWidth();
	        int mh = mask.getHeight();
	        if(w == mw && h == mh) {
	            int[] pixels_src = new int[w*h];
	            int[] pixels_mask = new int[w*h];
	            int[] pixels_result = new int[w*h];
	            
	            //ソース画像をピクセルで取得
	            src.getPixels(pixels_src, 0, w, 0, 0, w, h);
	            
	            //マスク画像をピクセルで取得
	            mask.getPixels(pixels_mask, 0, w, 0, 0, w, h);
	            
	            //「割合にそって画像の上側を行単位で透過」する
	            int total_count = w*h;
	            // The top rows are cleared, and their row count is truncated to an int before
	            // multiplying by w. With w = 100, h = 80 and per = 0.25, (int)(80 * 0.75) = 60
	            // rows, so blank_count = 6000 and the bottom 20 rows (2000 pixels) are drawn.
	            int blank_count = w * (int) ((float)h * (1.0f - per));
	            int color_count = total_count - blank_count;
	            
	            for(int i=0; i<blank_count; i++) {
	            	//上側を透過する
	            	pixels_result[i] = 0x00000000;
	            }
	            
	            for(int i=blank_count; i<blank_count+color_count; i++) {
	            	//マスク画像が指定色(白)だったら、透過する
	            	if(pixels_mask[i] == maskColor) {
	            		pixels_result[i] = 0x00000000;
	            	} else {
	            		//それ以外の場合は、ソース画像の色をそのまま使う
	            		pixels_result[i] = pixels_src[i];
	            	}
	            }
	            
	            //変更結果を返す
	            transparenceBitmap =  Bitmap.createBitmap(pixels_result,w,h, Bitmap.Config.ARGB_8888);
	        }
	    }
	    // Null when either bitmap is null or their sizes differ; otherwise a new ARGB_8888 bitmap
	    // built from the pixel array.
	    return transparenceBitmap;
	}
	
	/** HeartViewControllerの再描画を行う */
	protected void g_redraw_hearth()
	{
		//指定スレッドのみ、そのまま動く
		if(MyUtil.g_is_current()) {
			//そのまま処理を実行
			g_redraw_hearth_core();
		} else {
			//同期用フラグをセット
			g_redraw_hearth_sync = true;
			
			final HeartViewController controller = this;
			// The flag is set before posting, so the posted task's reset to false cannot happen
			// before it and leave the loop below waiting.
			MyUtil.g_get_handler().post(new Runnable() {
				public void run() {
					//処理を実行
					g_redraw_hearth_core();
					//同期解除
            		controller.g_redraw_hearth_sync = false;
				}
			});
			
			//同期をかける
			while(g_redraw_hearth_sync) {
				// The calling thread is blocked, polling with g_wait(0.01), until the redraw has
				// run on the handler's thread.
				MyUtil.g_wait(0.01);
			}
		}
	}
	
	/** ↑の中身 */
	protected void g_redraw_hearth_core() {
		l_get_view_rate();
		
		//現在の経験値
	    float now_exp = MyUtil.floatValue(MyUtil.get_kc_value("g_game_now_exp"));
	    
	    //次のレベルまでの経験値
	    float next_exp = MyUtil.floatValue(MyUtil.get_kc_value("g_game_next_exp"));
	    
	    //次のレベルまでの割合
	    float per = 0.0f;
	    if(next_exp != 0.0f) {
	    	per = now_exp / next_exp;
		    // Clamped so createTransparentBitmap never gets more than 1.0; above that the heart is
		    // simply full, e.g. 150/120 draws like 120/120.
		    if(per > 1.0f) {
		    	per = 1.0f;
		    }
	    }
		
		//グラデーション画像を作成し、設定する
	    if(g_bitmaps != null) {
		    // These locals hide the g_src and g_mask fields of the same names, so the fields are
		    // not changed by a redraw.
		    Bitmap g_src = g_bitmaps.get("heart_color");
		    Bitmap g_mask = g_bitmaps.get("heart_mask");
		    
		    //変更結果を適用
		    Bitmap newImage = createTransparentBitmap(g_src, g_mask, 0xFFFFFFFF, per);
		    // newImage is null when the color and mask bitmaps differ in size, and it is passed on
		    // as is.
		    g_heart_gauge.image(newImage);
		    
		    //カバーをセットアップ
		    final ImageView cover_view = (ImageView) MyUtil.g_get_Activity().findViewById(R.id.image_heart_cover);
		    cover_view.setImageDrawable(g_draws.get("heart_cover"));
	    }
	}
}
