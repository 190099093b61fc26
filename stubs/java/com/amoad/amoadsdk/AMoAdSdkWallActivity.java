/*
 * Stand-in for the AMoAd ad wall (an ad service that is not rebuilt here): an activity with a plain
 * screen that names what it stands for.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AMoAdSdkWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("AD WALL (stand-in)");
		setContentView(text);
	}
}
