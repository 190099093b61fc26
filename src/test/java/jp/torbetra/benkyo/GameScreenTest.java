/*
 * Opens a brand-new game and checks the first screen: the level is raised from 0 to 1, and the
 * level 1 body, eye, title, heart gauge and exp text appear.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game screen opens. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	@Before
	public void freshGame() {
		// Drops the static game instances so the activity starts from scratch.
		Instances.s_instances = null;
	}

	/**
	 * Assumes that the view has a drawable.
	 */
	static int resourceOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void newGameOpensAtLevelOneWithItsCharacterAndExp() {
		Play.save("g_game_lv", "0");
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		controller.windowFocusChanged(true);
		GameActivity game = controller.get();
		Host.run(500);
		// Saved as "0" before opening, so the game itself wrote "1".
		assertEquals("1", MyUtil.get_kc_value("g_game_lv"));
		assertEquals(R.drawable.g_chara_01_00_000, resourceOf((ImageView) game.findViewById(R.id.image_body)));
		assertEquals(R.drawable.g_chara_01_01_000, resourceOf((ImageView) game.findViewById(R.id.image_eye)));
		assertEquals(R.drawable.g_status_lv1, resourceOf((ImageView) game.findViewById(R.id.g_lv_title)));
		assertTrue(((ImageView) game.findViewById(R.id.image_heart_gauge)).getDrawable() != null);
		// Both numbers are padded to four characters: 0 of 70 reads "   0 /   70".
		assertEquals("   0 /   70", ((TextView) game.findViewById(R.id.g_now_exp)).getText().toString());
	}
}
