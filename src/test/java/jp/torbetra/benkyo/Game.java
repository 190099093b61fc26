package jp.torbetra.benkyo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Opens the game screen for a test class (one game per class, see Host). Two host settings keep
 * Robolectric close to a device: frames wait for the looper clock (otherwise the game's endless
 * bubble and accessory animations restart within one idle for ever), and the looping music and
 * breathing last an hour (the shadow player schedules a finished loop twice, so short loops
 * multiply). Other sounds last {@link #voiceMs} of looper time, which Host runs about five times
 * faster than real time.
 */
final class Game {
	static int voiceMs = 4000;
	static final List<MediaPlayer> players = new ArrayList<>();
	static ActivityController<GameActivity> controller;
	static GameActivity activity;

	private Game() {
	}

	/** The saved value for a session that started the given seconds ago. */
	static String ago(double seconds) {
		return String.valueOf(MyUtil.g_get_now_sec() - seconds);
	}

	/** Saves this hour's video offer and today's share offer as already made. */
	static void offersDone() {
		long now = System.currentTimeMillis();
		Play.saved().edit().putString("g_videoAd_hour", DateFormat.format("yyyy-MM-dd-HH", now).toString())
				.putString("g_twit_day", DateFormat.format("yyyy-MM-dd", now).toString()).commit();
	}

	/** A saved game at level 1 past its first-game event, plus the given key/value pairs. */
	static GameActivity open(String... keyValues) {
		Instances.s_instances = null;
		Play.save("g_game_lv", "1", "g_did_level_1_event", "1", "g_game_now_exp", "0");
		Play.save(keyValues);
		final Set<DataSource> loops = new HashSet<>();
		for (int id : new int[] {R.raw.normal_bgm, R.raw.cv_h_00_011, R.raw.cv_h_00_012, R.raw.cv_h_01_011_0, R.raw.cv_h_01_012_0}) {
			loops.add(DataSource.toDataSource("android.resource://jp.torbetra.benkyo/" + id));
		}
		ShadowMediaPlayer.setMediaInfoProvider(src -> new ShadowMediaPlayer.MediaInfo(loops.contains(src) ? 3600000 : voiceMs, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first frame
		controller.windowFocusChanged(true);
		activity = controller.get();
		// A first touch takes Robolectric some 10 ms to hand on, long enough for the typing thread to
		// post a step that then lands after the tap: a finger put down and taken off the info button
		// (no click) warms the way, so a tap reaches the game about as soon as on a device.
		press(view(R.id.g_info_base), MotionEvent.ACTION_CANCEL);
		return activity;
	}

	/** The last player made for a raw sound, or null. */
	static MediaPlayer player(int rawId) {
		MediaPlayer last = null;
		for (MediaPlayer p : new ArrayList<>(players)) {
			if (shadowOf(p).getSourceResId() == rawId) {
				last = p;
			}
		}
		return last;
	}

	static boolean playing(int... rawIds) {
		for (int id : rawIds) {
			MediaPlayer p = player(id);
			if (p != null && p.isPlaying()) {
				return true;
			}
		}
		return false;
	}

	static View view(int id) {
		return activity.findViewById(id);
	}

	static boolean shown(int id) {
		View v = view(id);
		return v != null && v.isShown();
	}

	static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The drawable resource an image view shows, 0 for none. */
	static int image(int id) {
		ImageView v = (ImageView) view(id);
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The bubbles in place (a new one is added hidden, then placed and shown). */
	static List<View> bubbles() {
		ViewGroup put = (ViewGroup) view(R.id.g_bubble_put_view);
		List<View> list = new ArrayList<>();
		for (int i = 0; i < put.getChildCount(); i++) {
			if (put.getChildAt(i).getVisibility() == View.VISIBLE) {
				list.add(put.getChildAt(i));
			}
		}
		return list;
	}

	/**
	 * A finger down and up on the view, given to the activity's window once the work already
	 * posted has run, as a device delivers input in turn. The finger goes on a spot of the view
	 * that no clickable view (heart, buttons) covers.
	 */
	static void tap(View view) {
		press(view, MotionEvent.ACTION_UP);
	}

	private static void press(View view, int endAction) {
		List<RectF> covers = new ArrayList<>();
		clickables(activity.getWindow().getDecorView(), view, covers);
		RectF r = rect(view);
		float x = r.centerX();
		float y = r.centerY();
		int[] eighths = {4, 3, 5, 2, 6, 1, 7};
		search: for (int i : eighths) {
			for (int j : eighths) {
				boolean covered = false;
				for (RectF c : covers) {
					covered |= c.contains(r.left + r.width() * j / 8, r.top + r.height() * i / 8);
				}
				if (!covered) {
					x = r.left + r.width() * j / 8;
					y = r.top + r.height() * i / 8;
					break search;
				}
			}
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		shadowOf(Looper.getMainLooper()).idle();
		activity.dispatchTouchEvent(down);
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, endAction, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // a view posts its click
	}

	private static void clickables(View v, View target, List<RectF> out) {
		if (v != target && v.isClickable() && v.isShown()) {
			out.add(rect(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickables(((ViewGroup) v).getChildAt(i), target, out);
			}
		}
	}

	private static RectF rect(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float scale = view(R.id.root_layout).getScaleX();
		return new RectF(at[0], at[1], at[0] + v.getWidth() * scale, at[1] + v.getHeight() * scale);
	}

	/**
	 * Runs the game until the condition holds, failing after the given real time. Like Host.run
	 * but in steps of 10 ms of looper time, so that short animations are seen.
	 */
	static void until(String what, BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
