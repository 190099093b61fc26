/*
 * Checks the sleepy face in the order blink, nap and sleep, and then checks that the sleep
 * accessory's animation loop keeps going across a pause. Game.until drives the looper 10 ms at a
 * time, so it can catch single animation frames. The test waits for each stage in turn. It then
 * stops the screen for one accessory cycle while a second thread samples the main thread's stack.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.animation.Animation;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** She blinks, naps after 9 s and sleeps with her sleep accessory after 13 s. */
@RunWith(RobolectricTestRunner.class)
public class FaceLifeTest {

	@Test
	public void blinksThenNapsThenSleepsWithAccessory() throws InterruptedException {
		// Opens a saved level 1 game with looping sounds an hour long and the choreographer
		// paused.
		Game.open();
		// The two eye frames that count as closed, for a blink and for the nap.
		List<Integer> closing = Arrays.asList(R.drawable.g_chara_01_01_001, R.drawable.g_chara_01_01_002);
		Game.until("a blink", () -> closing.contains(Game.image(R.id.image_eye))
				&& Game.image(R.id.image_mouth) != R.drawable.g_chara_01_17_000, 12000);
		// Read right after the first blink, well before the 9 s nap.
		assertTrue("awake before 9 s", Instances.g_inst_BubblePopViewController.get().g_bubble_mode != 2);

		// The nap face is known only by its mouth frame; the eyes must then be closed and the
		// accessory still hidden.
		Game.until("the nap face", () -> Game.image(R.id.image_mouth) == R.drawable.g_chara_01_17_000, 12000);
		assertTrue(closing.contains(Game.image(R.id.image_eye)));
		assertTrue(!Game.shown(R.id.image_face_accessory));

		Game.until("the sleep face", () -> Game.image(R.id.image_cheek) == R.drawable.g_chara_01_20_000, 8000);
		// The sleep face is only ever seen with the eye fully shut.
		assertEquals(R.drawable.g_chara_01_01_002, Game.image(R.id.image_eye));
		Game.until("the sleep accessory", () -> Arrays.asList(R.drawable.g_chara_00_22_000, R.drawable.g_chara_00_22_001,
				R.drawable.g_chara_00_22_002).contains(Game.image(R.id.image_face_accessory)), 6000);
		assertTrue(Game.shown(R.id.image_face_accessory));
		// she breathes: the accessory goes through its three frames
		Game.until("breathing in", () -> Game.image(R.id.image_face_accessory) == R.drawable.g_chara_00_22_000, 6000);
		// Seeing frame 000 and then frame 001 shows that the loop is moving, not just showing one
		// frame.
		Game.until("the breath's peak", () -> Game.image(R.id.image_face_accessory) == R.drawable.g_chara_00_22_001, 6000);

		// away, her accessory's loop waits without holding the screen, and goes on on her return
		Thread screen = Thread.currentThread();
		// An array, so the lambda can write the flag. Because the thread is joined before the flag
		// is read, its last write is visible.
		boolean[] held = {false};
		Thread watch = new Thread(() -> {
			while (true) {
				String stack = Arrays.toString(screen.getStackTrace());
				// The stack is sampled every 20 ms. A match is kept once found, so a single wait
				// inside the accessory code is enough to fail the test.
				held[0] |= stack.contains("MyUtil.g_wait") && stack.contains("AccessryViewController");
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watch.start();
		// Only paused, not stopped.
		Game.controller.pause();
		// Robolectric's SystemClock follows the looper clock, so this is 12000 ms of looper time,
		// about 1200 steps of Game.until.
		long end = SystemClock.uptimeMillis() + 12000; // one cycle of her sleep accessory
		Game.until("a cycle away", () -> SystemClock.uptimeMillis() >= end, 60000);
		watch.interrupt();
		watch.join();
		assertFalse("the screen was held", held[0]);
		Game.controller.resume();
		// The animation running after resume is kept by reference; a new Animation object shows
		// that the loop went on to its next stage.
		Animation away = Game.view(R.id.image_face_accessory).getAnimation();
		Game.until("her accessory's next stage", () -> Game.view(R.id.image_face_accessory).getAnimation() != away, 20000);
	}
}
