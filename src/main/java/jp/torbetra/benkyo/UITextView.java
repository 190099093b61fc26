/*
 * Wraps an Android ImageView as a UIView that also offers a text setter.
 */
package jp.torbetra.benkyo;

import android.widget.ImageView;

public class UITextView extends UIView {

	public UITextView(ImageView _image) {
		super(_image);
	}

	public void text(String string) {

	}

}
