/*
 * Keeps a level title image and a now/next text readout up to date. viewDidLoad registers the
 * controller and then has Instances set it up. g_setup_now and g_setup_next each store one value
 * and redraw the text, and the button hands off to Instances.
 */
package jp.torbetra.benkyo;

import android.annotation.SuppressLint;
import android.widget.TextView;

public class LevelAndExpViewController extends LevelAndExpViewController_header {

	/**
	* ロード完了時に呼ばれる箇所
	*/
	public void viewDidLoad() {
		Instances.g_set_levelAndExpViewController(this);
		
		Instances.g_setup_levelAndExpViewController();
	}
	
	/** Lv指定(String) */
	protected void g_setup_lv(String lv) {
		String path = g_lv_title_images.get(lv);
		g_lv_title.image(UIImage.imageNamed(path));
	}
	
	/** 現在値を設定する */
	protected void g_setup_now(int now_exp) {
		//インスタンスに対して、新しい値で更新する
		g_now = now_exp;
		//リフレッシュ
		g_reflesh_image();
	}
	
	/** 次の値を設定する */
	protected void g_setup_next(int next_exp) {
		//インスタンスに対して、新しい値で更新する
		g_now_next = next_exp;
		//リフレッシュ
		g_reflesh_image();
	}
	
	protected int g_now;
	protected int g_now_next;
	@SuppressLint("DefaultLocale")
	protected void g_reflesh_image() {
	    // Each number is right-aligned in four columns, e.g. 35 and 120 give "  35 /  120"; wider
	    // values are printed in full.
	    String str_now = String.format("%4d / %4d", g_now, g_now_next);

	    //表示するTextViewを取得
	    TextView textview = (TextView) MyUtil.g_get_Activity().findViewById(R.id.g_now_exp);

	    //表示更新
	    textview.setText(str_now);
	}
	
	protected void g_on_button() {
		Instances.g_call_voice_collection();
		return;
	}
}
