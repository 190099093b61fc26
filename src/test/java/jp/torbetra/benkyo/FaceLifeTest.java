package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: she blinks, naps after 9 s and sleeps with her sleep accessory after 13 s. */
@RunWith(RobolectricTestRunner.class)
public class FaceLifeTest {

	@Test
	public void blinksThenNapsThenSleepsWithAccessory() {
		Game.open();
		List<Integer> closing = Arrays.asList(R.drawable.g_chara_01_01_001, R.drawable.g_chara_01_01_002);
		Game.until("a blink", () -> closing.contains(Game.image(R.id.image_eye))
				&& Game.image(R.id.image_mouth) != R.drawable.g_chara_01_17_000, 12000);
		assertTrue("awake before 9 s", Instances.g_inst_BubblePopViewController.get().g_bubble_mode != 2);

		Game.until("the nap face", () -> Game.image(R.id.image_mouth) == R.drawable.g_chara_01_17_000, 12000);
		assertTrue(closing.contains(Game.image(R.id.image_eye)));
		assertTrue(!Game.shown(R.id.image_face_accessory));

		Game.until("the sleep face", () -> Game.image(R.id.image_cheek) == R.drawable.g_chara_01_20_000, 8000);
		assertEquals(R.drawable.g_chara_01_01_002, Game.image(R.id.image_eye));
		Game.until("the sleep accessory", () -> Arrays.asList(R.drawable.g_chara_00_22_000, R.drawable.g_chara_00_22_001,
				R.drawable.g_chara_00_22_002).contains(Game.image(R.id.image_face_accessory)), 6000);
		assertTrue(Game.shown(R.id.image_face_accessory));
		// she breathes: the accessory goes through its three frames
		Game.until("breathing in", () -> Game.image(R.id.image_face_accessory) == R.drawable.g_chara_00_22_000, 6000);
		Game.until("the breath's peak", () -> Game.image(R.id.image_face_accessory) == R.drawable.g_chara_00_22_001, 6000);
	}
}
