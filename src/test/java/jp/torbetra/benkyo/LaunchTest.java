/*
 * Follows the launch chain from MainActivity through LogoActivity to EntranceActivity, and checks
 * the entrance screen. That covers its scaling, its single greeting voice, the ad shown only while
 * resumed, back being swallowed, and the store link. Each activity is built on its own from the
 * Intent the one before it started.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** From MainActivity to the entrance screen, and what the entrance does. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void mainShowsLogoAndGoesThroughLogoToEntrance() {
		// MainActivity starts LogoActivity during setup.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(main.findViewById(R.id.logo));
		Intent toLogo = shadowOf(main).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), toLogo.getComponent().getClassName());

		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, toLogo).setup().get();
		assertNotNull(logo.findViewById(R.id.logo));
		// Nothing is started until the logo's time has run.
		assertEquals(null, shadowOf(logo).getNextStartedActivity());
		Host.run(100);
		// Moves the looper clock on by the logo time so the delayed start fires.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(LogoActivity.c_logo_time));
		Intent toEntrance = shadowOf(logo).getNextStartedActivity();
		assertEquals(EntranceActivity.class.getName(), toEntrance.getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void entranceFitsScreenGreetsShowsAdOnlyWhileResumedAndSwallowsBack() {
		final List<MediaPlayer> started = new ArrayList<>();
		// Every sound is 10 s long, so the greeting is still playing when it is checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> started.add(player));
		ActivityController<EntranceActivity> controller = Robolectric.buildActivity(EntranceActivity.class).setup();
		EntranceActivity entrance = controller.get();

		View root = entrance.findViewById(R.id.entrance_layout);
		android.graphics.Point size = new android.graphics.Point();
		entrance.getWindowManager().getDefaultDisplay().getSize(size);
		// The 640 by 960 layout is scaled to fit and centred. For example, on a 480 by 800 screen
		// the scale is min(0.75, 0.833) = 0.75, the x offset is 0 and the y offset is (800 - 720)
		// * 0.5 = 40.
		float scale = Math.min(size.x / 640f, size.y / 960f);
		assertEquals(scale, root.getScaleX(), 0.001f);
		assertEquals(scale, root.getScaleY(), 0.001f);
		assertEquals((int) ((size.x - 640 * scale) * 0.5f), root.getX(), 0.5f);
		assertEquals((int) ((size.y - 960 * scale) * 0.5f), root.getY(), 0.5f);

		// Gaining focus starts the greeting.
		controller.windowFocusChanged(true);
		Host.run(100);
		assertEquals(1, started.size());
		int greeting = entrance.getResources().getIdentifier("sys_h_00_002", "raw", entrance.getPackageName());
		assertEquals(greeting, shadowOf(started.get(0)).getSourceResId());
		assertTrue(started.get(0).isPlaying());
		controller.windowFocusChanged(false);
		// Losing and regaining focus must not make a second player.
		controller.windowFocusChanged(true);
		Host.run(100);
		assertEquals(1, started.size());

		// The ad is hidden on pause and shown again on resume.
		assertEquals(View.VISIBLE, entrance.findViewById(R.id.ad_fluct).getVisibility());
		controller.pause();
		assertEquals(View.INVISIBLE, entrance.findViewById(R.id.ad_fluct).getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, entrance.findViewById(R.id.ad_fluct).getVisibility());

		// True means the back key was consumed, and the activity stays open.
		assertTrue(entrance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(entrance.isFinishing());
	}

	@Test
	public void moreAppsOpensDeveloperStorePage() {
		EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
		// The click should start an ACTION_VIEW Intent for the developer's store page.
		entrance.findViewById(R.id.button_more_apps).performClick();
		Intent intent = shadowOf(entrance).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), intent.getData());
	}
}
