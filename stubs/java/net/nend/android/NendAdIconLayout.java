/*
 * Stand-in for the nend icon ad view (an ad service that is not rebuilt here): a plain view that
 * says "AD" and logs when the screen pauses and resumes it.
 */
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdIconLayout extends TextView {

	public NendAdIconLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("AD");
	}

	public void pause() {
		Log.d("NendAdIconLayout", "pause");
	}

	public void resume() {
		Log.d("NendAdIconLayout", "resume");
	}
}
