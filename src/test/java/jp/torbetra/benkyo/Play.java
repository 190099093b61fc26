package jp.torbetra.benkyo;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Plays the game screen as a user does: saved values, taps on lines, choices and bubbles. */
final class Play {
	private Play() {
	}

	static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GameActivity", Context.MODE_PRIVATE);
	}

	/** Saves key/value pairs. */
	static void save(String... pairs) {
		SharedPreferences.Editor e = saved().edit();
		for (int i = 0; i < pairs.length; i += 2) {
			e.putString(pairs[i], pairs[i + 1]);
		}
		e.commit();
	}

	/** The session began an hour ago, so she sleeps at once and a bubble comes on the next study block. */
	static void asleep() {
		save("g_game_is_susp", String.valueOf(System.currentTimeMillis() / 1000d - 3600));
	}

	/**
	 * Opens the game screen. Frames wait for the looper's clock: unpaused, Robolectric runs the
	 * game's endless animation loops (bubbles, sleep accessory) without ever leaving the idle.
	 */
	static ActivityController<GameActivity> open() {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		View decor = controller.get().getWindow().getDecorView();
		assertTrue(Host.runUntil(decor::isAttachedToWindow, 5000));
		controller.windowFocusChanged(true);
		return controller;
	}

	static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static String message(GameActivity game) {
		return ((TextView) game.findViewById(R.id.g_message_view)).getText().toString();
	}

	/** Waits for each line in turn and taps the screen once it is shown. */
	static void lines(GameActivity game, String... lines) {
		View selector = game.findViewById(R.id.selector_layout);
		for (String line : lines) {
			assertTrue("line " + line + " but " + message(game), Host.runUntil(() -> message(game).equals(line), 20000));
			// a tap while the line still types only completes it: then tap again
			for (int i = 0; i < 5 && message(game).equals(line) && selector.getVisibility() != View.VISIBLE; i++) {
				game.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
				Host.runUntil(() -> !message(game).equals(line) || selector.getVisibility() == View.VISIBLE, 3000);
			}
		}
	}

	/** Waits for the question and clicks choice 0, 1 or 2. */
	static void choose(GameActivity game, int choice) {
		View selector = game.findViewById(R.id.selector_layout);
		assertTrue(Host.runUntil(() -> selector.getVisibility() == View.VISIBLE, 20000));
		int[] ids = { R.id.Button_selector_1, R.id.Button_selector_2, R.id.Button_selector_3 };
		game.findViewById(ids[choice]).performClick();
		assertTrue(Host.runUntil(() -> selector.getVisibility() != View.VISIBLE, 5000));
	}

	/** Waits for a bubble to show and bursts it. */
	static void popBubble(GameActivity game) {
		ViewGroup bubbles = game.findViewById(R.id.g_bubble_put_view);
		assertTrue("no bubble", Host.runUntil(() -> bubbles.getChildCount() > 0 && bubbles.getChildAt(0).isShown()
				&& Instances.g_inst().g_bubble_userInteractionEnabled, 40000));
		touch(bubbles.getChildAt(0), 75, 75);
	}
}
