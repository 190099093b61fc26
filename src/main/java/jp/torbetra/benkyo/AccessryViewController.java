/*
 * Animates a face accessory image in one of three ways, chosen by sb_accessry_id (1, 2 or 3).
 * viewDidLoad stores the image, picks frame names and durations, shows the first frame and posts
 * the start to the handler. Id 1 then runs l_show, a three-phase alpha-and-scale chain that calls
 * itself again at the end. Ids 2 and 3 fade in over 150 ms and then run l_show_2 or l_show_3.
 * Every pass checks the shared volatile flags: g_is_end hides the view and ends the chain, and
 * g_temp_end makes one pass return without animating. While the flag under "g_apuse_anime" reads
 * 1, each pass retries after 2000 ms.
 */
package jp.torbetra.benkyo;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class AccessryViewController extends AccessryViewController_header {
	public boolean g_katego_1;
	
	/**
	 * g_img and g_trans_view refer to the same UIImageView. The frame size is saved before the
	 * first image is set.
	 */
	public void viewDidLoad(UIImageView _img) {
		g_img = _img;

		g_trans_view = _img;
		

		// Only id 1 sets the anchor point (1,0) and g_katego_1, which g_finisher_pop checks before
		// playing the bubble erase. The paths for ids 2 and 3 never read g_anime_speeds. Durations
		// are in milliseconds.
		if(MyUtil.intValue(this.sb_accessry_id)==1){
			g_trans_view.anchorPoint(CGPoint.CGPointMake(1, 0));
			g_animes = new String[]{"G_chara_00_22_000.png","G_chara_00_22_001.png","G_chara_00_22_002.png"};
			g_anime_speeds = new int[]{3000,5000,3000};
			g_katego_1 = true;
		}else if(MyUtil.intValue(this.sb_accessry_id)==2){
			g_animes = new String[]{"G_chara_00_23_000.png","G_chara_00_23_000.png","G_chara_00_23_000.png"};
			g_anime_speeds = new int[]{2500,2500};
		}else if(MyUtil.intValue(this.sb_accessry_id)==3){
			g_animes = new String[]{"G_chara_00_24_000.png","G_chara_00_24_000.png","G_chara_00_24_000.png"};
			g_anime_speeds = new int[]{2000,2000};
		}

		this.l_alpha_max = 0.8f;
		this.l_alpha_min = 0.6f;
		this.l_src_img_w = g_img.frame().size.width;
		this.l_src_img_h = g_img.frame().size.height;
		g_img.image(UIImage.imageNamed(g_animes[0]));

		// The start is queued on MyUtil's handler instead of running inline, with the same
		// branching as g_begin_thread.
		MyUtil.g_get_handler().post(new Runnable(){
			@Override
			public void run() {
				if(MyUtil.intValue(sb_accessry_id)==1){
					l_show();
				}else if(MyUtil.intValue(sb_accessry_id)==2){
					g_show_pre_2();
				}else if(MyUtil.intValue(sb_accessry_id)==3){
					g_show_pre_3();
				}
			}
		});
	}
	/**
	 * Posts the same id-based start as viewDidLoad, so the sequence can be started again later.
	 */
	protected void g_begin_thread(){
		MyUtil.g_get_handler().post(new Runnable(){
			@Override
			public void run() {
				if(MyUtil.intValue(sb_accessry_id)==1){
					l_show();
				}else if(MyUtil.intValue(sb_accessry_id)==2){
					g_show_pre_2();
				}else if(MyUtil.intValue(sb_accessry_id)==3){
					g_show_pre_3();
				}
			}
		});
	}	
	/**
	 * Setting true also removes all animations from g_trans_view; setting false only stores the
	 * value.
	 */
	protected void l_set_is_end(boolean _value){
		l_is_end = _value;
		if(l_is_end==true){
			g_trans_view.removeAllAnimations();
		}
	}
	protected boolean l_get_is_end(){
		return l_is_end;
	}

	protected void l_show(){
		// The flag is used up here: this pass does nothing, and the l_show chain stops until
		// something calls l_show again.
		if(g_temp_end){
			g_temp_end = false;
		}else {
            // l_show runs on the UI thread (a posted call or an animation end), so the 2 s pause is
            // a delayed call, not a wait that would block the screen.
            if(MyUtil.intValue(Instances.g_inst().g_flags.get_str("g_apuse_anime"))==1){
                MyUtil.g_get_handler().postDelayed(new Runnable(){
                    public void run(){
                        l_show();
                    }
                }, 2000);
                return;
            }

			// This local shadows the g_trans_view field with the Android View held by g_img's
			// m_view, which startAnimation needs.
			final View g_trans_view = g_img.m_view.get();
			// The view was ended before this pass, so it is hidden and g_finisher_pop gets its
			// chance to play the bubble erase.
			if(g_is_end){
				g_trans_view.setVisibility(View.INVISIBLE);
				g_finisher_pop();
			}else {
				// ScaleAnimation uses an absolute pivot, so (w, 0) is the view's top-right corner
				// in pixels. Each phase grows or shrinks toward that corner.
				final float w = g_trans_view.getWidth();
				AlphaAnimation ah1 = new AlphaAnimation(1,0.8f); 
				ah1.setDuration(g_anime_speeds[0]);
				ScaleAnimation sh1 = new ScaleAnimation(0,1,0,1,w,0);
				sh1.setDuration(g_anime_speeds[0]);

				AlphaAnimation ah2 = new AlphaAnimation(0.8f,1); 
				ah2.setDuration(g_anime_speeds[1]);
				ScaleAnimation sh2 = new ScaleAnimation(1,0,1,0,w,0);
				sh2.setDuration(g_anime_speeds[1]);
				
				// Phase 3 fades to 0. Its Y scale is 0 the whole time, so the view stays
				// collapsed. With id 1 speeds of 3000, 5000 and 3000 ms, one loop lasts 11 s.
				AlphaAnimation ah3 = new AlphaAnimation(1,0f); 
				ah3.setDuration(g_anime_speeds[2]);
				ScaleAnimation sh3 = new ScaleAnimation(0.01f,0,0f,0,w,0);
				sh3.setDuration(g_anime_speeds[2]);

				// Fill-after keeps each phase's end state, so the next phase starts from where the
				// view was left instead of snapping back. Each phase's listener checks g_is_end
				// before starting the next one.
				final AnimationSet set = new AnimationSet(false);   
				set.addAnimation(ah1);   
				set.addAnimation(sh1);   
				set.setFillEnabled(true);   
				set.setFillAfter(true);
				// Inside the listeners, this refers to the listener, so the controller is captured
				// for the g_is_end checks and the recursive l_show call.
				final AccessryViewController controller = this;
				set.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationEnd(Animation ah1){   
						if(controller.g_is_end){
							controller.g_finisher_erase_animate();
						}else {
							final AnimationSet set = new AnimationSet(false);  
							set.addAnimation(ah2);   
							set.addAnimation(sh2);   
							set.setFillEnabled(true);   
							set.setFillAfter(true);
							set.setAnimationListener(new Animation.AnimationListener(){
								public void onAnimationEnd(Animation ah2){
									if(controller.g_is_end){
										controller.g_finisher_erase_animate();
									}else {
										final AnimationSet set = new AnimationSet(false);   
										set.addAnimation(ah3);   
										set.addAnimation(sh3);   
										set.setFillEnabled(true);   
										set.setFillAfter(true);
										set.setAnimationListener(new Animation.AnimationListener(){
											public void onAnimationEnd(Animation ah3){
												if(controller.g_is_end){
													controller.g_finisher_erase_animate();
												}else {
													controller.l_show();
												}
											}
											public void onAnimationRepeat(Animation animation) {
											}
											public void onAnimationStart(Animation animation) {
											}
										});
										g_trans_view.startAnimation(set);
									}
								}
								public void onAnimationRepeat(Animation animation) {
								}
								public void onAnimationStart(Animation animation) {
								}
							});
							g_trans_view.startAnimation(set);
						}
					}
					public void onAnimationRepeat(Animation animation) {
					}
					// Makes the view visible when phase 1 begins. This undoes an earlier INVISIBLE
					// set by g_finisher_erase_animate.
					public void onAnimationStart(Animation animation) {
						g_trans_view.setVisibility(View.VISIBLE);
					}			
				});
				// When MyUtil.g_is_current() is false, the start is posted to the handler instead
				// of run here.
				if(MyUtil.g_is_current()){
					g_trans_view.startAnimation(set);					
				}else {
					MyUtil.g_get_handler().post(new Runnable(){
						public void run(){
							g_trans_view.startAnimation(set);
						}
					});
				}
			}
			
		}		
	}
	/**
	 * For id 2 no loop follows the fade-in. This pass only applies the pause retry and, when
	 * g_is_end is set, hides the view.
	 */
	protected void l_show_2(){
		if(g_temp_end){
			g_temp_end = false;
		}else {
			if(MyUtil.intValue(Instances.g_inst().g_flags.get_str("g_apuse_anime"))==1){
				MyUtil.g_get_handler().postDelayed(new Runnable(){
					public void run(){
						l_show_2();
					}
				}, 2000);
				return;
			}
			if(g_is_end){
				g_finisher_erase_animate();
			}
		}
	}
	
	/**
	 * For id 3, a pass that is not ended just pins alpha at 1.
	 */
	protected void l_show_3(){
		if(g_temp_end){
			g_temp_end = false;
		}else {
			if(MyUtil.intValue(Instances.g_inst().g_flags.get_str("g_apuse_anime"))==1){
				MyUtil.g_get_handler().postDelayed(new Runnable(){
					public void run(){
						l_show_3();
					}
				}, 2000);
				return;
			}
			//アニメーションしない
			if(g_is_end){
				g_finisher_erase_animate();
			}else {
				g_trans_view.alpha(1);
			}
		}
	}
	
	
	
	/**
	 * Only an id 1 controller reacts: it hides its own view, then plays the bubble erase on a
	 * separate image. For other ids this method does nothing.
	 */
	protected void g_finisher_pop(){
		if(this.g_katego_1){
			this.g_finisher_erase_animate();
			
			l_erase();
			
		}
	}	
	/**
	 * Detaches the controller in this order: it announces the move to a null parent, removes its
	 * view, then leaves the parent.
	 */
	protected void g_finisher_erase(){
		this.willMoveToParentViewController(null);
		this.view.removeFromSuperview();
		this.removeFromParentViewController();
	}
	
	protected void g_show_pre(){
		 this.g_trans_view.alpha(1);
	 }
	
	/**
	 * A 150 ms fade from 0 to 1 with fill-after. At the end it posts l_show_2, so the check runs
	 * after this callback returns.
	 */
	protected void g_show_pre_2(){
		AlphaAnimation ah1 = new AlphaAnimation(0,1); 
		ah1.setDuration(150);
		final AnimationSet set = new AnimationSet(false);
		set.addAnimation(ah1);
		set.setFillEnabled(true);   
		set.setFillAfter(true);
		final AccessryViewController controller = this;
		set.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation ah1){
				MyUtil.g_get_handler().post(new Runnable(){
					public void run(){
						controller.l_show_2();
					}
				});
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
			}			
		});		
		g_trans_view.alpha(1);
		g_img.m_view.get().startAnimation(set);
	}
	
	protected void g_show_pre_3(){
		AlphaAnimation ah1 = new AlphaAnimation(0,1); 
		ah1.setDuration(150);
		final AnimationSet set = new AnimationSet(false);
		set.addAnimation(ah1);
		set.setFillEnabled(true);   
		set.setFillAfter(true);
		final AccessryViewController controller = this;
		set.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation ah1){
				MyUtil.g_get_handler().post(new Runnable(){
					public void run(){
						controller.l_show_3();
					}
				});
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
			}			
		});		
		g_trans_view.alpha(1);
		g_img.m_view.get().startAnimation(set);
	}
	
	/**
	 * Hides the real Android view, posting the change when MyUtil.g_is_current() is false. The
	 * view shows again only when l_show's phase 1 starts.
	 */
	protected void g_finisher_erase_animate(){
		final View g_trans_view = g_img.m_view.get();
		if(MyUtil.g_is_current()){
			g_trans_view.setVisibility(View.INVISIBLE);
		}else {
			MyUtil.g_get_handler().post(new Runnable(){
				public void run(){
					g_trans_view.setVisibility(View.INVISIBLE);
				}
			});
		}						
	}
	/**
	 * Plays three quick alpha steps on the image_face_accessory_erase view: 50 ms from 1 to 0.8,
	 * 100 ms from 0.8 to 0.7, then 150 ms from 0.7 to 0. Each step swaps in the next bubble image
	 * as it starts. After about 300 ms the image is left INVISIBLE. The local g_animes shadows the
	 * field of the same name.
	 */
	protected void l_erase() {
		final String[] g_animes = {"g_bubble_01","g_bubble_02","g_bubble_03"};
			
		final ImageView image = (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_face_accessory_erase);
		AlphaAnimation ah1 = new AlphaAnimation(1,0.8f); 
		ah1.setDuration(50);
		final AnimationSet set = new AnimationSet(false);
		set.addAnimation(ah1);
		set.setFillEnabled(true);   
		set.setFillAfter(true);
		final Resources res = MyUtil.g_getResources();
		set.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation ah1){
				final AlphaAnimation ah2 = new AlphaAnimation(0.8f,0.7f); 
				ah2.setDuration(100);
				final AnimationSet set = new AnimationSet(false);
				set.addAnimation(ah2);
				set.setFillEnabled(true);   
				set.setFillAfter(true);
				set.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationEnd(Animation ah2){
						final AlphaAnimation ah3 = new AlphaAnimation(0.7f,0f); 
						ah3.setDuration(150);
						final AnimationSet set = new AnimationSet(false);
						set.addAnimation(ah3);
						set.setFillEnabled(true);   
						set.setFillAfter(true);
						set.setAnimationListener(new Animation.AnimationListener(){
							public void onAnimationEnd(Animation ah3){
								image.setVisibility(View.INVISIBLE);
							}
							public void onAnimationRepeat(Animation animation) {
							}
							public void onAnimationStart(Animation animation) {
								image.setImageDrawable(res.getDrawable(UIImage.imageNamed(g_animes[2])));
							}
						});
						image.startAnimation(set);
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationStart(Animation animation) {
						image.setImageDrawable(res.getDrawable(UIImage.imageNamed(g_animes[1])));
					}
				});
				image.startAnimation(set);
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
				image.setVisibility(View.VISIBLE);
				image.setImageDrawable(res.getDrawable(UIImage.imageNamed(g_animes[0])));
			}
		});

		// The first step is posted to the handler and never started inline.
		MyUtil.g_get_handler().post(new Runnable(){
			public void run(){
				image.startAnimation(set);
			}
		});
	}
}
