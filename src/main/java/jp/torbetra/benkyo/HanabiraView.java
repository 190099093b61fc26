/*
 * Shows one falling petal: an ImageView that loops a twelve-frame AnimationDrawable while chaining
 * TranslateAnimations. Each constructor calls g_init. g_init takes the frame array cached on the
 * Instances singleton, loading it on first use, and builds the frame loop. It then posts a task to
 * MyUtil's handler that starts the loop and the first motion leg. g_anime_progresser is a small
 * state machine over g_fs. State 0 plays five staggered diagonal legs, then states 16 and 17
 * alternate left-down and right-down legs. Each leg's end listener sets the next state and calls
 * back in.
 */
package jp.torbetra.benkyo;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class HanabiraView extends ImageView {

	public Drawable[] g_frames;
	public String g_anime_pattern;

	public HanabiraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		g_init();
	}

	public HanabiraView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		g_init();
	}
	
	public HanabiraView(Context context) {
		super(context);
		g_init();
	}
	
	/** Drawable[] g_framesをセットアップする */
	private void g_setup_frames() {
		// The cache on Instances is filled only while it is null, so the twelve drawables are
		// loaded once and every later petal reuses the same Drawable objects through g_frames.
		if(Instances.g_inst().g_hanabira_images == null) {
			Context con = MyUtil.g_get_context();
			Drawable g_effects_00 = con.getResources().getDrawable(R.drawable.g_effects_00);
			Drawable g_effects_01 = con.getResources().getDrawable(R.drawable.g_effects_01);
			Drawable g_effects_02 = con.getResources().getDrawable(R.drawable.g_effects_02);
			Drawable g_effects_03 = con.getResources().getDrawable(R.drawable.g_effects_03);
			Drawable g_effects_04 = con.getResources().getDrawable(R.drawable.g_effects_04);
			Drawable g_effects_05 = con.getResources().getDrawable(R.drawable.g_effects_05);
			Drawable g_effects_06 = con.getResources().getDrawable(R.drawable.g_effects_06);
			Drawable g_effects_07 = con.getResources().getDrawable(R.drawable.g_effects_07);
			Drawable g_effects_08 = con.getResources().getDrawable(R.drawable.g_effects_08);
			Drawable g_effects_09 = con.getResources().getDrawable(R.drawable.g_effects_09);
			Drawable g_effects_10 = con.getResources().getDrawable(R.drawable.g_effects_10);
			Drawable g_effects_11 = con.getResources().getDrawable(R.drawable.g_effects_11);
			// The twelve frames are listed twice so g_init can read twelve consecutive entries
			// from any start index 0..11 without wrapping; start 5, for example, reads entries
			// 5..16, which are frames 05..11 then 00..04.
			Instances.g_inst().g_hanabira_images =  new Drawable[] { g_effects_00, g_effects_01, g_effects_02, g_effects_03, g_effects_04, g_effects_05, g_effects_06, g_effects_07, g_effects_08, g_effects_09, g_effects_10, g_effects_11,
														 			 g_effects_00, g_effects_01, g_effects_02, g_effects_03, g_effects_04, g_effects_05, g_effects_06, g_effects_07, g_effects_08, g_effects_09, g_effects_10, g_effects_11 };
		}
		g_frames = Instances.g_inst().g_hanabira_images;
	}

	/** 初期化関数(起点はこっち) */
	private void g_init() {
		//コンテキスト取得
		MyUtil.g_get_context();
		
		//画像データ(未初期化時は初期化)
		g_setup_frames();
		
		//-------- アニメーションをセットアップ --------//
		int tm = 90;  // アニメーション のコマ変換スピード(値が大きい=遅い)
		final AnimationDrawable anim = new AnimationDrawable();
		// With the 24-entry array count is 12, so start_index falls in 0..11 for a non-negative
		// pattern value. g_anime_pattern is read here during construction, so only the value it
		// holds at that moment can shift the start frame.
		int count = g_frames.length / 2;
		int start_index = MyUtil.intValue(g_anime_pattern) % count;  // パターン値に応じて開始コマをずらす
		for(int i=start_index; i<count+start_index; i++) {
			anim.addFrame(g_frames[i], tm);
		}
		anim.setOneShot(false);
		this.setImageDrawable(anim);
		
		//-------- 開始処理とイベントをセット --------//
		g_fs = 0;
		g_counter = 0;
		// g_kill_flag is read only at the top of g_anime_progresser, so setting it lets a leg
		// already running finish but starts no further leg.
		g_kill_flag = false;  // kill時にtrue
		// The frame loop and the first leg begin only when the handler runs this task, after the
		// constructor has returned; g_fs, g_counter and g_kill_flag must already be set by then.
		MyUtil.g_get_handler().post(new Runnable() {
			public void run() {
				//アニメ開始
				anim.start();
				//move処理開始
				g_anime_progresser();
			}
		});
	}
	
	/** 1方向に対して処理を実行する動き */
	private void g_anime_progresser() {
		//killされている場合は、何もしない
		if(g_kill_flag) return;
		
		//表示開始
		final float len_x = 100 + MyUtil.rand(20);
		final float len_y = 1.1f * len_x;
		// Duration is in milliseconds: if rand(10) returns 5, duration = (1.0 + 0.2 * 0.5) * 1000
		// = 1100 ms. len_x, len_y and duration are drawn afresh on every call, so each leg has its
		// own size and speed.
		final float duration = (1.0f + 0.2f * ((float)MyUtil.rand(10) / ((float)10))) * 1000;
		
		// Counts every call that passes the kill check: 1 for the state 0 run, 2 for the first
		// left leg, 3 for the first right leg, and so on.
		g_counter++;
		
		//ステータス毎の処理をスイッチ
		switch(g_fs) {
			/********** 降下開始状態 **********/
			case 0:
				//最初の降下を開始
				TranslateAnimation right1  = new TranslateAnimation(0,len_x,0,len_y);  right1.setDuration((int)duration);  right1.setStartOffset(0); //右下
				// Start offsets of 0, d, 2d, 3d and 4d make the five legs play back to back inside
				// one set, so the run lasts five durations, e.g. 5500 ms for d = 1100.
				TranslateAnimation left1   = new TranslateAnimation(0,-len_x,0,len_y);   left1.setDuration((int)duration);   left1.setStartOffset((int)duration * 1); //左下
				TranslateAnimation right2  = new TranslateAnimation(0,len_x,0,len_y);  right2.setDuration((int)duration);  right2.setStartOffset((int)duration * 2); //右下
				TranslateAnimation left2   = new TranslateAnimation(0,-len_x,0,len_y);   left2.setDuration((int)duration);   left2.setStartOffset((int)duration * 3); //左下
				TranslateAnimation right3  = new TranslateAnimation(0,len_x,0,len_y);  right3.setDuration((int)duration);  right3.setStartOffset((int)duration * 4); //右下
				AnimationSet setL = new AnimationSet(false);
				setL.addAnimation(right1);
				setL.addAnimation(left1);
				setL.addAnimation(right2);
				setL.addAnimation(left2);
				setL.addAnimation(right3);
				setL.setFillEnabled(true);
				setL.setFillAfter(true);
				
				//アニメコールバック
				setL.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation animation) { }
					@Override public void onAnimationRepeat(Animation animation) { }
					// In state 0 the level-up end is posted once, after all five legs; then the
					// petal drifts on in the left-down/right-down zigzag.
					@Override public void onAnimationEnd(Animation animation) {
						//レベルアップ演出の終了を通知
						Instances.g_post_levelup_event_end();
						g_fs = 16;
						// This call comes from the framework's end callback, not from inside the
						// previous g_anime_progresser call, so the chain of legs does not grow the
						// stack.
						g_anime_progresser();
					}
				});
				
				//セットアップ後、アニメ開始
				startAnimation(setL);
				
				break;
				
			/********** 左下へ移動 **********/
			case 16:
				//花びらを移動する(X方向は左)
				TranslateAnimation left   = new TranslateAnimation(0,-len_x,0,len_y);     left.setDuration((int)duration);
				
				//アニメーションとして合成
				AnimationSet setStopL = new AnimationSet(false);
				setStopL.addAnimation(left);
				setStopL.setFillEnabled(true);
				setStopL.setFillAfter(true);
				
				//アニメコールバック
				setStopL.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation animation) { }
					@Override public void onAnimationRepeat(Animation animation) { }
					@Override public void onAnimationEnd(Animation animation) {
						//右下への移動に移行する
						g_fs = 17;
						g_anime_progresser();
					}
				});
				
				//セットアップ後、アニメ開始
				startAnimation(setStopL);
				
				break;
				
			/********** 右下へ移動 **********/
			case 17:
				//花びらを移動する(X方向は右)
				TranslateAnimation right   = new TranslateAnimation(0,len_x,0,len_y);     right.setDuration((int)duration);
				
				//アニメーションとして合成
				AnimationSet setStopR = new AnimationSet(false);
				setStopR.addAnimation(right);
				setStopR.setFillEnabled(true);
				setStopR.setFillAfter(true);
				
				//アニメコールバック
				setStopR.setAnimationListener(new Animation.AnimationListener() {
					@Override public void onAnimationStart(Animation animation) { }
					@Override public void onAnimationRepeat(Animation animation) { }
					// Both branches continue with a left leg and differ only in the level-up end
					// notice. The first right leg ends with g_counter at 3, so the else branch
					// runs there and again on every later right leg (counter 5, 7, ...), posting
					// the notice each time.
					@Override public void onAnimationEnd(Animation animation) {
						//3回未満の場合～
						if(g_counter < 3) {
							//ステータスを変更して次のアニメに向かう
							g_fs = 16;
							g_anime_progresser();
						} else {
							//とりあえずステータスを変更して
							g_fs = 16;
							//レベルアップ演出の終了を通知
							Instances.g_post_levelup_event_end();
							g_anime_progresser();
						}
					}
				});
				
				//セットアップ後、アニメ開始
				startAnimation(setStopR);
				
				break;
		}
	}

	/** 状態 */
	private int g_fs;

	/** カウンタ */
	private int g_counter;
	/** killされた場合にON */
	private boolean g_kill_flag;
}
