/*
 * Wraps an Android ImageView as a UIView, adding no behavior of its own.
 */
package jp.torbetra.benkyo;

import android.widget.ImageView;

public class UIScrollView extends UIView {

	public UIScrollView(ImageView _image) {
		super(_image);
	}
}
