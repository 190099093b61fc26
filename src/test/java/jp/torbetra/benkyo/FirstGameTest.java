/*
 * Checks the first-run flow. A new game pages through the tutorial with arrow taps and downward
 * flings, closes it, and plays the opening lines. It saves the first-event flag and a voice key. A
 * second launch then skips the tutorial. The steps and pages arrays are paired by index, and each
 * step is checked before the next is sent.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The first game shows the tutorial, then the opening script, and only once. */
@RunWith(RobolectricTestRunner.class)
public class FirstGameTest {

	@Before
	public void freshGame() {
		// Clears the game's static instances so that state from another game does not leak into
		// this one.
		Instances.s_instances = null;
	}

	/**
	 * A page with no drawable gives false instead of failing on null.
	 */
	private static boolean shows(ImageView page, int drawable) {
		return page.getDrawable() != null && shadowOf(page.getDrawable()).getCreatedFromResId() == drawable;
	}

	/**
	 * A downward swipe of 400 px over 40 ms.
	 */
	private static void fling(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 320, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 320, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 320, 600, 0));
	}

	@Test
	public void tutorialPagesAndFadesThenOpeningScriptPlaysOnce() {
		// Level 0 marks a game that has never been played, which is what brings up the tutorial.
		Play.save("g_game_lv", "0");
		ActivityController<GameActivity> first = Play.open();
		GameActivity game = first.get();
		View tutorial = game.findViewById(R.id.tutorial_layout);
		ImageView page = game.findViewById(R.id.image_tutorial_1);
		View left = game.findViewById(R.id.image_left_button);
		View right = game.findViewById(R.id.image_right_button);
		assertTrue(Host.runUntil(() -> tutorial.isShown() && game.findViewById(R.id.tutorial_base).isShown(), 20000));
		// The left arrow is hidden on the first page.
		assertEquals(View.INVISIBLE, left.getVisibility());

		// Traced with the pages: right gives 02, left gives 01, a fling gives 02, right gives 03
		// and then 04, and a fling gives 05. So a fling moves forward one page, like the right
		// arrow.
		int[] steps = { 1, -1, 0, 1, 1, 0 }; // 1 right arrow, -1 left arrow, 0 fling down
		int[] pages = { R.drawable.g_th_02, R.drawable.g_th_01, R.drawable.g_th_02, R.drawable.g_th_03,
				R.drawable.g_th_04, R.drawable.g_th_05 };
		for (int i = 0; i < steps.length; i++) {
			if (steps[i] == 0) {
				fling(tutorial);
			} else {
				Play.touch(steps[i] > 0 ? right : left, 40, 40);
			}
			// Copied to a local variable so the lambda can capture it.
			int expected = pages[i];
			assertTrue("step " + i, Host.runUntil(() -> shows(page, expected), 10000));
		}
		assertEquals(View.VISIBLE, left.getVisibility());
		// Pressing the right arrow on the last page closes the tutorial.
		Play.touch(right, 40, 40);
		assertTrue(Host.runUntil(() -> tutorial.getVisibility() == View.INVISIBLE, 10000));

		Play.lines(game, "はじめまして！今日からいっしょに勉強しようね。", "私が寝ちゃったら、泡をタップして起こしてね。",
				"たくさん起こしてくれたら、私も成長できるんだ。", "それじゃあ、はじめよっか！");
		// All three must hold: the event flag is "1", the voice key is saved and bubbles take
		// input.
		assertTrue(Host.runUntil(() -> "1".equals(Play.saved().getString("g_did_level_1_event", null))
				&& Play.saved().contains("cv_h_01_001_0") && Instances.g_inst().g_bubble_userInteractionEnabled, 20000));

		// a second game goes straight to the study start
		first.pause().stop().destroy();
		// Removing the key means only the second game can bring it back.
		Play.saved().edit().remove("cv_h_01_001_0").commit();
		GameActivity second = Play.open().get();
		assertTrue(Host.runUntil(() -> Play.saved().contains("cv_h_01_001_0"), 20000));
		// Checked after the voice key has returned, so the tutorial had its chance to show.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.tutorial_layout).getVisibility());
	}
}
