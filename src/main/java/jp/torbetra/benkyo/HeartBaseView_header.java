/*
 * UIView subclass whose constructor passes the ImageView straight to UIView.
 */
package jp.torbetra.benkyo;

import android.widget.ImageView;

/** ヘッダ */
public class HeartBaseView_header extends UIView {

	/** コンストラクタ */
	public HeartBaseView_header(ImageView image) {
		super(image);
	}
}
