/*
 * Wraps the given ImageView as a UIView and registers each new instance with Instances.
 */
package jp.torbetra.benkyo;

import android.widget.ImageView;

public class HeartBaseView extends HeartBaseView_header {

	/**
	* 初期設定は、ここに関数を書く
	* @param _image
	*/
	public HeartBaseView(ImageView _image) {
		super(_image);
		Instances.g_set_HeartBaseView(this);
	}
}
