/*
 * Shows a five-page tutorial overlay. g_init binds the image and arrow buttons and fades the base
 * in. Arrow presses and vertical flings move g_index between 0 and 4 and slide the image out and
 * back in with the new page's drawable. Moving forward from the last page sets g_is_dead, which
 * blocks any further paging, and fades the overlay out; when the fade ends, "0" is stored under
 * g_tutorial_flag.
 */
package jp.torbetra.benkyo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class TutorialLayout extends RelativeLayout implements GestureDetector.OnGestureListener{
	public ImageView g_image;
	public TutorialImage g_left;
	public TutorialImage g_right;
	/**
	 * Current page, from 0 to 4, used as an index into g_images.
	 */
	private int g_index = 0;
	public String[] g_images;
	/**
	 * Set once forward paging runs past the last page; after that, both g_role methods do nothing.
	 */
	private boolean g_is_dead;

    public TutorialLayout (Context context) {
        super(context, null);
    }

    public TutorialLayout (Context context, AttributeSet attrs) {
    	super(context, attrs, 0);
    }

    public TutorialLayout (Context context, AttributeSet attrs, int defStyleAttr) {
    	super(context, attrs, defStyleAttr);
    }

    /**
     * Finds its children by id, so it must be called after the layout's children are inflated. It
     * also links both arrows back to this layout before any touch can arrive.
     */
    public void g_init(){
    	final String[] images = {
    		"g_th_01",
    		"g_th_02",
    		"g_th_03",
    		"g_th_04",
    		"g_th_05"
    	};

        this.g_images = images;

        this.g_image = (ImageView) this.findViewById(R.id.image_tutorial_1);
    	this.g_left = (TutorialImage) this.findViewById(R.id.image_left_button);
        this.g_right = (TutorialImage) this.findViewById(R.id.image_right_button);

        this.g_left.g_tutorial_layout = new WeakReference<TutorialLayout>(this);
        this.g_right.g_tutorial_layout = new WeakReference<TutorialLayout>(this);
        // Each button's mode is taken from that button's own constants, which is what
        // TutorialImage.onTouchEvent compares against.
        this.g_left.g_mode = this.g_left.g_left;
        this.g_right.g_mode = this.g_right.g_right;
        this.g_index = 0;
        
        // Runs g_show_tutorial directly when g_is_current reports true; otherwise it posts the
        // call to the main handler.
        if(MyUtil.g_is_current()==true){
        	this.g_show_tutorial();
        }
        else{
	        MyUtil.g_get_handler().post(new Runnable(){
				@Override
				public void run() {
					g_show_tutorial();
				}
	        	
	        });
        }
    }
    
    /**
     * Makes the base visible and then fades it from 0 to 1 over 1000 ms; fill-after keeps it
     * opaque.
     */
    public void g_show_tutorial(){
        RelativeLayout g_layout = (RelativeLayout) this.findViewById(R.id.tutorial_base);
        g_layout.setVisibility(View.VISIBLE);
    	AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(1000);
        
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
        

        g_layout.startAnimation(set);
    }

    
    /**
     * Created at field initialisation with this layout as the listener; onFling is the only
     * callback that acts on a gesture.
     */
    private GestureDetector gd = new GestureDetector(MyUtil.g_get_context(), this);

    @SuppressLint("ClickableViewAccessibility")
    @Override 
    public boolean onTouchEvent(MotionEvent ev) { 
        this.gd.onTouchEvent(ev);
        // Always consumes the touch, so the detector receives the whole gesture from down to
        // fling.
        return true; 
    }
    /**
     * Steps back one page. At page 0 nothing happens; going from page 1 to page 0 also hides the
     * left arrow. For example, index 3 loads g_images[2] and becomes 2.
     */
    public void g_role_left(){
    	if(this.g_is_dead == false){
            ImageView now = this.g_image;
            String left_name = null;
            switch(this.g_index){
            case 0:
            	left_name = null;
            	break;
            case 1:
            	this.g_left.setVisibility(View.INVISIBLE);
            	left_name = g_images[0];
            	break;
            case 2:
            	left_name = g_images[1];
            	break;
            case 3:
            	left_name = g_images[2];
            	break;
            case 4:
            	left_name = g_images[3];
            	break;
            }
            
            // g_index changes only when there is a page to move to, so it never drops below 0.
            if(left_name != null){
    	        this.g_index = this.g_index - 1;
    	        Resources res = MyUtil.g_getResources();
    	        Drawable left = res.getDrawable(UIImage.imageNamed(left_name));
    	        this.g_slide_image(-1.0f, 0, left, now);
            	
	        }
    	}
    }
    /**
     * Turns a page in two chained phases of 500 ms each. Phase 0 slides the current image 640 px
     * out, to the left when div is positive and to the right otherwise. Its end swaps in img and
     * starts phase 1, which slides in from the opposite side back to 0. The phase 1 listener does
     * nothing, so the chain stops there.
     */
    public void g_slide_image(final float div, final int sub_katego, final Drawable img, final ImageView now){

    	TranslateAnimation trans;

        if(sub_katego == 0){
        	if(div > 0){
        		trans = new TranslateAnimation(0.0f, -640 * 1.0f, 0.0f, 0);
        	}
        	else{
        		trans = new TranslateAnimation(0.0f, 640 * 1.0f, 0.0f, 0);
        	}

        }
        else{
        	if(div > 0){
        		trans = new TranslateAnimation(640 * 1.0f, 0.0f, 0.0f, 0);
        	}
        	else{
        		trans = new TranslateAnimation(-640 * 1.0f, 0.0f, 0.0f, 0);
        	}
        }
    	trans.setDuration(500);
    	AnimationSet set = new AnimationSet(false);
    	set.addAnimation(trans);
    	set.setFillEnabled(true);
    	set.setFillAfter(true);
    	
    	set.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// after sliding out, swap the image and slide it back in
				if(sub_katego == 0){
					now.setImageDrawable(img);
					
					g_slide_image(div, 1, img, now);
				}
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
    	now.startAnimation(set);
    }
    
    
    /**
     * Steps forward one page. Index 0 also shows the left arrow; index 3 loads g_images[4]; at
     * index 4 there is no next name, so the tutorial ends instead.
     */
    public void g_role_right(){
    	if(this.g_is_dead == false){
            ImageView now = this.g_image;
            String right_name = null;
            switch(this.g_index){
            case 0:
            	this.g_left.setVisibility(View.VISIBLE);
            	right_name = g_images[1];
            	break;
            case 1:
            	right_name = g_images[2];
            	break;
            case 2:
            	right_name = g_images[3];
            	break;
            case 3:
            	right_name = g_images[4];
            	break;
            case 4:
            	right_name = null;
            	break;
            }
        	if(right_name != null){
    	        this.g_index = this.g_index + 1;
    	        
    	        Resources res = MyUtil.g_getResources();
    	        Drawable right = res.getDrawable(UIImage.imageNamed(right_name));
    	        this.g_slide_image(1.0f, 0, right, now);
    	
        	}
        	else{
        		// Set before the fade starts, so taps and flings that arrive during the fade are
        		// ignored.
        		this.g_is_dead = true;
                if(MyUtil.g_is_current()==true){
                	this.g_hide_tutorial();
                }
                else{
                    MyUtil.g_get_handler().post(new Runnable(){
						@Override
						public void run() {
		                	g_hide_tutorial();				
						}
	                });
                }
        	}
    	}
    }
	
    /**
     * Fades the base from 1 to 0 over 1000 ms. Fill-after holds it transparent while its
     * visibility stays VISIBLE, and the flag is written only when the fade ends.
     */
    public void g_hide_tutorial(){
        RelativeLayout g_layout = (RelativeLayout) this.findViewById(R.id.tutorial_base);

    	AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(1000);
        
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alpha);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// Stores the string "0" under g_tutorial_flag in the shared flag map.
				Instances.g_inst().g_flags.put("g_tutorial_flag","0");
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
        

        g_layout.startAnimation(set);
    }
    
    /**
     * Clears the page names and button references. A later g_role_left or g_role_right call would
     * read these nulls unless g_is_dead is already set.
     */
    public void g_release(){
    	this.g_images = null;
    	
    	this.g_left = null;
    	this.g_right = null;
    }


	@Override
	public boolean onDown(MotionEvent e) {
		//not Event
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		//not event
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// not event
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		//not event
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		//not event
		
	}
	/**
	 * Only vertical velocity decides the direction: a positive value pages forward and a negative
	 * one pages back. A velocityY of exactly 0 does nothing and returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        boolean ret = false;

		if (velocityY > 0) {
			this.g_role_right();
			ret = true;
			} else if (velocityY < 0) {
				this.g_role_left();
			ret = true;
		}
		return ret;
	}
}
