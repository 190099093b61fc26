/*
 * Opens the game screen, sends a back key down and up, lets the host run, then checks the activity
 * has not started finishing.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The back key is swallowed on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

	@Test
	public void backKeyIsSwallowed() {
		Game.open();
		// True means the game consumed the down event.
		assertTrue(Game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Gives any delayed finish time to happen before the check.
		Host.run(300);
		assertFalse(Game.activity.isFinishing());
	}
}
