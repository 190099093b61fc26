/*
 * Shows the entrance screen, scales its fixed-size layout to fit the display, plays a greeting
 * sound once, and starts the game from a button. Before starting, it checks the downloaded-audio
 * markers. When they are missing, a background thread drives a DownloadViewController through its
 * init, run and remove steps. It then re-invokes the button handler on the UI thread, so a
 * completed download leads straight into GameActivity, while g_push_sync ignores taps during a
 * run.
 */
package jp.torbetra.benkyo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class EntranceActivity
extends Activity {
	Handler handler_ = new Handler();
	protected RelativeLayout g_ad_adcrops;
	EntranceActivity g_this;
	public volatile boolean g_sync_view_did_load;
	/**
	 * Created during activity construction on the main thread and shared with
	 * DownloadViewController for its UI posts.
	 */
	protected Handler g_handeler = new Handler();
	/**
	 * Limits the greeting sound to the first focus change; focus can change many times.
	 */
	protected boolean g_check_first_voice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrance);
		View decorView = getWindow().getDecorView();
		decorView.setBackgroundColor(Color.rgb(0, 0, 0));
		{
			g_this = this;
			WindowManager wm = getWindowManager();
			Display disp = wm.getDefaultDisplay();
			Point outSize = new Point();
			disp.getSize(outSize);
			float frame_w = outSize.x;
			float frame_h = outSize.y;
			{
				// scale the fixed-size root layout to fit the screen and center it
				RelativeLayout root_layout =
						(RelativeLayout) findViewById(
								R.id.entrance_layout);
				// Each axis's scale is screen size over the layout's declared width or height,
				// which must be fixed values. The smaller factor is used for both axes, so a
				// 1080x1920 screen and a 640x960 layout give 1.6875 and 2.0, and 1.6875 wins.
				float new_per_x = frame_w / root_layout.getLayoutParams().width;
				float new_per_y = frame_h / root_layout.getLayoutParams().height;
				if (new_per_x < new_per_y) {
				} else {
					new_per_x = new_per_y;
				}
				// Centers the scaled layout; in the example, left = (1080 - 640*1.6875)/2 = 0 and
				// top = (1920 - 960*1.6875)/2 = 150.
				int left =
						(int) (
								(frame_w -
								root_layout.getLayoutParams().width * new_per_x) *
								0.5f);
				int top =
						(int) (
								(frame_h -
								root_layout.getLayoutParams().height * new_per_x) *
								0.5f);
				// A top-left pivot keeps scaling from moving the origin, so setX and setY give the
				// final position.
				root_layout.setPivotX(0);
				root_layout.setPivotY(0);
				root_layout.setScaleX(new_per_x);
				root_layout.setScaleY(new_per_x);
				root_layout.setX(left);
				root_layout.setY(top);
				root_layout.setVisibility(View.VISIBLE);
			}
		}
		g_sync_view_did_load = false;

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (g_check_first_voice == false) {
			g_check_first_voice = true;
			final Activity activity = this;
			g_handeler.post(new Runnable() {
				@Override
				public void run() {
					MediaPlayer mp = null;
					int sound =
							activity
							.getResources()
							.getIdentifier(
									 "sys_h_00_002",
									 "raw",
									 activity.getPackageName());
					try {
						mp = MediaPlayer.create(activity, sound);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					// MediaPlayer.create can return null, which is skipped; otherwise the player
					// releases itself when playback completes.
					if (mp != null) {
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mp.start();
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad view is visible only while the activity is in the foreground.
		findViewById(R.id.ad_fluct).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		findViewById(R.id.ad_fluct).setVisibility(View.INVISIBLE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    public volatile boolean g_push_sync = false;
	public void g_on_button_00(View v){
		if (g_push_sync == false) {
			g_push_sync = true;
			final DownloadViewController dlCtrl = new DownloadViewController();
			dlCtrl.g_activity = this;
			dlCtrl.g_handeler = g_handeler;
			final EntranceActivity activity = this;
			// The download runs on a new thread because the controller's methods block while
			// waiting for work done on the UI thread.
			if (dlCtrl.g_is_data_downloaded() == false) {
				new Thread() {
					public void run() {
						dlCtrl.g_init_fragment();
						dlCtrl.g_do_fragment();
						dlCtrl.g_remove_fragment();
						// The flag is released before the recheck, so the re-posted call below is
						// not ignored.
						activity.g_push_sync = false;
						// start the game once the data is in place
						if (dlCtrl.g_is_data_downloaded() == true) {
							// On the UI thread the handler finds the markers present and launches
							// GameActivity.
							g_handeler.post(new Runnable() {
								public void run() {
									g_on_button_00(null);
								}
							});
							MyUtil.g_wait(0.1);
						}
					}
				}.start();
			} else {
				Intent intent = new Intent(this, GameActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
				g_push_sync = false;
			}
		}
	}
	public void g_on_button_01(View v){
	}
	public void g_on_button_02(View v){
		Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
		startActivity(intent);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on key-down only; other keys, and back's key-up, go to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				// the back key is swallowed
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
