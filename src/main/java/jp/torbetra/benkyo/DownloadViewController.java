/*
 * Runs a blocking download-and-unpack sequence for three audio archives on a worker thread while
 * driving a popup fragment on the UI thread. A caller sets g_activity and g_handeler, then calls
 * g_init_fragment, g_do_fragment and g_remove_fragment in that order from a background thread.
 * Each view update is posted to the handler, and the worker spins on the volatile g_sync_flag
 * until the posted runnable clears it. g_sync_notif_flag likewise holds the worker until the OK
 * button is pressed. Each unpacked archive is recorded by a marker .sc file in the audio
 * directory, and g_is_data_downloaded checks those markers.
 */
package jp.torbetra.benkyo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

@SuppressLint("DefaultLocale")
public class DownloadViewController {

	/**
	 * Must be set before any method that looks up views or builds a storage path.
	 */
	public Activity g_activity;
	public TextView g_download_prog;
	public TextView g_download_info;
	public ProgressBar g_progressBar;
	public Button g_ok_button;
	public Fragment g_fragment;
	/**
	 * Posted view updates run on this handler's looper, so it is expected to belong to the UI
	 * thread; the spin-waits below end only once it has run them.
	 */
	public Handler g_handeler;
	public boolean g_is_flash_end;
	public GestureDetector mGestureDetector;
	/**
	 * True only when all three marker files exist; markers are written after a successful unzip,
	 * so a downloaded archive alone does not count.
	 */
	public boolean g_is_data_downloaded() {
		if (g_check_download_file("snd_6_7.sc") &&
				g_check_download_file("snd_8_9.sc") &&
				g_check_download_file("snd_10_11.sc")) {
			return true;
		}
		return false;
	}
	/**
	 * Set true by g_do_fragment and cleared by the OK button's listener; volatile so the worker's
	 * polling loop sees the UI-thread write.
	 */
	public volatile boolean g_sync_notif_flag;
	/**
	 * Handshake for posted updates: set true before posting and cleared by the runnable once it
	 * has run; every helper shares it, so only one posted update can be awaited at a time.
	 */
	public volatile boolean g_sync_flag;
	public volatile boolean g_is_success = false;

	/**
	 * Must run on the UI thread after the fragment's view is attached, because findViewById finds
	 * these views only once the popup layout is inflated into the activity.
	 */
	public void g_init_fragment_inner() {
		RelativeLayout base_layout =
				(RelativeLayout)g_activity.findViewById(R.id.g_layout_download_root);
		g_progressBar =
				(ProgressBar)g_activity.findViewById(R.id.g_download_progressBar);
		g_download_prog =
				(TextView)g_activity.findViewById(R.id.g_download_prog);
		g_download_info =
				(TextView)g_activity.findViewById(R.id.g_download_info);
		g_ok_button =
				(Button)g_activity.findViewById(R.id.g_ok_button);
		// A tap releases the wait loop in g_do_fragment.
		g_ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				g_sync_notif_flag = false;
			}
		});
		base_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Creates an anonymous fragment that inflates the download popup and adds it to
	 * entrance_layout, taking a different route depending on the calling thread.
	 */
	public void g_init_fragment() {
		g_fragment = new Fragment() {
			@Override
			public View onCreateView(
					final LayoutInflater inflater,
					final ViewGroup container,
					final Bundle savedInstanceState) {
				return inflater.inflate(
						R.layout.popup_layout_download,
						container,
						false);
			}
		};
		g_fragment.setArguments(new Bundle());
		final Fragment fragment = g_fragment;
		final FragmentManager manager = g_activity.getFragmentManager();
		// Off the main thread, the commit is posted and the worker polls until the popup root can
		// be found; on the main thread, the transaction is executed at once so the views exist
		// immediately.
		if(Thread.currentThread().equals(g_activity.getMainLooper().getThread())
			== false) {
			Runnable create_f = new Runnable() {
				@Override
				public void run() {
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.add(R.id.entrance_layout, fragment, "fragment");
					transaction.commit();
				}
			};
			g_handeler.post(create_f);
			// wait until the fragment's view has been attached on the UI thread
			RelativeLayout base_layout = (RelativeLayout)g_activity
					.findViewById(R.id.g_layout_download_root);
			// The root becoming findable shows that the posted commit has run and the view is
			// attached.
			while (base_layout == null) {
				MyUtil.g_wait(0.01);
				base_layout = (RelativeLayout)g_activity
						.findViewById(R.id.g_layout_download_root);
			}
			Runnable init_call = new Runnable() {
				@Override
				public void run() {
					g_init_fragment_inner();
				}
			};
			// Setup is posted, not awaited, but later helpers post to the same handler, so their
			// runnables run after it and see the assigned view fields.
			g_handeler.post(init_call);
		} else {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.entrance_layout, fragment, "fragment");
			transaction.commit();
			// Forces the commit to happen now, so the lookups in g_init_fragment_inner find the
			// inflated views.
			manager.executePendingTransactions();
			RelativeLayout base_layout =
					(RelativeLayout)g_activity
					.findViewById(R.id.g_layout_download_root);
			g_init_fragment_inner();
		}
	}

	/**
	 * The result of the sequence is not used here; success is judged later from the marker files.
	 * Either way, the call blocks until the user taps OK.
	 */
	public void g_do_fragment() {
		g_do_fragment_core();
		// The flag is raised before the button is made visible, so a tap can only clear it after
		// it has been set.
		g_sync_notif_flag = true;
		Runnable ok_button_appear = new Runnable() {
			@Override
			public void run() {
				g_ok_button.setVisibility(View.VISIBLE);
			}
		};
		g_handeler.post(ok_button_appear);
		// block until the user presses the OK button
		while (g_sync_notif_flag == true) {
			MyUtil.g_wait(0.1);
		}
	}

	/**
	 * Downloads three archives, then unzips each one, stopping at the first failure with an error
	 * message. It returns true only if all six steps succeed. The counter shows step n of 6: steps
	 * 1 to 3 are downloads and 4 to 6 are unzips.
	 */
	public boolean g_do_fragment_core() {
		boolean ret = false;
		String url = g_make_dl_url();
		g_set_info("ファイルをDLします。約50MBの容量を使用します。");
		g_show_progress(View.VISIBLE);
		g_show_info(
				String.format(
						"%d / %d",
						1,
						6));
		// On an I/O error, g_download_data has already deleted the partial file.
		if (g_download_data(
				"snd_6_7.zip",
				url + "snd_6_7.zip") == false) {
			g_error_end__fail_dl();
			return ret;
		}
		g_show_info(
				String.format(
						"%d / %d",
						2,
						6));
		if (g_download_data(
				"snd_8_9.zip",
				url + "snd_8_9.zip") == false) {
			g_error_end__fail_dl();
			return ret;
		}
		g_show_info(
				String.format(
						"%d / %d",
						3,
						6));
		if (g_download_data(
				"snd_10_11.zip",
				url + "snd_10_11.zip") == false) {
			g_error_end__fail_dl();
			return ret;
		}
		g_set_info("ファイルを解凍します。");
		g_show_info(
				String.format(
						"%d / %d",
						4,
						6));
		// On failure the archive is deleted so that the next attempt downloads it again, because
		// g_download_data skips files that already exist.
		if (g_unzip_data("snd_6_7.zip") == false) {
			g_remove_file("snd_6_7.zip");
			g_error_end__fail_unzip();
			return ret;
		}
		// The marker is written only after a successful unzip; g_is_data_downloaded relies on it.
		if (g_sign_success_flag("snd_6_7.sc") == false) {
			g_remove_file("snd_6_7.zip");
			g_error_end__fail_unzip();
			return ret;
		}
		g_show_info(
				String.format(
						"%d / %d",
						5,
						6));
		if (g_unzip_data("snd_8_9.zip") == false) {
			g_remove_file("snd_8_9.zip");
			g_error_end__fail_unzip();
			return ret;
		}
		if (g_sign_success_flag("snd_8_9.sc") == false) {
			g_remove_file("snd_8_9.zip");
			g_error_end__fail_unzip();
			return ret;
		}
		g_show_info(
				String.format(
						"%d / %d",
						6,
						6));
		if (g_unzip_data("snd_10_11.zip") == false) {
			g_remove_file("snd_10_11.zip");
			g_error_end__fail_unzip();
			return ret;
		}
		if (g_sign_success_flag("snd_10_11.sc") == false) {
			g_remove_file("snd_10_11.zip");
			g_error_end__fail_unzip();
			return ret;
		}
		g_show_progress(View.INVISIBLE);
		g_set_info("セットアップが完了しました！");
		return true;
	}

	/**
	 * Blocks until the UI thread has applied the text, so messages appear in call order before the
	 * next long step. It must not be called on the UI thread, where the posted runnable could
	 * never run while this loop spins.
	 */
	private void g_set_info(final String str) {
		g_sync_flag = true;
		Runnable view_set = new Runnable() {
			@Override
			public void run() {
				g_download_info.setText(str);
				g_sync_flag = false;
			}
		};
		g_handeler.post(view_set);
		while (g_sync_flag == true) {
			MyUtil.g_wait(0.01);
		}
	}

	/**
	 * Uses the same post-and-wait handshake as g_set_info, applied to the progress bar's
	 * visibility.
	 */
	private void g_show_progress(final int visible) {
		g_sync_flag = true;
		Runnable view_set = new Runnable() {
			@Override
			public void run() {
				g_progressBar.setVisibility(visible);
				g_sync_flag = false;
			}
		};
		g_handeler.post(view_set);
		while (g_sync_flag == true) {
			MyUtil.g_wait(0.01);
		}
	}

	/**
	 * Hides the progress bar, then posts the unzip-failure message and returns without waiting for
	 * g_sync_flag to clear.
	 */
	private void g_error_end__fail_unzip() {
		g_show_progress(View.INVISIBLE);
		g_sync_flag = true;
		Runnable view_set = new Runnable() {
			@Override
			public void run() {
				g_download_info.setText(
						"ファイルの解凍に失敗しました。通信環境やストレージの空き容量をご確認ください。");
				g_sync_flag = false;
			}
		};
		g_handeler.post(view_set);
	}

	/**
	 * Download-failure counterpart of g_error_end__fail_unzip, with its own message.
	 */
	private void g_error_end__fail_dl() {
		g_show_progress(View.INVISIBLE);
		g_sync_flag = true;
		Runnable view_set = new Runnable() {
			@Override
			public void run() {
				g_download_info.setText(
						"コンテンツのDLに失敗しました。通信環境やストレージの空き容量をご確認ください。");
				g_sync_flag = false;
			}
		};
		g_handeler.post(view_set);
	}

	/**
	 * Extracts audio/<save_fname> into the audio directory itself, beside the archive and the
	 * markers, and returns whatever MyUtil.g_unzip_file reports.
	 */
	private boolean g_unzip_data(
			final String save_fname) {
		String strage_dir = g_strage_dir(g_activity);
		return MyUtil.g_unzip_file(
				strage_dir + "/audio/" + save_fname,
				strage_dir + "/" + "audio");
	}

	/**
	 * Deletes audio/<save_fname> if it is present; the result of delete is not checked.
	 */
	private void g_remove_file(
			final String save_fname) {
		String strage_dir =
				g_strage_dir(g_activity);
		File out_file =
				new File(strage_dir + "/audio/" + save_fname);
		if (out_file.exists()) {
			out_file.delete();
		}
	}

	/**
	 * Uses the same handshake for the step counter text.
	 */
	private void g_show_info(final String str) {
		g_sync_flag = true;
		Runnable view_set = new Runnable() {
			@Override
			public void run() {
				g_download_prog.setText(str);
				g_sync_flag = false;
			}
		};
		g_handeler.post(view_set);
		while (g_sync_flag == true) {
			MyUtil.g_wait(0.01);
		}
	}

	/**
	 * Picks one of four hosts uniformly at random on each call; for example, nextInt returning 2
	 * selects the third. The base URL ends in a slash, so callers append only the archive name.
	 */
	private String g_make_dl_url() {
		String[] servers = {
				"dl1.download-server.example/",
				"dl2.download-server.example/",
				"dl3.download-server.example/",
				"dl4.download-server.example/" };
		int idx =
				(new Random()).nextInt(servers.length);
		return
				"https://" + servers[idx] + "public_benkyo_info/v1/";
	}

	/**
	 * On a worker thread, the removal is posted and the call waits until the runnable has issued
	 * the commit.
	 */
	public void g_remove_fragment() {
		final FragmentManager manager = g_activity.getFragmentManager();
		final Fragment fragment = g_fragment;
		if (Thread.currentThread().equals(g_activity.getMainLooper().getThread())) {
			final FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
		} else {
			g_sync_flag = true;
			Runnable remove_f = new Runnable() {
				@Override
				public void run() {
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.remove(fragment);
					transaction.commit();
					g_sync_flag = false;
				}
			};
			g_handeler.post(remove_f);
			while (g_sync_flag == true) {
				MyUtil.g_wait(0.01);
			}
		}
	}

	/**
	 * Creates or overwrites the marker with a single byte and returns false if the file cannot be
	 * opened or written.
	 */
	public boolean g_sign_success_flag(
			final String save_fname) {
		String strage_dir =
				g_strage_dir(g_activity);
		File out_file =
				new File(strage_dir + "/audio/" + save_fname);
		boolean status;
		try (FileOutputStream fos =
					new FileOutputStream(out_file)) {
			fos.write(1);
			status = true;
		} catch (FileNotFoundException e2) {
			status = false;
		} catch (IOException e1) {
			status = false;
		}
		return status;
	}

	/**
	 * Checks only that the file exists; its content is not inspected.
	 */
	public boolean g_check_download_file(
			final String save_fname) {
		String strage_dir =
				g_strage_dir(g_activity);
		File out_file =
				new File(strage_dir + "/audio/" + save_fname);
		return
				out_file.exists();
	}

	/**
	 * Streams the URL's content into audio/<save_fname> in 1024-byte chunks, creating the audio
	 * directory first. An existing file counts as already downloaded and returns true without any
	 * network call. On an IOException, both streams are closed, the partial file is deleted and
	 * false is returned.
	 */
	public boolean g_download_data(
			final String save_fname,
			final String full_url_path) {
		InputStream inf = null;
		FileOutputStream fos = null;
		File out_file = null;
		boolean succeeded = true;
		try {
			String strage_dir =
					g_strage_dir(g_activity);
			File save_dir =
					new File(
							strage_dir + "/" + "audio");
			if (save_dir.exists() == false) {
				save_dir.mkdir();
			}
			out_file =
					new File(strage_dir + "/" + "audio" + "/" + save_fname);
			// Skipping existing files lets a retry resume after a failed unzip has removed only
			// the bad archive.
			if (out_file.exists()) {
			} else {
				fos = new FileOutputStream(out_file);
				URL url_t = new URL(full_url_path);
				Object content = url_t.getContent();
				if (content instanceof InputStream) {
					inf = (InputStream) content;
					byte[] buf = new byte[1024];
					int len = 0;
					while ((len = inf.read(buf, 0, 1024)) > 0) {
						fos.write(buf, 0, len);
					}
				}
				// Nulling each stream after closing it keeps the catch block from closing it a
				// second time.
				if (fos != null) {
					fos.close();
					fos = null;
				}
				if (inf != null) {
					inf.close();
					inf = null;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (IOException e) {
			try {
				if (fos != null) fos.close();
				if (inf != null) inf.close();
			} catch (IOException e2) {
			}
			if (out_file != null) {
				out_file.delete();
				succeeded = false;
			}
		}
		return succeeded;
	}

	/**
	 * Returns the path of the app-specific external files directory, under which the audio
	 * directory is created.
	 */
	public static String g_strage_dir(
			Activity activity) {
		File ext_dir =
				activity.getExternalFilesDir(null);
		return ext_dir.getPath();
	}
}
