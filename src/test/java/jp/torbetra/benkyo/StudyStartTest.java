/*
 * Opens the game and checks the start of a study block in order: the flash_base cut-in appears
 * with its sound, the message view shows the start line with its voice and the g_chara_01_06_000
 * eye image, and then the cut-in is gone and the message base hides.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every block start opens with the study-start cut-in and the level's start voice line. */
@RunWith(RobolectricTestRunner.class)
public class StudyStartTest {

	@Test
	public void blockStartShowsCutInAndSpeaksLevelStartLine() {
		Game.voiceMs = 15000;
		Game.open();
		Game.until("the cut-in", () -> Game.shown(R.id.flash_base), 10000);
		assertTrue(Game.player(R.raw.se_maoudamashii_magical13) != null);
		Game.until("the start line", () -> Game.text(R.id.g_message_view).equals("いっしょに勉強、はじめよっか！"), 10000);
		assertTrue(Game.shown(R.id.g_message_base_view));
		assertTrue(Game.playing(R.raw.cv_h_01_001_0));
		assertEquals(R.drawable.g_chara_01_06_000, Game.image(R.id.image_eye));
		Game.until("the cut-in to end", () -> Game.view(R.id.flash_base) == null, 10000);
		Game.until("the line to end with its voice", () -> !Game.shown(R.id.g_message_base_view), 10000);
	}
}
