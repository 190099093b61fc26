/*
 * Plays the question that comes when exp reaches its maximum, through its three answers. The third
 * button retakes level 1 with exp at zero. The second marks the trial and switches the voice keys
 * to table 2. The first advances to level 2 with the level-up card, the petal and new body art.
 * Each round pops a bubble, taps through the lines and picks an answer with the Play helpers.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exp-max script and its three outcomes. */
@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {

	@Before
	public void freshGame() {
		// Clears the static game instances before the game opens.
		Instances.s_instances = null;
	}

	@Test
	public void expMaxQuestionRetakesTriesOutAndAdvances() {
		// Exp of 68 against level 1's cap of 70.
		Play.save("g_game_lv", "1", "g_game_now_exp", "68", "g_did_level_1_event", "1");
		// Backdates the session so she sleeps at once and a bubble comes.
		Play.asleep();
		GameActivity game = Play.open().get();
		TextView exp = game.findViewById(R.id.g_now_exp);

		// × retakes level 1
		Play.popBubble(game);
		Play.lines(game, "目標まで勉強できたね！");
		// The third button showing means there are three answers.
		assertEquals(View.VISIBLE, game.findViewById(R.id.Button_selector_3).getVisibility());
		// Index 2 is the third button.
		Play.choose(game, 2);
		Play.lines(game, "そうだね、ふくしゅうしよう。");
		Play.asleep();
		Play.lines(game, "それじゃあ、続けよっか。");
		// A retake keeps level 1 and resets exp to 0 of 70.
		assertTrue(Host.runUntil(() -> exp.getText().toString().equals("   0 /   70"), 20000));
		assertEquals("1", MyUtil.get_kc_value("g_game_lv"));

		// △ marks the trial: voices of table 2 from then on
		game.findViewById(R.id.button_debug_a).performClick();
		Play.popBubble(game);
		Play.lines(game, "目標まで勉強できたね！");
		Play.choose(game, 1);
		Play.lines(game, "えへへ、もう少しだけね。");
		Play.asleep();
		Play.lines(game, "それじゃあ、続けよっか。");
		// A saved key ending in _1 means the voice was played from table 2.
		assertTrue(Host.runUntil(() -> MyUtil.g_is_exists_value("cv_h_01_001_1"), 20000));
		assertEquals("1", MyUtil.get_kc_value("otameshied_1"));
		assertEquals("1", MyUtil.get_kc_value("g_game_lv"));

		// ○ advances to level 2
		game.findViewById(R.id.button_debug_a).performClick();
		Play.popBubble(game);
		Play.lines(game, "また目標まで来たね。今度はどうする？");
		Play.choose(game, 0);
		Play.lines(game, "うん、次へ進もう！");
		// The age view can be null until the level-up card is added, so it is checked before it is
		// read.
		assertTrue(Host.runUntil(() -> game.findViewById(R.id.g_level_up_age) != null
				&& ((TextView) game.findViewById(R.id.g_level_up_age)).getText().toString().equals("13歳"), 20000));
		assertEquals("中学一年生", ((TextView) game.findViewById(R.id.g_level_up_role)).getText().toString());
		// The first child of the level-up base is taken as the petal.
		View petal = ((ViewGroup) game.findViewById(R.id.g_lv_up_base)).getChildAt(0);
		assertTrue(Host.runUntil(() -> petal.getAnimation() != null, 5000));
		Animation fall = petal.getAnimation();
		// A different Animation object shows that the fall gave way to drifting.
		assertTrue("the petal drifts on after its fall", Host.runUntil(() -> petal.getAnimation() != fall, 20000));
		Play.lines(game, "見て見て、中学の制服だよ！", "勉強もむずかしくなるけど、よろしくね。");
		// Level 2's cap is 100.
		assertTrue(Host.runUntil(() -> exp.getText().toString().equals("   0 /  100"), 20000));
		assertEquals("2", MyUtil.get_kc_value("g_game_lv"));
		assertEquals(R.drawable.g_chara_02_00_000,
				shadowOf(((ImageView) game.findViewById(R.id.image_body)).getDrawable()).getCreatedFromResId());

		// a script number with no row gives no lines
		assertTrue(MyUtil.pickup_one_script(29).get_dic("scripts_src").keyEnumerator().isEmpty());
	}
}
