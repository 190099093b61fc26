/*
 * Opens the game with offers done and g_game_is_susp set to Game.ago(60), then taps the one bubble
 * that appears. It checks that a 350 ms animation on the character base and the g_chara_01_04_000
 * eye image are both seen, and that the voice_get banner appears in the voice_get colour. It then
 * checks that one of three get voices is saved and plays with its matching line, that the banner
 * goes, and that g_bubble_mode turns positive once the message hides.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.animation.Animation;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The last bubble burst wakes her with a hop and an eye flash, and a new get voice shows its banner. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {

	@Test
	public void lastBurstWakesHerAndANewGetVoiceShowsTheBanner() {
		Game.voiceMs = 15000;
		Game.offersDone();
		Game.open("g_game_is_susp", Game.ago(60));
		Game.until("a bubble", () -> Game.bubbles().size() == 1, 10000);
		Game.tap(Game.bubbles().get(0));

		// Each flag stays true once seen, because the hop and the eye image need not be on screen
		// during the same poll.
		boolean[] seen = new boolean[2];
		Game.until("the hop and the eye flash", () -> {
			Animation hop = Game.view(R.id.g_chara_base).getAnimation();
			seen[0] |= hop != null && hop.computeDurationHint() == 350;
			seen[1] |= Game.image(R.id.image_eye) == R.drawable.g_chara_01_04_000;
			return seen[0] && seen[1];
		}, 10000);
		Game.until("the voice-get banner", () -> Game.shown(R.id.voice_get_base), 10000);
		assertEquals(Game.activity.getResources().getColor(R.color.voice_get),
				((ColorDrawable) Game.view(R.id.image_g_get).getBackground()).getColor());

		// The level's random get voices and their lines, an ellipsis typed as three dots.
		Map<String, String> lines = new HashMap<>();
		lines.put("cv_h_01_021_0", "ふわぁ・・・ちょっと寝ちゃってた。");
		lines.put("cv_h_01_022_0", "起こしてくれてありがと！");
		lines.put("cv_h_01_023_0", "算数ってむずかしいね・・・");
		String heard = null;
		// Keeps whichever of the three voices Play.saved() contains; if more than one is saved,
		// the last in HashMap order wins.
		for (String v : lines.keySet()) {
			heard = Play.saved().contains(v) ? v : heard;
		}
		assertTrue(heard != null);
		// Looks up the raw resource id by the voice's name, so the playing check follows whichever
		// voice was saved.
		int raw = Game.activity.getResources().getIdentifier(heard, "raw", Game.activity.getPackageName());
		String line = lines.get(heard);
		Game.until("her get voice", () -> Game.playing(raw), 6000);
		Game.until("her get line", () -> Game.text(R.id.g_message_view).equals(line) && Game.shown(R.id.g_message_base_view), 10000);
		Game.until("the banner to go", () -> !Game.shown(R.id.voice_get_base), 10000);
		Game.until("her next nap session", () -> Instances.g_inst_BubblePopViewController.get().g_bubble_mode > 0
				&& !Game.shown(R.id.g_message_base_view), 10000);
	}
}
