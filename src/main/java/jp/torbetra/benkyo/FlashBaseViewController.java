/*
 * Runs a start or end "flash" screen as a fragment over the game layout, called from a worker
 * thread that posts UI work to MyUtil's handler and then waits on g_sync_flag until that work
 * clears it. g_init_fragment picks the layout from g_is_flash_end, adds the fragment, polls until
 * the flash_base view exists, runs the g_init_fragment_inner hook and then waits for one posted
 * round trip. g_do_fragment plays a sound and runs three animation stages, each ended by a
 * listener clearing g_sync_flag. g_remove_fragment removes the fragment the same way. Calling any
 * of these on the handler's own thread would block the runnables that clear the flag, so the loop
 * would never end.
 */
package jp.torbetra.benkyo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FlashBaseViewController extends UIViewController{

	// フラグメント
	public Fragment 	g_fragment;
	
	// フラッシュが終わったかどうか
	public boolean 		g_is_flash_end;

	// UIスレッドとの同期フラグ
	public volatile boolean g_sync_flag;
	
	/**
	 * Does nothing here; the flash builds its views in g_init_fragment instead.
	 */
	public void viewDidLoad(){}
	
	public void g_init_fragment(){
		
		// フラッシュが終わったかどうかで切り替え
		if(g_is_flash_end){
			
			// 終了フラグの場合
			g_fragment = new Fragment(){
				public View onCreateView(LayoutInflater inflater, ViewGroup f_container,Bundle savedInstanceState) {
					return inflater.inflate(R.layout.fragment_flash_end, f_container, false);
				}
			};
		}else{
			
			// 開始フラグの場合
			g_fragment = new Fragment(){
				public View onCreateView(LayoutInflater inflater, ViewGroup f_container,Bundle savedInstanceState) {
					return inflater.inflate(R.layout.fragment_flash_start, f_container, false);
				}
			};
		}
		
		// 引数作成
		Bundle args = new Bundle();
		g_fragment.setArguments(args);
		
		// Copied into finals so the anonymous Runnable below can capture them.
		final Fragment 		fragment = 	g_fragment;
		final FragmentManager manager = 	MyUtil.g_get_Activity().getFragmentManager();
		
		// The transaction is committed on the handler's thread and applied later, so flash_base
		// does not exist yet when this returns; hence the polling loop.
		MyUtil.g_get_handler().post(new Runnable(){
			public void run() {
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.add(R.id.root_layout, fragment, "fragment");
				transaction.commit();
			}
		});
		
		// Viewが貼られるまで待つ
		RelativeLayout flash_base =
				(RelativeLayout)MyUtil.g_get_Activity().findViewById(R.id.flash_base);
		
		// Polls until the fragment's view is attached; if the chosen layout has no flash_base view
		// this loop never exits.
		while(true){
			if(flash_base != null) break;
			MyUtil.g_wait(0.01);
			flash_base =
					(RelativeLayout)MyUtil.g_get_Activity().findViewById(R.id.flash_base);
		}
		
		// Subclass hook, run only once the fragment's views can be found.
		g_init_fragment_inner();
		
		// The flag is set before posting, so a fast runnable cannot clear it early. The handler
		// runs posts in order, so once this one has run, any UI work queued before it has also
		// run.
		g_sync_flag = true;
		final FlashBaseViewController controller = this;
		MyUtil.g_get_handler().post(new Runnable(){
			public void run() {
				controller.g_sync_flag = false;
			}
		});
		while(g_sync_flag)MyUtil.g_wait(0.01);
	}
	
	/**
	 * Empty hook for subclasses, called once flash_base exists.
	 */
	public void g_init_fragment_inner(){}

	public void g_do_fragment_test(){}
	
	/**
	 * Plays the sound effect, then blocks through three stages: side and centre images slide in,
	 * the centre dims from 1.0 to 0.9, then it grows to 1.5x while fading to 0. It waits for each
	 * stage's end listener before building the next.
	 */
	public void g_do_fragment(){
		
		// 効果音設定
		Instances.g_change_voice_mode__SE_1();
		Instances.g_load_voice("se_maoudamashii_magical13");
		Instances.g_play_voice();
		
		g_sync_flag = true;
		// インスタンス
		final ImageView image_g_center =
				(ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_g_center);
		final ImageView image_g_left =
				(ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_g_left);
		final ImageView image_g_right =
				(ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_g_right);

		// 移動アニメーション作成
		TranslateAnimation transL = new TranslateAnimation(-360.0f,0.0f,0.0f,0.0f);
		// Offsets are in pixels. Left and centre start 360 px to the left and right starts 360 px
		// to the right; all three end at their laid-out position.
		TranslateAnimation transR = new TranslateAnimation(360.0f,0.0f,0.0f,0.0f);
		TranslateAnimation transC = new TranslateAnimation(-360.0f,0.0f,0.0f,0.0f);

		// 移動アニメーションのDuration設定
		transL.setDuration(1000);
		transR.setDuration(1000);
		transC.setDuration(1000);

		// セットを作成
		final AnimationSet setA = new AnimationSet(false);
		final AnimationSet setB = new AnimationSet(false);
		final AnimationSet setC = new AnimationSet(false);

		// セットに移動アニメを追加
		setA.addAnimation(transL);
		setB.addAnimation(transR);
		setC.addAnimation(transC);

		// セットのアニメーション消去
		setA.setFillEnabled(false);
		// With fill off, the side images return to their resting state, and their end listeners
		// then hide them.
		setA.setFillAfter(false);
		setB.setFillEnabled(false);
		setB.setFillAfter(false);

		// 中央のアニメーションに場合は消去させない
		setC.setFillEnabled(true);
		// The centre image keeps its end state so it stays in place for the next stages.
		setC.setFillAfter(true);

		// リスナー設定
		final FlashBaseViewController controller = this;
		setA.setAnimationListener(new Animation.AnimationListener(){

			public void onAnimationStart(Animation animation) {
				image_g_left.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {				}
			public void onAnimationEnd(Animation animation) {
				// アニメーション終了時にVisibleFalseに
				image_g_left.setVisibility(View.INVISIBLE);
				// Only the left set clears the flag. All three last 1000 ms, so its end stands in
				// for the whole stage.
				controller.g_sync_flag = false;
			}
		});
		
		setB.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
				// アニメーション開始時にVisibleTrueに
				image_g_right.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {				}
			public void onAnimationEnd(Animation animation) {
				// アニメーション終了時にVisibleFalseに
				image_g_right.setVisibility(View.INVISIBLE);
			}
		});
	
		setC.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// アニメーション終了時にVisibleTrueに（透明度1.0f）
				image_g_center.setAlpha(1.0f);
			}
		});
		
		// アニメーション開始
		MyUtil.g_get_handler().post(new Runnable(){
			public void run() {
				// 群を移動させる
				image_g_left.startAnimation(setA);
				image_g_right.startAnimation(setB);
				image_g_center.startAnimation(setC);
			}
		});
		
		// アニメーション終了待ち
		while(g_sync_flag)MyUtil.g_wait(0.1);

		// アニメーション作成（フェードアウト）
		AlphaAnimation alpha = new AlphaAnimation(1.0f,0.9f);
		alpha.setDuration(1000);
		final AnimationSet set = new AnimationSet(false);
		set.addAnimation(alpha);
		set.setFillEnabled(true);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				controller.g_sync_flag = false;
			}
		});

		// 同期フラグ設定
		g_sync_flag = true;

		MyUtil.g_get_handler().post(new Runnable(){
			public void run() {
				image_g_center.startAnimation(set);
			}
		});
		
		// アニメーション終了待ち
		while(g_sync_flag)MyUtil.g_wait(0.01);
		
		//ロゴ系をぶっとばし
		// アニメーション作成（フェードアウト）
		AlphaAnimation alpha1 = new AlphaAnimation(0.9f,0.0f);
		alpha1.setDuration(1000);
		// getWidth returns an int, so halving truncates before widening: a width of 301 gives a
		// pivot of 150.0.
		float f_pivot_x = image_g_center.getWidth()/2;
		float f_pivot_y = image_g_center.getHeight()/2;
		// Scales from 1 to 1.5 about the image's centre in parallel with alpha1, so the logo
		// swells as it vanishes. Fill-after keeps it invisible.
		ScaleAnimation scale = new ScaleAnimation(1, 1.5f,1,1.5f,f_pivot_x,f_pivot_y);
		scale.setDuration(1000);

		final AnimationSet set1 = new AnimationSet(false);
		set1.addAnimation(alpha1);
		set1.addAnimation(scale);
		set1.setFillEnabled(true);
		set1.setFillAfter(true);

		// リスナー設定
		set1.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {				}
			public void onAnimationRepeat(Animation animation) {			}
			public void onAnimationEnd(Animation animation) {
				controller.g_sync_flag = false;
			}
		});
				
		// 同期フラグ設定
		g_sync_flag = true;
		
		MyUtil.g_get_handler().post(new Runnable(){
			public void run() {
				image_g_center.startAnimation(set1);
			}
		});
		// アニメーション終了待ち
		while(g_sync_flag)MyUtil.g_wait(0.01);
	}
	
	/**
	 * Posts the removal and waits until the commit call has run on the handler's thread. The
	 * removal itself is applied by the FragmentManager afterwards.
	 */
	public void g_remove_fragment(){
		
		final FragmentManager manager = MyUtil.g_get_Activity().getFragmentManager();
		final Fragment fragment = g_fragment;
		g_sync_flag = true;
		final FlashBaseViewController controller = this;
		MyUtil.g_get_handler().post(new Runnable(){
			public void run() {
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.remove(fragment);
				transaction.commit();
				controller.g_sync_flag = false;
			}
		});
		
		while(g_sync_flag)MyUtil.g_wait(0.01);
	}
}
