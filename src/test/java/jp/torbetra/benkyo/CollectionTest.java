/*
 * Drives GameActivity at level one through the voice collection, the character profile and the ad
 * buttons, checking drawables by resource id, list rows, started intents, media players and ad log
 * entries. Each test builds a fresh activity after clearing the shared Instances singleton and
 * saving progress that marks level one reached and one voice heard. Host.run and Host.runUntil
 * advance the scheduler so posted work and animations finish before each check.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The voice collection, the character profile and the ad buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone screen, large enough for the 640x960 capture
public class CollectionTest {
	/**
	 * Kept so a test can drive the lifecycle, as the pause and resume checks do.
	 */
	ActivityController<GameActivity> controller;
	GameActivity game;

	@Before
	public void openGameAtLevelOne() {
		// Clears the shared singleton so state left by an earlier test does not carry into this
		// activity.
		Instances.s_instances = null;
		// The host's fake MediaStore refuses _data as Android 10 does for newer targets; this app
		// targets 25, where a device takes it.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		// Saves level 1 with its event done and exactly one heard voice, cv_h_01_021_0; the
		// collection checks depend on that voice.
		Play.save("g_game_lv", "1", "shown_1", "1", "g_did_level_1_event", "1", "cv_h_01_021_0", "1");
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		// Gives window focus, as a device does once the activity shows.
		controller.windowFocusChanged(true);
		game = controller.get();
		Host.run(300);
	}

	/**
	 * Returns the resource id an ImageView's drawable was created from, so images compare directly
	 * against R.drawable ids.
	 */
	int imageOf(int id) {
		return shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Clicks the info base, waits up to 10 s for the collection base and the voice list's adapter,
	 * then lets pending UI work settle.
	 */
	void openCollection() {
		game.findViewById(R.id.g_info_base).performClick();
		assertTrue(Host.runUntil(() -> game.findViewById(R.id.collection_base) != null
				&& ((ListView) game.findViewById(R.id.listView_voice)).getAdapter() != null, 10000));
		Host.run(200);
	}

	@Test
	public void collectionShowsLevelsAndVoicesPlaysHeardOnesAndClosesWithInterstitial() {
		// Records each MediaPlayer created, so the last one can be checked as the voice that
		// played.
		final List<MediaPlayer> players = new ArrayList<>();
		// Every source reports a 10000 ms length, which lets a shadow player prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		openCollection();
		// At level one her own image fills the first slot and a shadow the third.
		assertEquals(R.drawable.s_chara_01, imageOf(R.id.image_collection_01));
		assertEquals(R.drawable.s_shadow_02, imageOf(R.id.image_collection_03));
		ListView list = game.findViewById(R.id.listView_voice);
		// Level one lists nine voices.
		assertEquals(9, list.getAdapter().getCount());
		String[] paths = VoiceTableViewController.s_inst_VoiceTableViewController.get().g_pathes;
		int heard = 0;
		int heardAt = -1;
		// A row shows a title only when its path is saved as heard; heardAt keeps the row of
		// cv_h_01_021_0.
		for (int i = 0; i < 9; i++) {
			boolean shown = !"？ ？ ？".equals(list.getAdapter().getItem(i));
			assertEquals(MyUtil.g_is_exists_value(paths[i]), shown);
			heard += shown ? 1 : 0;
			heardAt = "cv_h_01_021_0".equals(paths[i]) ? i : heardAt;
		}
		// The heard row needs text and at least one voice must still be unheard.
		assertTrue(list.getAdapter().getItem(heardAt).toString().length() > 0 && heard < 9);
		// The rate is heard out of 9, so one heard voice gives 1/9.
		assertEquals("思い出コンプ率 " + heard + "/9 親密度 0％",
				((TextView) game.findViewById(R.id.textView_comp_info)).getText().toString());

		players.clear();
		// Clicking the heard row must create a player whose source is that voice's raw resource,
		// looked up by name.
		list.performItemClick(null, heardAt, 0);
		Host.run(200);
		int heardVoice = game.getResources().getIdentifier("cv_h_01_021_0", "raw", game.getPackageName());
		assertEquals(heardVoice, shadowOf(players.get(players.size() - 1)).getSourceResId());
		assertTrue(players.get(players.size() - 1).isPlaying());

		// Paging right shows the next level: a shadow in the first slot, her image in the second
		// and an empty voice list.
		game.findViewById(R.id.button_collection_right).performClick();
		Host.run(300);
		assertEquals(R.drawable.s_shadow_02, imageOf(R.id.image_collection_01));
		assertEquals(R.drawable.s_chara_01, imageOf(R.id.image_collection_02));
		assertEquals(0, list.getAdapter().getCount());
		// Tapping the second slot pages back, so the first slot shows her image again.
		game.findViewById(R.id.image_collection_02).performClick();
		Host.run(300);
		assertEquals(R.drawable.s_chara_01, imageOf(R.id.image_collection_01));

		// The review button opens the store page for this package.
		game.findViewById(R.id.button_review).performClick();
		Intent review = shadowOf(game).getNextStartedActivity();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=jp.torbetra.benkyo"), review.getData());

		// Cleared so only the interstitial entry written on closing is counted.
		ShadowLog.clear();
		game.findViewById(R.id.button_collection_back).performClick();
		assertTrue(Host.runUntil(() -> game.findViewById(R.id.collection_base) == null, 5000));
		// Closing the collection must log exactly one interstitial call.
		assertTrue(Host.runUntil(() -> ShadowLog.getLogsForTag("FluctInterstitial").size() == 1, 5000));
	}

	@Test
	public void profileShowsCharacterSwitchesSharesAndClosesOnTapElsewhere() {
		openCollection();
		// Tapping the first slot opens the profile fragment.
		game.findViewById(R.id.image_collection_01).performClick();
		assertTrue(Host.runUntil(() -> game.findViewById(R.id.fragment_chara_base) != null
				&& game.findViewById(R.id.fragment_chara_base).getVisibility() == View.VISIBLE, 10000));
		// Level one's profile shows its image and a real description, not the placeholder.
		assertEquals(R.drawable.s_profile_1, imageOf(R.id.g_collection_img));
		TextView info = game.findViewById(R.id.g_collection_info);
		assertTrue(info.getText().length() > 0);
		assertTrue(!"? ? ?".equals(info.getText().toString()));

		// Share opens a chooser whose SEND intent carries a captured image stream and a text with
		// the app's link.
		game.findViewById(R.id.g_twit_button).performClick();
		Host.run(200);
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://short.example/app"));

		// The next character is not reached yet: shadow image, placeholder text and a hidden share
		// button.
		game.findViewById(R.id.button_chara_collection_right).performClick();
		Host.run(200);
		assertEquals(R.drawable.s_profile_shadow_2, imageOf(R.id.g_collection_img));
		assertEquals("? ? ?", info.getText().toString());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.g_twit_button).getVisibility());
		game.findViewById(R.id.button_chara_collection_left).performClick();
		Host.run(200);
		assertEquals(R.drawable.s_profile_1, imageOf(R.id.g_collection_img));

		// over the collection's right-hand image, which must not be pressed through the profile
		int[] at = new int[2];
		// The finger-down lands 5 px inside that image and goes through the decor view, as a real
		// tap would be routed.
		game.findViewById(R.id.image_collection_03).getLocationInWindow(at);
		long now = android.os.SystemClock.uptimeMillis();
		game.getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		// The tap closes the profile, and the first slot still shows level one afterwards.
		assertTrue(Host.runUntil(() -> game.findViewById(R.id.fragment_chara_base) == null, 5000));
		Host.run(300);
		assertEquals(R.drawable.s_chara_01, imageOf(R.id.image_collection_01));
	}

	@Test
	@Config(qualifiers = "w320dp-h533dp-hdpi") // 480x800: too small for the profile's drawing cache
	public void profileShareWithoutACaptureSendsTheTextAlone() {
		openCollection();
		game.findViewById(R.id.image_collection_01).performClick();
		assertTrue(Host.runUntil(() -> game.findViewById(R.id.g_twit_button) != null
				&& game.findViewById(R.id.g_twit_button).getVisibility() == View.VISIBLE, 10000));
		game.findViewById(R.id.g_twit_button).performClick();
		Host.run(200);
		Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://short.example/app"));
	}

	@Test
	public void adWallOpensAndIconAdPausesAndResumesWithScreen() {
		// The ad button starts the wall activity, which is then built to show it sets up.
		game.findViewById(R.id.button_ad).performClick();
		Intent wall = shadowOf(game).getNextStartedActivity();
		assertEquals(com.amoad.amoadsdk.AMoAdSdkWallActivity.class.getName(), wall.getComponent().getClassName());
		Robolectric.buildActivity(com.amoad.amoadsdk.AMoAdSdkWallActivity.class, wall).setup();

		ShadowLog.clear();
		// Pausing logs a pause on the icon ad and hides ad_fluct2; resuming logs resume and shows
		// it again.
		controller.pause();
		assertEquals("pause", ShadowLog.getLogsForTag("NendAdIconLayout").get(0).msg);
		assertEquals(View.INVISIBLE, game.findViewById(R.id.ad_fluct2).getVisibility());
		controller.resume();
		// Index 1, because the pause entry is still the first in the log.
		assertEquals("resume", ShadowLog.getLogsForTag("NendAdIconLayout").get(1).msg);
		assertEquals(View.VISIBLE, game.findViewById(R.id.ad_fluct2).getVisibility());
	}
}
