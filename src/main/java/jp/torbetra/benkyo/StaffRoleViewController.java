/*
 * Plays a staff-roll sequence in a fragment added under root_layout. The caller runs on a worker
 * thread and blocks while the UI thread does the work. g_init_fragment adds the fragment, waits
 * for its staff_role_base layout, fades it in and waits for a posted runnable to clear
 * g_sync_flag. g_do_fragment slides ten images upward with staggered delays, waits for the last
 * animation to end, then shows the feed view. g_remove_fragment posts the removal and waits. All
 * three use g_sync_flag as the handshake with the UI thread, so they must run off the UI thread
 * and one at a time, or the posted work never gets to run.
 */
package jp.torbetra.benkyo;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class StaffRoleViewController extends UIViewController{
    
    public boolean g_is_comp_voice;
    /**
     * Start delays in milliseconds, one per entry of g_views, read only by g_do_fragment_inner;
     * g_do_fragment uses its own local table.
     */
    public float[] g_offsets;
    
    public void viewDidLoad(){
    }
    
    /**
     * Hook called after staff_role_base has been found and before the fade-in starts; its body
     * here is empty.
     */
    public void g_init_fragment_inner(){
        //nothing to do here...
    }
    
    @SuppressLint("CutPasteId")
    public void g_init_fragment(){
        // Inflates fragment_staff_role with attachToRoot false, because the fragment transaction
        // attaches the view itself.
        g_fragment = new Fragment(){
            @Override
            public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                return inflater.inflate(R.layout.fragment_staff_role, container, false);
            }            
        };
        Fragment fragment = g_fragment;
        fragment.setArguments(new Bundle());
        final FragmentManager manager = MyUtil.g_get_Activity().getFragmentManager();
        // The transaction is committed on the main handler and runs asynchronously, so the
        // fragment's views are not present right away; this is why the loop below polls for them.
        MyUtil.g_get_handler().post(new Runnable() {
        	
        	@Override
        	public void run() {
        		FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.root_layout, fragment, "fragment");
                transaction.commit();
        		
        	}
        });
        
        
        //フェードイン開始
        RelativeLayout layout_base = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.staff_role_base);
        
        // Polls in short waits until the committed fragment's staff_role_base can be found; if it
        // never appears, this loop does not end.
        while(true){
        	if (layout_base != null){
        		break;
        	}
        	else{
        		MyUtil.g_wait(0.01);
        		layout_base = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.staff_role_base);
        	}
        	
        }
        
        g_init_fragment_inner();
        
        layout_base = (RelativeLayout) MyUtil.g_get_Activity().findViewById(R.id.staff_role_base);
        
    	// Fades the base from transparent to opaque over 1500 ms; fill-after keeps the final alpha
    	// once the animation stops.
    	AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(1500);
        
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alpha);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				//nothing to do...
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//nothing to do...				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				//nothing to do...
				
			}
        	
        });
        
		final StaffRoleViewController controller = this;
        final RelativeLayout layout = layout_base;
        // startAnimation has to run on the UI thread, so it is posted rather than called from this
        // worker thread.
        MyUtil.g_get_handler().post(new Runnable() {
			public void run() {
				layout.startAnimation(set);
			}
		});        
        // The flag is set before posting. The handler runs posts in order, so when the clearing
        // runnable runs, the fade has been started but not necessarily finished.
        g_sync_flag = true;
        MyUtil.g_get_handler().post(new Runnable(){
			@Override
			public void run() {
				controller.g_sync_flag = false;
			}
        });
        
        // Blocks the calling thread until the UI thread has processed the posts above.
        while(g_sync_flag == true){
        	MyUtil.g_wait(0.01);
        }
    }
    
    
    
    /**
     * Needs g_views and g_offsets set beforehand; the last index stops midway and anything past it
     * does nothing.
     */
    public void g_do_fragment_inner(int index, float start_y){
        View sub_view;
        AnimationSet set;
        TranslateAnimation trans;
        
        // Entries before the last slide from start_y to -400 over 6000 ms after a delay of
        // g_offsets[index] ms, and become visible when they start. A negative index also passes
        // this test and then throws on the array read.
        if(index < g_views.length - 1){
        	sub_view = g_views[index];
        	trans = new TranslateAnimation(0.0f, 0.0f, start_y, -400.0f);
        	trans.setDuration(6000); // animation long
        	trans.setStartOffset((int)g_offsets[index]);
        	set = new AnimationSet(false);
            trans.setInterpolator(new LinearInterpolator()); //等速
        	set.addAnimation(trans);
        	set.setFillEnabled(true);
        	set.setFillAfter(true);
        	final View tmp_view1 = sub_view;
        	set.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					//nothing to do...
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					//nothing to do...
				}
				@Override
				public void onAnimationStart(Animation animation) {
					tmp_view1.setVisibility(View.VISIBLE);
				}});
			sub_view.startAnimation(set);
        } else if (index == g_views.length - 1) {
        	sub_view = g_views[index];
        	// The last entry runs 3000 ms and stops at start_y/2 - 291. For example, with start_y
        	// 800 it ends 109 px below its laid-out position, held there by fill-after.
        	trans = new TranslateAnimation(0.0f, 0.0f, start_y, (start_y/2) - 291);
        	trans.setDuration(3000); // animation long
        	trans.setStartOffset((int)g_offsets[index]);
        	set = new AnimationSet(false);
            trans.setInterpolator(new LinearInterpolator()); //等速
        	set.addAnimation(trans);
        	set.setFillEnabled(true);
        	set.setFillAfter(true);
        	set.setAnimationListener(new Animation.AnimationListener(){
        		
				@Override
				public void onAnimationEnd(Animation animation) {
					//nothing to do...
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					//nothing to do...
				}
				@Override
				public void onAnimationStart(Animation animation) {
					//nothing to do...
				}
				});
			sub_view.startAnimation(set);
    	}
    }
    
    /**
     * volatile so that a write made by the UI thread is seen by the worker thread spinning on it.
     */
    public volatile boolean g_sync_flag;
    /**
     * Views animated by g_do_fragment_inner; g_do_fragment looks up its own local array instead.
     */
    public ImageView[] g_views;
    public int g_end_count;
    /**
     * Kept so that g_remove_fragment can remove the same fragment instance that g_init_fragment
     * added.
     */
    public Fragment g_fragment;
    
	/**
	 * Runs the roll and returns only after the last image has stopped and the feed view has been
	 * made visible.
	 */
	public void g_do_fragment(){
        // Set before posting, so the first wait below holds until the last image's onAnimationEnd
        // clears it.
        g_sync_flag = true;

        
        final ImageView[] views = {
            (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_sr_1),
            (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_sr_2),
            (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_sr_3),
            (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_sr_4),
            (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_sr_5),
            (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_sr_6),
            (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_sr_7),
            (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_sr_8),
            (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_sr_9),
            (ImageView)MyUtil.g_get_Activity().findViewById(R.id.image_sr_10)};
        WindowManager wm = MyUtil.g_get_Activity().getWindowManager();
        Display disp = wm.getDefaultDisplay();
        Point outSize = new Point();
        disp.getSize(outSize);
        View root_layout = MyUtil.g_get_Activity().findViewById(R.id.root_layout);
        ViewGroup.LayoutParams root_params = root_layout.getLayoutParams();
        // The start position is the root layout's declared height in pixels. Translate deltas are
        // relative to each view, so every image starts that far below where it is laid out.
        float start_y = root_params.height;
        
        Handler handler = MyUtil.g_get_handler();
		
        // Start delays in ms for the ten images. The tenth begins 25000 ms after the post and runs
        // 3000 ms, so the wait below lasts about 28 s plus one polling step.
        final float[] offsets = {
            1000,2000,4000,6000,8000,10000,14000,17000,20000,25000
        };
        final float fstart_y = start_y;
        final StaffRoleViewController controller = this;
        handler.post(new Runnable(){
            public void run(){
                View sub_view;
                AnimationSet set;
                TranslateAnimation trans;
                int index = 0;
                // Covers the first nine images; when the loop exits, index equals views.length - 1
                // and is reused for the last image.
                for(index = 0;index < views.length - 1;index++){
                    sub_view = views[index];
            		trans = new TranslateAnimation(0.0f, 0.0f, fstart_y, -400.0f);
            		trans.setDuration(6000); // animation long
            		trans.setStartOffset((int)offsets[index]);
            		set = new AnimationSet(false);
        	        trans.setInterpolator(new LinearInterpolator()); //等速
            		set.addAnimation(trans);
            		set.setFillEnabled(true);
                    set.setFillAfter(true);
                	final View tmp_view1 = sub_view;
                	set.setAnimationListener(new Animation.AnimationListener(){
                		
        				@Override
        				public void onAnimationEnd(Animation animation) {
        					// Each of these images is hidden once it has passed above the top, so
        					// it does not stay visible at its end position.
        					tmp_view1.setVisibility(View.INVISIBLE);
        				}
        				@Override
        				public void onAnimationRepeat(Animation animation) {
        					//nothing to do...
        				}
        				@Override
        				public void onAnimationStart(Animation animation) {
        					tmp_view1.setVisibility(View.VISIBLE);
        				}});
                	sub_view.startAnimation(set);
                }
                
                // the last image stops midway and its end releases the wait
            	sub_view = views[index];
        		// With a root height of 1000 px, the tenth image stops 355 px below its laid-out
        		// position (1000/2 - 145) and stays there through fill-after.
        		trans = new TranslateAnimation(0.0f, 0.0f, fstart_y, (fstart_y/2) - 145);
        		trans.setDuration(3000); // animation long
        		trans.setStartOffset((int)offsets[index]);
        		set = new AnimationSet(false);
    	        trans.setInterpolator(new LinearInterpolator()); //等速
        		set.addAnimation(trans);
        		set.setFillEnabled(true);
                set.setFillAfter(true);
            	set.setAnimationListener(new Animation.AnimationListener(){
            		
    				@Override
    				public void onAnimationEnd(Animation animation) {
    					//終了させる
    					controller.g_sync_flag = false;
    				}
    				@Override
    				public void onAnimationRepeat(Animation animation) {
    					//nothing to do...
    				}
    				@Override
    				public void onAnimationStart(Animation animation) {
    					//nothing to do...
    				}});
            	sub_view.startAnimation(set);
                
            }
        });
        
        // Waits for the last image's onAnimationEnd, which is the only place in this method that
        // clears the flag before the feed-view step.
        while(true){
        	if(controller.g_sync_flag == true){
        		MyUtil.g_wait(0.01);
        	}
        	else{
        		break;
        	}
        }
        // The flag is set again because it was cleared by the animation end; the feed view must be
        // shown on the UI thread.
        final View feedview = MyUtil.g_get_Activity().findViewById(R.id.g_feed_view);
		g_sync_flag = true;
        MyUtil.g_get_handler().post(new Runnable(){
			@Override
			public void run() {
				feedview.setVisibility(View.VISIBLE);
				controller.g_sync_flag = false;
			}
        });

        // Polls with g_wait(3) instead of 0.01, so the return can lag the feed view appearing by
        // up to one such wait.
        while(g_sync_flag == true){        	
        	MyUtil.g_wait(3);				
        }
        
    }
    
    /**
     * Requires g_init_fragment to have run first, so that g_fragment holds the fragment that was
     * added.
     */
    public void g_remove_fragment(){
    	FragmentManager manager = MyUtil.g_get_Activity().getFragmentManager();
    	final Fragment fragment = g_fragment;
    	g_sync_flag = true;
		final StaffRoleViewController controller = this;
    	// The flag is cleared right after commit. Commit only schedules the removal, so the
    	// fragment may still be attached when this method returns.
    	MyUtil.g_get_handler().post(new Runnable(){
    		public void run(){
    			FragmentTransaction transaction = manager.beginTransaction();
    			transaction.remove(fragment);
    			transaction.commit();
    			controller.g_sync_flag = false;
    		}
    	});
        while(true){
        	if(controller.g_sync_flag == true){
        		MyUtil.g_wait(0.01);
        	}
        	else{
        		break;
        	}
        }
        
    }
    

}
