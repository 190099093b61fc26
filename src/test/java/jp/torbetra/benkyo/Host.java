package jp.torbetra.benkyo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Keeps the main looper running while the game's worker threads wait on it, as the host does.
 * The game's threads outlive a test and post into whatever activity MyUtil holds next, so surefire
 * gives each test class a JVM of its own (reuseForks false): a class should open one game.
 */
final class Host {
	private Host() {
	}

	/** Runs the main looper until the condition holds; false when the deadline passes first. */
	static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			run(50);
		}
		return true;
	}

	/** Runs the main looper for about the given real time. */
	static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
	}
}
