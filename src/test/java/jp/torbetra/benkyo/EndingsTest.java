/*
 * Plays three endings in one test, each from saved progress, a fallen-asleep state, a bubble
 * burst, spoken lines and choices, then checks the staff roll, the branch taken and the saved
 * level.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reset-game staff roll, the branch to 9_2 in the next game, and the true end. */
@RunWith(RobolectricTestRunner.class)
public class EndingsTest {

	@Before
	public void freshGame() {
		// Clears the shared singleton so the test starts from a new game state.
		Instances.s_instances = null;
	}

	/**
	 * Waits for the staff roll, then for the activity to finish, and checks the saved level was
	 * reset to 0.
	 */
	private static void closesToNewGame(GameActivity game) {
		assertTrue(Host.runUntil(() -> game.findViewById(R.id.staff_role_base) != null, 20000));
		assertTrue(Host.runUntil(game::isFinishing, 60000));
		assertEquals("0", Play.saved().getString("g_game_lv", null));
	}

	@Test
	public void resetGameStaffRollThenBranchTo9_2ThenTrueEnd() {
		// 10_2: ○ passes a reset-game line, then the staff roll closes the game
		Play.save("g_game_lv", "10_2", "g_game_now_exp", "438", "g_did_level_1_event", "1", "otameshied_8", "1");
		Play.asleep();
		GameActivity game = Play.open().get();
		Play.popBubble(game);
		Play.lines(game, "研究、ひと区切りついたよ。");
		Play.choose(game, 0);
		Play.lines(game, "もう一度、最初から歩いてみよう。");
		closesToNewGame(game);
		assertEquals("0", Play.saved().getString("otameshied_8", null));

		// the next game's level-up is not a reset again: 8 branches to 9_2
		Play.save("g_game_lv", "8", "g_game_now_exp", "378", "g_did_level_1_event", "1");
		Play.asleep();
		GameActivity next = Play.open().get();
		Play.popBubble(next);
		Play.lines(next, "受験、やりきったよ・・・！");
		Play.choose(next, 0);
		Play.lines(next, "ありがとう！それで、進路なんだけど・・・");
		Play.choose(next, 1);
		Play.lines(next, "海外で、いろんなことを学んでくるね。");
		// The level-up shows the new role text before the first lines of 9_2.
		assertTrue(Host.runUntil(() -> next.findViewById(R.id.g_level_up_role) != null
				&& ((TextView) next.findViewById(R.id.g_level_up_role)).getText().toString().equals("留学生"), 20000));
		Play.lines(next, "留学先に着いたよ！");
		Play.asleep();
		Play.lines(next, "言葉はまだ少し不安だけど、がんばる。");
		TextView exp = next.findViewById(R.id.g_now_exp);
		// After the level-up exp restarts at 0 of 400, and the saved level reads 9_2.
		assertTrue(Host.runUntil(() -> exp.getText().toString().equals("   0 /  400"), 20000));
		assertEquals("9_2", MyUtil.get_kc_value("g_game_lv"));

		// true end at 11: the last background, then the staff roll
		Play.save("g_game_lv", "11", "g_game_now_exp", "198", "g_game_next_exp", "200");
		Play.popBubble(next);
		Play.lines(next, "今日の授業、みんなが笑ってくれたよ。", "ここまで来られたのは、きみのおかげ。");
		Play.choose(next, 0);
		Play.lines(next, "・・・うん。ずっと、いっしょだよ。", "ありがとう。大好きだよ。");
		// The last background must show while the staff roll has not yet appeared.
		assertTrue(Host.runUntil(() -> next.findViewById(R.id.image_game_bk_last).getVisibility() == View.VISIBLE, 20000));
		assertNull(next.findViewById(R.id.staff_role_base));
		closesToNewGame(next);
	}
}
