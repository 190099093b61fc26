/*
 * A plain TextView subclass that only forwards its context to the platform constructor.
 */
package jp.torbetra.benkyo;

import android.content.Context;
import android.widget.TextView;

public class MyTextViewTouchListener extends TextView{
	public MyTextViewTouchListener(Context context) {
		super(context);
	}

}
