package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * After a wake-up, the hour's video-ad offer and the day's share offer dim the screen and
 * turn the heart EX until it is tapped; the dialog's cancel just undims, OK on the video offer
 * gives 10 bubbles at once next sleep, the third offer's share asks for a review on the store
 * page and OK on a share opens the chooser, whose result gives 20 bubbles at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ChanceOfferTest {
	static AlertDialog last;

	/** Bursts the bubbles of a session, waits for the offer and taps the heart; gives the dialog. */
	static AlertDialog wakeToOffer() {
		while (!Game.bubbles().isEmpty()) {
			String exp = Play.saved().getString("g_game_now_exp", null);
			Game.tap(Game.bubbles().get(0));
			// the exp of a burst is given only when the one before has been (see s_flag)
			Game.until("a burst", () -> !Play.saved().getString("g_game_now_exp", "").equals(exp)
					&& !Instances.g_inst().s_flag, 15000);
		}
		Game.until("the dim and the EX heart", () -> Game.shown(R.id.image_chara_bg)
				&& Game.image(R.id.image_heart_cover) == R.drawable.g_heart_06
				&& Game.view(R.id.image_heart_base).getAnimation() == null, 15000);
		Host.run(500); // the offer heeds a tap once the heart's pulse is over
		Game.tap(Game.view(R.id.image_heart_base));
		Game.until("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != last
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
		last = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return last;
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void undimmedWithBubbles(int atOnce) {
		Game.until("the undim", () -> !Game.shown(R.id.image_chara_bg)
				&& Game.image(R.id.image_heart_cover) == R.drawable.g_heart_03, 10000);
		Game.until("the next sleep", () -> Game.bubbles().size() >= atOnce, 10000);
		Host.run(1000);
		assertEquals(atOnce, Game.bubbles().size());
	}

	@Test
	public void offersDimAndWaitForTheHeartThenGiveBubblesOrTheStorePage() throws IOException {
		// As on a device, where the game has no storage permission, saving the screen image fails.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "benkyo").createNewFile());
		Game.open("g_game_is_susp", Game.ago(60));
		Game.until("a bubble", () -> Game.bubbles().size() == 1, 10000);

		AlertDialog video = wakeToOffer();
		assertTrue(message(video), message(video).startsWith("動画広告"));
		// A saved start a minute ago, so that the next session falls asleep at once.
		Play.saved().edit().putString("g_game_is_susp", Game.ago(60)).commit();
		video.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		undimmedWithBubbles(1);

		Play.saved().edit().remove("g_videoAd_hour").commit(); // a new hour
		wakeToOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		undimmedWithBubbles(11);

		// The third offer is a share offer (video offered this hour): it asks for a review.
		Game.offersDone();
		Play.saved().edit().remove("g_twit_day").commit();
		AlertDialog review = wakeToOffer();
		assertTrue(message(review), message(review).startsWith("レビュー"));
		Play.saved().edit().putString("g_game_is_susp", Game.ago(60)).commit();
		review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.until("the store page", () -> shadowOf(Game.activity).peekNextStartedActivityForResult() != null, 10000);
		IntentForResult store = shadowOf(Game.activity).getNextStartedActivityForResult();
		assertEquals(110, store.requestCode);
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=jp.torbetra.benkyo"), store.intent.getData());
		undimmedWithBubbles(1);

		Game.offersDone();
		Play.saved().edit().remove("g_twit_day").commit(); // a new day
		AlertDialog share = wakeToOffer();
		assertTrue(message(share), message(share).startsWith("ツイート"));
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.until("the share chooser", () -> shadowOf(Game.activity).peekNextStartedActivityForResult() != null, 10000);
		IntentForResult chooser = shadowOf(Game.activity).getNextStartedActivityForResult();
		assertEquals(100, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("レベル1「小学六年生」の彼女と勉強中！"));
		shadowOf(Game.activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		undimmedWithBubbles(20);
	}
}
