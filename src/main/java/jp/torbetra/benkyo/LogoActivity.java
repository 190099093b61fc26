/*
 * Shows the logo layout, then after c_logo_time ms starts EntranceActivity and finishes itself, so
 * back does not return to the logo.
 */
package jp.torbetra.benkyo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/** ロゴを表示してからエントランスへ移る */
public class LogoActivity extends Activity {

	/** ロゴの表示時間(ms) */
	protected static final long c_logo_time = 2000;

	/**
	 * Created with the activity on the main thread, so the posted runnable runs there.
	 */
	protected Handler g_handeler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		g_handeler.postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(LogoActivity.this, EntranceActivity.class));
				finish();
			}
		}, c_logo_time);
	}
}
