/*
 * Controls one bubble on screen: it loads the bubble's image view, fades it in, repeats a pulsing
 * animation until the bubble ends, and plays a pop animation when tapped before removing it.
 * viewDidLoad must run first because it sets the image view, its weak reference and the frame
 * images that the other methods use. The pulse loop in l_mover and the tap in g_tap_bubble share
 * the volatile flags g_is_end and g_is_susp and the running animation in g_current_anime. The loop
 * checks the flags at each step, so a tap stops it at its next check. Animation end callbacks and
 * handler posts pass control between threads.
 */
package jp.torbetra.benkyo;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class BubbleViewController extends BubbleViewController_header
{
	/**
	 * Offset added to every alpha during the pop; g_tap_bubble sets it to -0.5, so an alpha of 1.0
	 * becomes 0.5.
	 */
	protected float b_alpha_adder;
	/**
	 * Set on the UI thread just before g_remove_this runs at the end of the pop animation.
	 */
	public volatile boolean g_progress_kill_step;
	public volatile boolean g_sync_flag;
	public volatile boolean g_sync_flag2;
	/**
	 * Handshake for viewDidLoad: it is true while the posted addView is pending, and volatile so
	 * the waiting thread sees the UI thread clear it.
	 */
	public volatile boolean g_sync_flag3;

	/**
	 * Creates the hidden bubble image view and attaches it at 150 by 150 to the shared bubble
	 * layout, adding it on the UI thread when called from elsewhere. It then stores the three
	 * frame images and the alpha bounds.
	 */
	public void viewDidLoad()
	{
		BubbleImageView src_image = new BubbleImageView(MyUtil.g_get_context());
        UIImageView im_view = new UIImageView(src_image);
        im_view.imageCache(UIImage.imageNamed("g_bubble_00"));
        im_view.hidden(true);
        final RelativeLayout root_layout = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.g_bubble_put_view);
        
        // The flag is raised before the post so the runnable cannot clear it before the wait loop
        // starts.
        g_sync_flag3 = true;
        if(MyUtil.g_is_current())
        {
        	root_layout.addView(im_view.image(),150, 150);
        } else {
        	// add the view on the UI thread and wait until it is done
        	final BubbleViewController controller = this;
        	MyUtil.g_get_handler().post(new Runnable(){
        		public void run(){
        			root_layout.addView(im_view.image(),150, 150);
        			controller.g_sync_flag3 = false;
        		}
        	});
        	// Polls until the runnable has run, so the view is in the layout before this method
        	// stores references to it.
        	while(g_sync_flag3)
        	{
        		MyUtil.g_wait(0.001);
        	}
        }

        this.view = im_view;
        src_image.g_parent_view_controller = new WeakReference<UIViewController>(this);
        g_trans_view=new WeakReference<UIImageView>(im_view);
        
    	// Frame 1 is the image shown while the bubble pops in g_tap_bubble.
    	int[] texs = {
    			UIImage.imageNamed("g_bubble_00"),UIImage.imageNamed("g_bubble_01"),UIImage.imageNamed("g_bubble_02")
        };
        this.g_bubble_animes = texs;
        l_bubble_alpha_max = 0.8f;
        // The minimum is also the base of the pop's final alpha: 0.6 + -0.5 gives 0.1.
        l_bubble_alpha_min = 0.6f;
	}

 
	protected void dealloc()
	{
		
		this.g_bubble_animes = null;
	}


	/**
	 * Fades the bubble in from 0 to 0.6 while it grows to 1.2 over 2000 ms. It then goes to 0.8
	 * while shrinking back over another 2000 ms, and then starts the repeating l_mover loop.
	 */
	public void l_show()
	{
		
		final ImageView iv = g_trans_view.get().image();
		float x = iv.getX();
		float y = iv.getY();
		float w = iv.getWidth();
		float h = iv.getHeight();
		
		// The pivot is taken once from the view's position and size, and the chained animation
		// reuses it.
		final float perX = x + w/2;  //pivot x (center of the view).
		final float perY = y + h/2; //pivot y (center of the view).
		
		//alpha(0.0)  scale(1, 1.2)
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.6f);
		alpha.setDuration(2000);  //(msec)
		ScaleAnimation scale = new ScaleAnimation(1.0f,1.2f,1.0f,1.2f,Animation.ABSOLUTE,perX,Animation.ABSOLUTE,perY);
		scale.setDuration(2000);
		
		
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(alpha);
		set.addAnimation(scale);
		set.setFillEnabled(true);     //修了時にそのままのアニメの状態で維持する??らしい.
		set.setFillAfter(true);       //Animationのその後もTransformationを維持するため??らしい.
		final BubbleViewController controller = this;
		set.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation anim){};
			public void onAnimationRepeat(Animation anim){};
			public void onAnimationEnd(Animation anim){
				//alpha(0.6)  scale(1.2, 1.)

				AlphaAnimation alpha2 = new AlphaAnimation(0.6f, 0.8f);
				alpha2.setDuration(2000);
				ScaleAnimation scale2 = new ScaleAnimation(1.2f,1.0f,1.2f,1.0f,Animation.ABSOLUTE,perX,Animation.ABSOLUTE,perY);
				scale2.setDuration(2000);

				AnimationSet set2= new AnimationSet(false);
				set2.addAnimation(alpha2);
				set2.addAnimation(scale2);
				set2.setFillEnabled(true);     //修了時にそのままのアニメの状態で維持する??らしい.
				set2.setFillAfter(true);       //Animationのその後もTransformationを維持するため??らしい.
				set2.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationStart(Animation anim){};
					public void onAnimationRepeat(Animation anim){};
					public void onAnimationEnd(Animation anim){
						controller.l_mover();
					}
				});
				iv.startAnimation(set2);
			}
		});
		iv.startAnimation(set);
	}

	/**
	 * Moves the view one step toward its target: each call adds 1/l_move_d of the total offset.
	 * For example, with l_adder_x = 18 and l_move_d = 90, the view moves 0.2 px per call. After
	 * l_move_d calls the counter stops further movement.
	 */
	protected void l_adder()
	{
		if(l_is_end_adder >= l_move_d) return;
		
		CGPoint pt = view.center();
		pt.x+= (l_adder_x/l_move_d);
		pt.y+= (l_adder_y/l_move_d);
		view.center(pt);
		l_is_end_adder+=1;
	}
	
	/**
	 * Runs one step of the drift movement and returns false once the bubble has ended. State 0
	 * picks a new target, and state 1 steps toward it until all steps are done.
	 */
	protected boolean g_mover_d()
	{
		if(g_is_end) return false;
		
		switch(l_move_fs)
		{
			case 0:
			{//init
				UIView vw = view;
				
				// A random offset of -20 to 19 px on each axis from the current centre.
				int mover = 40;
				// The random offset is added to the current centre to get an absolute target, so
				// it can be clamped against the parent's edges.
				float b_x_adder = 1.0f * (MyUtil.rand(mover) - mover/2);
				float b_y_adder = 1.0f * (MyUtil.rand(mover) - mover/2);
				b_x_adder += vw.center().x;
				b_y_adder += vw.center().y;
			
				final float hd =40f;
				
				UIView pvw = this.parentViewController.view;
				final float lim_w = pvw.frame().size.width;
				l_lim_w = lim_w;
				final float lim_h = pvw.frame().size.height;
				l_lim_h = lim_h;
				// Keeps the target at least 40 px inside the parent. For example, centre x 30 with
				// offset -15 gives target 15, which is clamped to 40, so the stored offset becomes
				// +10. If the parent is narrower than 80, the second clamp wins.
				if(b_x_adder < hd){ b_x_adder = hd;}
				if(b_x_adder > lim_w - hd){ b_x_adder = lim_w - hd;}
				if(b_y_adder < hd){ b_y_adder = hd;}
				if(b_y_adder > lim_h - hd){ b_y_adder = lim_h - hd;}
				
				// Turns the clamped target back into an offset from the current centre, for
				// l_adder.
				b_x_adder -= vw.center().x;
				b_y_adder -= vw.center().y;
			
				
				l_adder_x = b_x_adder;
				l_adder_y = b_y_adder;
				l_is_end_adder = 0;				
				l_move_d=90;
				
				
				// There is no break here, so control falls into case 1 and the first step is taken
				// on the same call.
				l_move_fs=1;
			}
			case 1:
			{
				l_adder();
				if(l_is_end_adder >= l_move_d)
				{
					// Returning to state 0 makes the next call choose a fresh target.
					l_move_fs=0;
				}
				break;
			}
		}
		return true;
	}
	
	protected void l_mover()
	{
		this.l_mover(0);
	}
	
	/**
	 * Runs one pulse cycle: 0.8 to 0.6 alpha and 1.0 to 1.2 scale after delay_ms, then the reverse
	 * on the UI thread, then it calls itself for the next cycle. The loop stops only through the
	 * suspend or end checks.
	 */
	protected void l_mover(int delay_ms)
	{
		// l_thread_cnt keeps a second loop from starting while one is running. On the end paths it
		// is never decremented, so later calls return here at once.
		if(l_thread_cnt > 0) return;
		l_thread_cnt++;
		
		if(g_is_susp)
		{
			this.l_do_susp();
			return ;
		}
		
		if(g_is_end)
		{
			this.g_remove_this_form_l_move();
			return ;
		}
		
		// When the flag "g_apuse_anime" is 1, the loop pauses briefly before each cycle.
		int apuse_anime = MyUtil.intValue( Instances.g_inst().g_flags.get_str("g_apuse_anime"));
		if(apuse_anime == 1)
		{
			MyUtil.g_wait(0.1);
		}
		// Checked again because g_is_end may have been set during the wait.
		if(g_is_end)
		{
			this.g_remove_this_form_l_move();
			return ;
		}
		
		final ImageView iv = g_trans_view.get().image();
		float x = iv.getX();
		float y = iv.getY();
		float w = iv.getWidth();
		float h = iv.getHeight();
		
		final float perX = x + w/2;  //pivot x (center of the view).
		final float perY = y + h/2; //pivot y (center of the view).
		
		
		//alpha(0.8, 0.6)  scale(1, 1.2)
		AlphaAnimation alpha = new AlphaAnimation(0.8f, 0.6f);
		alpha.setDuration(2000);  //(msec)
		alpha.setStartOffset(delay_ms);
		ScaleAnimation scale = new ScaleAnimation(1.0f,1.2f,1.0f,1.2f,Animation.ABSOLUTE,perX,Animation.ABSOLUTE,perY);
		scale.setDuration(2000);
		scale.setStartOffset(delay_ms);
		
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(alpha);
		set.addAnimation(scale);
		set.setFillEnabled(true);     //修了時にそのままのアニメの状態で維持する??らしい.
		set.setFillAfter(true);       //Animationのその後もTransformationを維持するため??らしい.
		final BubbleViewController controller = this;
		set.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation anim){};
			public void onAnimationRepeat(Animation anim){};
			public void onAnimationEnd(Animation anim)
			{
				// Cleared before the second half starts, so a tap in between finds no set to
				// cancel.
				controller.g_current_anime = null;
				MyUtil.g_get_handler().post(new Runnable(){
					public void run(){
						if(g_is_susp)
						{
							l_do_susp();
							return ;
						}
						if(controller.g_is_end)
						{
							g_remove_this_form_l_move();
							return ;
						}
					
					
						AlphaAnimation alpha = new AlphaAnimation(0.6f, 0.8f);
						alpha.setDuration(2000);  //(msec)
						ScaleAnimation scale = new ScaleAnimation(1.2f,1.0f,1.2f,1.0f,Animation.ABSOLUTE,perX,Animation.ABSOLUTE,perY);
						scale.setDuration(2000);
						AnimationSet set = new AnimationSet(false);
						set.addAnimation(alpha);
						set.addAnimation(scale);
						set.setFillEnabled(true);     //修了時にそのままのアニメの状態で維持する??らしい.
						set.setFillAfter(true);       //Animationのその後もTransformationを維持するため??らしい.
						
						set.setAnimationListener(new Animation.AnimationListener(){
							public void onAnimationStart(Animation anim){};
							public void onAnimationRepeat(Animation anim){};
							public void onAnimationEnd(Animation anim){
								controller.g_current_anime = null;
								if(g_is_susp)
								{
									l_do_susp();
									return ;
								}
								if(controller.g_is_end)
								{
									g_remove_this_form_l_move();
									return ;
								}
								// The count is released just before the recursive call, so that
								// call passes the guard at the top.
								l_thread_cnt--;
								controller.l_mover();
							}
						});
						controller.g_current_anime = set;
						iv.startAnimation(set);

					}
				});

			}
		});
		// Stored so g_tap_bubble and g_remove_this can cancel the running cycle.
		this.g_current_anime = set;
		iv.startAnimation(set);
	}

	/**
	 * Releases the loop's count so a later l_mover call can start the loop again.
	 */
	protected void l_do_susp()
	{
		l_thread_cnt--;
	}
	
	protected void l_remover()
	{
		
	}
	
	
	
	protected void g_remove_this_form_l_move()
	{
		
	}

	/**
	 * Pops the bubble. A normal tap is ignored while the global break flag is set, while the
	 * bubble has ended, or while another bubble's pop holds g_begin_bubble_break. A forced end
	 * skips only the last check and leaves g_begin_bubble_break alone.
	 */
	protected void g_tap_bubble()
	{
		final boolean is_force_end = this.g_is_force_end;
		if(!is_force_end)
		{
			if(Instances.g_inst().g_now_break_flag == true) return ;
			if(g_is_end == true) return ; 
			if(Instances.g_inst().g_begin_bubble_break ==true ) return ;
		} else {
			if(Instances.g_inst().g_now_break_flag == true) return ;
			if(g_is_end == true) return ;
		}
		
		
		if(!is_force_end)
		{
			Instances.g_inst().g_begin_bubble_break = true; 
		}
		// Setting this before cancelling makes any pending mover callback stop instead of starting
		// a new cycle.
		this.g_is_end=true;
		
		g_trans_view.get().removeAllAnimations();
		if(g_current_anime != null)
		{
			g_current_anime.cancel();
			g_current_anime = null;
		}
		
		this.b_alpha_adder = -.5f;
		g_trans_view.get().alpha(1.0f+b_alpha_adder);
		((UIImageView)this.view).imageCache(g_bubble_animes[1]);
		
		final ImageView iv = g_trans_view.get().image();
		float x = iv.getX();
		float y = iv.getY();
		float w = iv.getWidth();
		float h = iv.getHeight();
		
		final float perX = x + w/2;  //pivot x (center of the view).
		final float perY = y + h/2; //pivot y (center of the view).
		
		
		//alpha(1.0)  scale(1, 1.3)
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f+b_alpha_adder);
		alpha.setDuration(50);  //(msec)
		ScaleAnimation scale = new ScaleAnimation(1.0f,1.3f,1.0f,1.3f,Animation.ABSOLUTE,perX,Animation.ABSOLUTE,perY);
		scale.setDuration(50);
		
		
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(alpha);
		set.addAnimation(scale);
		set.setFillEnabled(true);     //修了時にそのままのアニメの状態で維持する??らしい.
		set.setFillAfter(true);       //Animationのその後もTransformationを維持するため??らしい.
		final BubbleViewController controller = this;
		set.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation anim){};
			public void onAnimationRepeat(Animation anim){};
			public void onAnimationEnd(Animation anim){
				
				((UIImageView)controller.view).imageCache(controller.g_bubble_animes[1]);
				
				//scale(1.3, 0.9)
				AlphaAnimation alpha2 = new AlphaAnimation(1.0f+b_alpha_adder, BubbleViewController.this.l_bubble_alpha_min+b_alpha_adder);
				alpha2.setDuration(150);
				ScaleAnimation scale2 = new ScaleAnimation(1.3f,0.9f,1.3f,0.9f,ScaleAnimation.ABSOLUTE,perX,ScaleAnimation.ABSOLUTE,perY);
				scale2.setDuration(150);

				AnimationSet set2= new AnimationSet(false);
				set2.addAnimation(alpha2);
				set2.addAnimation(scale2);
				set2.setFillEnabled(true);     //修了時にそのままのアニメの状態で維持する??らしい.
				set2.setFillAfter(true);       //Animationのその後もTransformationを維持するため??らしい.
				set2.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationStart(Animation anim){};
					public void onAnimationRepeat(Animation anim){};
					public void onAnimationEnd(Animation anim){
						// Removal and the counter updates run on the UI thread.
						// g_begin_bubble_break is released only by the normal tap that set it.
						MyUtil.g_get_handler().post(new Runnable(){
							public void run(){
						
								controller.g_progress_kill_step = true;
								controller.g_remove_this();
								Instances.g_dec_bubble_count();
								Instances.g_add_exp();
								if(! is_force_end )
								{
									Instances.g_inst().g_begin_bubble_break = false ;
								}
							}
						});
					}
				});
				iv.startAnimation(set2);
			}
		});
		iv.startAnimation(set);
	}

	/**
	 * Detaches the bubble once: it cancels any animation, removes the view from the bubble layout
	 * and drops this controller from the bubble entry list. g_is_dead makes repeat calls do
	 * nothing.
	 */
	protected void g_remove_this()
	{
		if(g_is_dead) return;
		
		if(g_current_anime != null)
		{
			g_current_anime.cancel();
			g_current_anime = null;
		}
		RelativeLayout root_layout = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.g_bubble_put_view);
		root_layout.removeView(view.m_view.get());
		Instances.g_get_bubble_entry().remove(this);
		g_is_dead = true;
	}
	
}
