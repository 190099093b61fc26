/*
 * Shows one of two fragment layouts, chosen by g_is_comp_voice, slides one image across it, then
 * removes the fragment. g_init_fragment picks the layout, commits it through the handler, and
 * polls until voice_get_base is found. g_do_fragment then starts a two-second slide of image_g_get
 * and returns. The fragment is removed from the animation's end callback, so g_init_fragment must
 * run before g_do_fragment, whose view lookup depends on the added layout.
 */
package jp.torbetra.benkyo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class VoiceGetViewController extends UIViewController {

	//コンプリート画面を表示するかどうか
	public boolean g_is_comp_voice;
	public void g_init_fragment_inner() {

	}

	public Fragment g_fragment;
	/**
	 * Set g_is_comp_voice before calling, since it decides which layout is inflated. Blocks the
	 * caller, polling every 10 ms, until voice_get_base can be found.
	 */
	public void g_init_fragment() {
		//画面を用意
		if (g_is_comp_voice) {
			g_fragment = new Fragment() {
				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
					return inflater.inflate(R.layout.fragment_voice_comp, container, false);
				}
			};
		} else {
			g_fragment = new Fragment() {
				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
					return inflater.inflate(R.layout.fragment_voice_get, container, false);
				}
			};
		}
		g_fragment.setArguments(new Bundle());
		final FragmentManager manager = MyUtil.g_get_Activity().getFragmentManager();
		// 追加処理
		final Fragment fragment = g_fragment;

		MyUtil.g_get_handler().post(new Runnable() {
			@Override
			public void run() {
				// トランザクションを開始する
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.add(R.id.root_layout, fragment, "fragment");
				transaction.commit();
			}
		});

		//アクティビティに、ViewControllerからリソースを取得
		RelativeLayout layout =
				(RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.voice_get_base);
		while (layout == null)
		{
			MyUtil.g_wait(0.01);
			layout = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.voice_get_base);
		}

		g_init_fragment_inner();
	}



	public volatile boolean g_sync_flag;

	public void g_do_fragment() {
		final ImageView image_g_center = (ImageView) MyUtil.g_get_Activity().findViewById(R.id.image_g_get);
		// Slides horizontally from +410 to -820 pixels relative to the view's own position, a
		// travel of 1230, with no vertical move.
		final TranslateAnimation trans = new TranslateAnimation(
				Animation.ABSOLUTE,410,
				Animation.ABSOLUTE,-820,
				Animation.ABSOLUTE,0,
				Animation.ABSOLUTE,0
		);
		trans.setDuration(2000);
		// With AnimationSet(false) the translation keeps its own interpolator; fill-after holds
		// the image at the end offset until the fragment is removed.
		final AnimationSet set = new AnimationSet(false);
		set.addAnimation(trans);
		set.setFillEnabled(true);
		set.setFillAfter(true);

		final VoiceGetViewController controller = this;
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The image becomes visible only when the slide begins.
				image_g_center.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is driven by the animation's end, so the fragment stays up for about two
				// seconds after g_do_fragment returns.
				controller.g_remove_fragment_true();
			}
		});
		// startAnimation is posted to the handler; the caller then waits 0.1 s and returns without
		// waiting for the animation to finish.
		MyUtil.g_get_handler().post(new Runnable(){
			@Override
			public void run(){
				image_g_center.startAnimation(set);
			}
		});
		MyUtil.g_wait(0.1);
	}

	public void g_remove_fragment(){ }

	/**
	 * Called from onAnimationEnd, which runs on the UI thread, so the removal is committed
	 * directly without posting to the handler.
	 */
	public void g_remove_fragment_true(){
		//Fragment削除
		FragmentManager manager = MyUtil.g_get_Activity().getFragmentManager();
		// 削除処理
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.remove(g_fragment);
		transaction.commit();
	}

	public void viewDidLoad(){
	}
}
