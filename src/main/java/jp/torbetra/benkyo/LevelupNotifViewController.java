/*
 * Shows a level-up overlay as a fragment and fades it in and out, with each step blocking its
 * caller. viewDidLoad either posts the staff-role event or, outside ex mode, hides the info label.
 * The methods must be called in order: g_init_fragment registers, adds the fragment, waits for its
 * layout and fades in. g_do_fragment waits until Instances no longer returns a registered
 * controller and fades out, and g_remove_fragment comes last. All three post UI work to MyUtil's
 * handler and poll g_sync_flag, which the posted work or an animation end listener clears.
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
import android.widget.RelativeLayout;

public class LevelupNotifViewController extends LevelupNotifViewController_header {

	/** 表示中のフラグメント */
	public Fragment g_fragment;
	
	/** 同期用 */
	public volatile boolean g_sync_flag;

	/**
	* ロード完了時に呼ばれる箇所
	*/
	public void viewDidLoad() {
		// sb_is_staff_role is checked first, so sb_is_ex_mode matters only when it is false; the
		// info label hidden below is shown again by l_post_end_event.
		if(sb_is_staff_role == true) {
			//スタッフロール呼び出し
			Instances.g_post_staffrole_event();
		} else {
			if(sb_is_ex_mode == false) {
				//スクロール位置を算出
				CGPoint offset  = new CGPoint();
				offset.x = g_scroll_container_view.frame().size.width - g_scroll_view.frame().size.width;
				offset.y = 0;
				
				//情報ラベルを非表示にする
				g_info_label.alpha(0.0f);
			}
		}
	}
	
	/** フラグメントセットアップの前にThreadが呼ぶところ */
	public void g_init_fragment_inner() {
	}
	
	/** フラグメントセットアップを行う */
	public void g_init_fragment() {
		// This makes Instances.g_get_levelupNotifViewController non-null; g_do_fragment later
		// waits for it to become null before fading out.
		Instances.g_set_levelupNotifViewController(this);
			
		g_fragment = new Fragment() {
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                Bundle savedInstanceState) {
	            // attachToRoot is false because the FragmentManager adds the returned view to the
	            // container itself.
	            return inflater.inflate(R.layout.fragment_level_up, container, false);
	        }        
		};
		
		//リクエスト・パラメータをセット
		Fragment fragment = g_fragment;
		fragment.setArguments(new Bundle());
		
		//フラグメントマネージャーの中のフラグメントを制御
		final FragmentManager manager = MyUtil.g_get_Activity().getFragmentManager();
		
		//フラグメントの追加はUIスレッドで行う
		// Every loop here waits on work posted to the handler, so this method has to be called
		// from another thread. It returns only after the fade-in ends.
		MyUtil.g_get_handler().post(new Runnable() {
			public void run() {
				FragmentTransaction transaction=manager.beginTransaction();
				transaction.add(R.id.root_layout, fragment,"fragment");
				transaction.commit();
			}
		});
		
		//レイアウトが表示されるまで待つ
		RelativeLayout layout_base = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.g_lv_up_base);
		// findViewById gives null until the posted transaction has run and the fragment's view is
		// attached, so this polls with g_wait(0.01) and has no time limit.
		while(layout_base == null) {
			MyUtil.g_wait(0.01);
			layout_base = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.g_lv_up_base);
		}
		
		//====================仕掛け処理====================//
		
		g_init_fragment_inner();
		
		//同期フラグをON
		g_sync_flag = true;
		
		//表示するレイアウトを取得
		final RelativeLayout layout_base_in = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.g_lv_up_base);
		
		//====================アニメーション指定部====================//
		
		//アルファ設定
		AlphaAnimation alpha   = new AlphaAnimation(0,1);
		// g_sync_flag was set true before this animation is posted, so the end listener's false
		// cannot come first. The fade lasts 1000 ms and fill-after keeps the layout opaque
		// afterwards.
		alpha.setDuration(1000);
			
		//アニメーションとして合成
		AnimationSet setL = new AnimationSet(false);
		setL.addAnimation(alpha);
		setL.setFillEnabled(true);
		setL.setFillAfter(true);
			
		//アニメコールバック
		final LevelupNotifViewController self = this;
		setL.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
				@Override public void onAnimationRepeat(Animation animation) { }
				@Override public void onAnimationEnd(Animation animation) {
					//同期フラグを明示的にOFF
					self.g_sync_flag = false;
				}
		});
		
		//====================処理開始====================//
		
		MyUtil.g_get_handler().post(new Runnable() {
			public void run() {
				//フェードイン開始
				layout_base_in.startAnimation(setL);
			}
		});
		
		//アニメーション終了まで待つ
		while(g_sync_flag == true) {
			MyUtil.g_wait(0.01);
		}
	}
	
	/** 登録が解除されるのを待ってからフェードアウトする */
	public void g_do_fragment() {
		//登録が解除されるまで待つ
		while(Instances.g_get_levelupNotifViewController() != null) {
			// Polls with g_wait(0.5) and no time limit, so the fade-out starts only once the
			// registration made in g_init_fragment has been cleared in Instances.
			MyUtil.g_wait(0.5);
		}
		
		//表示中のレイアウトを取得
		final RelativeLayout layout_base = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.g_lv_up_base);
		
		//同期フラグをON
		g_sync_flag = true;
		
		//アルファ設定
		AlphaAnimation alpha   = new AlphaAnimation(1,0);
		alpha.setDuration(1000);
		
		//アニメーションとして合成
		final AnimationSet setL = new AnimationSet(false);
		setL.addAnimation(alpha);
		setL.setFillEnabled(true);
		setL.setFillAfter(true);
		
		//アニメコールバック
		final LevelupNotifViewController self = this;
		setL.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override public void onAnimationEnd(Animation animation) {
				//同期フラグを明示的にOFF
				self.g_sync_flag = false;
			}
		});
		
		MyUtil.g_get_handler().post(new Runnable() {
			public void run() {
				//フェードアウト開始
				layout_base.startAnimation(setL);
			}
		});
		
		//アニメーション終了まで待つ
		while(g_sync_flag == true) {
			MyUtil.g_wait(0.05);
		}
	}
	
	/** フラグメントを取り除く */
	public void g_remove_fragment() {
		final FragmentManager manager = MyUtil.g_get_Activity().getFragmentManager();
		final Fragment fragment = g_fragment;
		
		//同期フラグをON
		g_sync_flag = true;
		
		final LevelupNotifViewController self = this;
		MyUtil.g_get_handler().post(new Runnable() {
			public void run() {
				FragmentTransaction transaction=manager.beginTransaction();
				transaction.remove(fragment);
				// commit() schedules the removal rather than performing it, so when the flag
				// clears and this method returns, the transaction is queued but the fragment may
				// still be attached.
				transaction.commit();
				//同期解除
				self.g_sync_flag = false;
			}
		});
		
		//削除完了まで待つ
		while(g_sync_flag == true) {
			MyUtil.g_wait(0.01);
		}
	}
	
	/** 終了時に情報ラベルを表示する */
	protected void l_post_end_event() {
		g_info_label.alpha(1.0f);
	}
	
	protected void g_on_tap() {
	}
}
