/*
 * Drives the app under Robolectric from its first screen into the game, with DownloadServer
 * answering the download requests, and prints and saves each screen along the way. start() builds
 * MainActivity, then uses follow() to open each activity the app starts until EntranceActivity
 * appears. It presses Start, presses OK if a download popup appears instead of a new activity, and
 * follows into the next activity, where the host clock runs for GAME_MS. The field current is the
 * activity on screen: follow() replaces it and show() reads it. main() runs the class through
 * JUnit and exits with 0 on success and 1 otherwise.
 */
package jp.torbetra.benkyo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in its host, Robolectric, with the download stand-in (README: Start). Not a test:
 * surefire skips it by its name; main() runs it through JUnit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a common phone: 1080 x 1920 px
public class Start {
	/**
	 * Host time, in milliseconds, that the game runs before its last screenshot: one minute.
	 */
	static final long GAME_MS = 60000;
	private ActivityController<? extends Activity> current;
	/**
	 * Numbers the screenshots so their files sort in the order taken, e.g.
	 * 01_MainActivity_opened.png.
	 */
	private int shots;

	public static void main(String[] args) {
		// The property is set to false only when it was not given already, so a -D value on the
		// command line wins.
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		DownloadServer server = DownloadServer.start(DownloadServer.FOLDER);
		System.out.println("download stand-in: 127.0.0.1:" + server.port() + " serving " + DownloadServer.FOLDER);
		Instances.s_instances = null;
		current = Robolectric.buildActivity(MainActivity.class).setup();
		show("opened");
		// Ends on EntranceActivity, or as soon as follow() sees no new activity within 10 s or
		// sees one outside the app.
		while (!(current.get() instanceof EntranceActivity) && follow(10000)) {
			show("opened");
		}
		current.get().findViewById(R.id.button_start).performClick();
		System.out.println("pressed Start");
		// && binds tighter than ||, so this waits up to 120 s for either a started activity or a
		// visible OK button.
		Host.runUntil(() -> shadowOf(current.get()).peekNextStartedActivity() != null
				|| current.get().findViewById(R.id.g_ok_button) != null
				&& current.get().findViewById(R.id.g_ok_button).getVisibility() == View.VISIBLE, 120000);
		// No pending activity after the wait means the popup branch is taken.
		if (shadowOf(current.get()).peekNextStartedActivity() == null) {
			show("download popup");
			current.get().findViewById(R.id.g_ok_button).performClick();
			System.out.println("pressed OK");
		}
		// The game screen is shown after 2 s of host time and again after GAME_MS more.
		if (follow(30000)) {
			Host.run(2000);
			show("opened");
			Host.run(GAME_MS);
			show("game after a minute");
		}
		System.out.println("requests to the stand-in: " + server.requests);
		server.stop();
	}

	/** As the host does: the next activity the app started opens, the current one pauses and stops. */
	private boolean follow(long timeoutMs) {
		// Returns false, and current stays the same, when nothing is started within the timeout.
		if (!Host.runUntil(() -> shadowOf(current.get()).peekNextStartedActivity() != null, timeoutMs)) {
			System.out.println("no activity started by " + current.get().getClass().getSimpleName());
			return false;
		}
		// get rather than peek takes the intent off the queue, so the next follow() waits for a
		// newer start.
		Intent intent = shadowOf(current.get()).getNextStartedActivity();
		// An intent without a component names no class here, so it cannot be built.
		if (intent.getComponent() == null) {
			System.out.println("started outside the app: " + intent);
			return false;
		}
		ActivityController<? extends Activity> previous = current;
		try {
			// The intent is passed along so the new activity reads it through getIntent(); setup()
			// takes it through create, start and resume.
			current = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		current.windowFocusChanged(true);
		// The old activity pauses and stops only after the new one is up, as on a device; it is
		// destroyed only if it called finish().
		previous.pause().stop();
		if (previous.get().isFinishing()) {
			previous.destroy();
		}
		return true;
	}

	/** Prints the texts on screen and writes the screen as a PNG under target/screens/. */
	private void show(String what) {
		Activity activity = current.get();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("[" + activity.getClass().getSimpleName() + ", " + what + "]" + texts);
		// ++shots comes first, so the first file is numbered 01; spaces in the label become
		// underscores.
		File file = new File("target/screens", String.format("%02d_%s_%s.png", ++shots, activity.getClass().getSimpleName(), what.replace(' ', '_')));
		file.getParentFile().mkdirs();
		// The width and height are at least 1, since Bitmap.createBitmap rejects a size of zero,
		// as for a decor view not yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		// As of the host's current time, so that running animations show their current frame
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		System.out.println("  screen: " + file);
	}

	/**
	 * Walks the view tree depth-first in child order, skipping every view not shown and its whole
	 * subtree, and appends each non-empty text in quotes.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
