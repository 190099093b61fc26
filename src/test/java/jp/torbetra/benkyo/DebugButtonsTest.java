package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Debug button B makes the wake-up pick a voice not heard yet (here the level's last one,
 * so the complete banner shows) and B again turns that off; button A sets exp to 500.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugButtonsTest {

	@Test
	public void buttonBForcesANewVoiceAndButtonASetsExp() {
		Game.offersDone();
		String[] heard = {"cv_h_01_001_0", "cv_h_01_002_0", "cv_h_01_021_0", "cv_h_01_022_0",
				"cv_h_01_001_1", "cv_h_01_002_1", "cv_h_01_021_1", "cv_h_01_022_1"};
		for (String voice : heard) {
			Play.saved().edit().putString(voice, "1").commit();
		}
		Game.open("g_game_is_susp", Game.ago(60));
		Game.until("a bubble", () -> Game.bubbles().size() == 1, 10000);

		Game.tap(Game.view(R.id.button_debug_b));
		assertEquals("1", Play.saved().getString("g_debug_force_getter", null));
		Game.tap(Game.bubbles().get(0));
		Game.until("the complete banner", () -> Game.shown(R.id.voice_get_base), 10000);
		assertEquals(Game.activity.getResources().getColor(R.color.voice_comp),
				((ColorDrawable) Game.view(R.id.image_g_get).getBackground()).getColor());
		assertEquals("1", Play.saved().getString("cv_h_01_023_0", null));
		// she says it with her sweat drop, which fades in
		Game.until("the sweat drop fading in", () -> {
			Animation fade = Game.view(R.id.image_face_accessory_sweat).getAnimation();
			return fade != null && fade.computeDurationHint() == 150;
		}, 10000);

		Game.tap(Game.view(R.id.button_debug_b));
		assertEquals("0", Play.saved().getString("g_debug_force_getter", null));
		Game.tap(Game.view(R.id.button_debug_a));
		assertEquals("500", Play.saved().getString("g_game_now_exp", null));
	}
}
