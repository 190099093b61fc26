package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A saved session comes back asleep with its bubbles; leaving suspends typing, bubbles and
 * voices, and returning resumes them with the bubbles owed for the time away.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveReturnTest {
	static final int[] BREATH = {R.raw.cv_h_00_011, R.raw.cv_h_00_012, R.raw.cv_h_01_011_0, R.raw.cv_h_01_012_0};

	static boolean bubblesSuspended(boolean suspended) {
		for (BubbleViewController bubble : Instances.g_get_bubble_entry()) {
			if (bubble.g_is_susp != suspended) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void leavingSuspendsAndReturningResumesWithBubblesOwed() {
		Game.voiceMs = 15000;
		// A session that fell asleep a minute ago with 3 bubbles, saved when the game last closed.
		Game.open("g_game_is_susp", Game.ago(60), "g_susp_bubble_count", "3");
		Game.until("typing", () -> Game.text(R.id.g_message_view).length() >= 2, 10000);
		Game.controller.pause();
		String typed = Game.text(R.id.g_message_view);
		assertFalse(Game.playing(R.raw.cv_h_01_001_0));
		Host.run(500);
		// No step is typed while away (meanwhile the line's wait takes the paused voice for its
		// end and clears the box).
		assertTrue(Game.text(R.id.g_message_view).length() <= typed.length());
		Game.controller.resume();
		assertTrue(Game.playing(R.raw.cv_h_01_001_0));
		Game.until("typing again", () -> Game.text(R.id.g_message_view).length() > typed.length(), 6000);

		Game.until("the saved bubbles at once", () -> Game.bubbles().size() == 4, 10000);
		assertTrue(Game.playing(BREATH));
		Game.controller.pause().stop();
		assertTrue(bubblesSuspended(true));
		assertFalse(Game.playing(BREATH));
		Play.saved().edit().putString("g_pause_sec", Game.ago(35)).commit(); // away for 35 s
		Host.run(1500);
		assertEquals(4, Game.bubbles().size());
		Game.controller.restart().start().resume();
		assertTrue(bubblesSuspended(false));
		assertTrue(Game.playing(BREATH));
		Game.until("3 bubbles owed", () -> Game.bubbles().size() == 7, 6000);
		Game.until("the session saved for the next start", () -> "7".equals(Play.saved().getString("g_susp_bubble_count", null))
				&& Play.saved().contains("g_game_is_susp"), 6000);
	}
}
