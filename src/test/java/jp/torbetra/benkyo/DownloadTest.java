/*
 * Runs EntranceActivity's Start button against a local DownloadServer that serves pack zips from a
 * folder, checking progress text, unpacked files, each pack's .sc file, request counts and which
 * activity opens. The first test serves all three packs; the second leaves one out and checks the
 * failure text, that nothing of that pack is kept and that OK opens no game.
 */
package jp.torbetra.benkyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Start button downloads the voice packs from the stand-in server, then opens the game. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Started in each test and stopped after it, so every test gets its own server.
	 */
	private DownloadServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	static String text(EntranceActivity entrance, int id) {
		TextView view = entrance.findViewById(id);
		// Empty when the view is gone, as after the download layout is removed.
		return view == null ? "" : view.getText().toString();
	}

	static boolean okShown(EntranceActivity entrance) {
		View ok = entrance.findViewById(R.id.g_ok_button);
		// OK appears once the download ends, whether it succeeded or failed.
		return ok != null && ok.getVisibility() == View.VISIBLE;
	}

	@Test
	public void firstStartDownloadsUnzipsAndSignsPacksThenOkOpensGameAndLaterStartsOpenItAtOnce() throws Exception {
		server = DownloadServer.start(DownloadServer.FOLDER);
		EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
		entrance.findViewById(R.id.button_start).performClick();
		// Allows up to 60 s for all three packs to download and unpack.
		assertTrue(Host.runUntil(() -> okShown(entrance), 60000));
		assertEquals("6 / 6", text(entrance, R.id.g_download_prog));
		assertEquals("セットアップが完了しました！", text(entrance, R.id.g_download_info));
		File audio = new File(entrance.getExternalFilesDir(null), "audio");
		assertTrue(new File(audio, "cv_h_06_001_0.ogg").isFile());
		// Each pack leaves a .sc file beside the unpacked audio.
		for (String pack : new String[] { "snd_6_7", "snd_8_9", "snd_10_11" }) {
			assertTrue(pack, new File(audio, pack + ".sc").isFile());
		}
		assertEquals(3, server.requests.size());
		// Nothing opens until OK is pressed.
		assertNull(shadowOf(entrance).peekNextStartedActivity());

		entrance.findViewById(R.id.g_ok_button).performClick();
		assertTrue(Host.runUntil(() -> shadowOf(entrance).peekNextStartedActivity() != null, 30000));
		Intent game = shadowOf(entrance).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertNull(entrance.findViewById(R.id.g_layout_download_root));

		// With the packs present, Start opens the game at once and the server sees no new request.
		entrance.findViewById(R.id.button_start).performClick();
		game = shadowOf(entrance).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(3, server.requests.size());
	}

	@Test
	public void missingPackSaysDownloadFailedAndOpensNothing() throws Exception {
		// Copies two of the three packs, leaving snd_8_9 out so its request fails.
		Path folder = Files.createTempDirectory("dl").resolve("public_benkyo_info/v1");
		Files.createDirectories(folder);
		for (String pack : new String[] { "snd_6_7.zip", "snd_10_11.zip" }) {
			Files.copy(DownloadServer.FOLDER.resolve("public_benkyo_info/v1/" + pack), folder.resolve(pack),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// The root sits two levels above the pack folder, so served paths match those of the full
		// folder.
		server = DownloadServer.start(folder.getParent().getParent());
		EntranceActivity entrance = Robolectric.buildActivity(EntranceActivity.class).setup().get();
		entrance.findViewById(R.id.button_start).performClick();
		assertTrue(Host.runUntil(() -> okShown(entrance), 60000));
		Host.run(200);
		assertTrue(text(entrance, R.id.g_download_info).startsWith("コンテンツのDLに失敗しました。"));
		File audio = new File(entrance.getExternalFilesDir(null), "audio");
		// Neither the .sc file nor the zip of the failed pack remains.
		assertFalse(new File(audio, "snd_8_9.sc").exists());
		assertFalse(new File(audio, "snd_8_9.zip").exists());

		// OK after a failure removes the download layout but starts no activity.
		entrance.findViewById(R.id.g_ok_button).performClick();
		Host.run(1000);
		assertNull(entrance.findViewById(R.id.g_layout_download_root));
		assertNull(shadowOf(entrance).getNextStartedActivity());
	}
}
