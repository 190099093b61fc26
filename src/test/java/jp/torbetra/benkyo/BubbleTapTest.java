/*
 * Starts a game that fell asleep a minute ago owing 25 bubbles, checks that at most 20 rise and
 * that the sleep voices play, then bursts one bubble and checks its effects and the saved exp.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Asleep, she breathes and bubbles rise up to 20; a burst bubble gives exp and effects. */
@RunWith(RobolectricTestRunner.class)
public class BubbleTapTest {

	/**
	 * Returns the gauge's bitmap so before and after images can be compared pixel by pixel with
	 * sameAs.
	 */
	static Bitmap gauge() {
		return ((BitmapDrawable) ((ImageView) Game.view(R.id.image_heart_gauge)).getDrawable()).getBitmap();
	}

	@Test
	public void sleepBringsBubblesAndABurstGivesExpWithHeartAndSound() {
		// A session that fell asleep a minute ago with 25 bubbles owed: no more than 20 rise.
		Game.open("g_game_is_susp", Game.ago(60), "g_susp_bubble_count", "25");
		Game.until("20 bubbles", () -> Game.bubbles().size() == 20, 10000);
		assertTrue(Game.playing(R.raw.cv_h_00_011, R.raw.cv_h_00_012, R.raw.cv_h_01_011_0, R.raw.cv_h_01_012_0));
		// Waits longer to show that no 21st bubble rises.
		Host.run(1500);
		assertEquals(20, Game.bubbles().size());
		Bitmap before = gauge();

		Game.tap(Game.bubbles().get(0));
		Game.until("her quiver", () -> Game.view(R.id.g_chara_base).getAnimation() != null, 6000);
		Game.until("the heart pulse", () -> Game.view(R.id.image_heart_base).getAnimation() instanceof ScaleAnimation, 6000);
		// The padded text reads 3 exp out of 70 needed, and the same 3 must be saved.
		Game.until("the exp", () -> Game.text(R.id.g_now_exp).equals("   3 /   70"), 10000);
		assertEquals("3", Play.saved().getString("g_game_now_exp", null));
		assertEquals(19, Game.bubbles().size());
		assertTrue(Game.player(R.raw.a2_030_power_up_04) != null);
		// The burst must redraw the gauge image.
		assertFalse(gauge().sameAs(before));
	}
}
