package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A line types out with lip-sync while its voice plays; a tap shows it all, the next goes on. */
@RunWith(RobolectricTestRunner.class)
public class MessageTapTest {
	static final String LINE = "いっしょに勉強、はじめよっか！";

	@Test
	public void lineTypesWithLipSyncAndTapsShowItThenGoOn() throws InterruptedException {
		Game.voiceMs = 60000;
		Game.open();
		Set<Integer> mouths = new HashSet<>();
		Game.until("the lip-sync while typing", () -> {
			mouths.add(Game.image(R.id.image_mouth));
			return mouths.contains(R.drawable.g_chara_01_13_000) && mouths.contains(R.drawable.g_chara_01_13_001);
		}, 10000);
		String typed = Game.text(R.id.g_message_view);
		assertTrue(typed, LINE.startsWith(typed) && typed.length() < LINE.length() - 2);

		// The typing thread posts a step every 0.05 s and a step posted before the tap lands after
		// it, so the finger comes down just after a step, as it would on a device.
		while (Game.text(R.id.g_message_view).equals(typed)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		}
		Game.tap(Game.view(R.id.g_message_view));
		Host.run(500);
		assertEquals(LINE, Game.text(R.id.g_message_view));
		assertTrue(Game.shown(R.id.g_message_base_view));
		assertTrue(Game.playing(R.raw.cv_h_01_001_0));

		Game.tap(Game.view(R.id.g_message_view));
		Game.until("the game to go on", () -> !Game.shown(R.id.g_message_base_view), 6000);
		assertTrue(Game.playing(R.raw.cv_h_01_001_0));
		Game.until("the study session", () -> Instances.g_inst_BubblePopViewController.get().g_bubble_mode > 0, 6000);
	}
}
