/*
 * An ImageView that acts as the tutorial's left or right arrow. On touch down it calls
 * g_role_right or g_role_left on its TutorialLayout, chosen by g_mode, and consumes the press.
 */
package jp.torbetra.benkyo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class TutorialImage extends ImageView {
	/**
	 * Weak, so the button does not keep the layout alive. It must be set (g_init does this) before
	 * any touch, or get() is called on null.
	 */
	public WeakReference<TutorialLayout> g_tutorial_layout;
	final public int g_right = 0;
	final public int g_left = 1;
	/**
	 * Compared with g_right and g_left; its default of 0 equals g_right.
	 */
	public int g_mode;
	public TutorialImage(Context context) {
		super(context);
	}

	public TutorialImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TutorialImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
    @Override 
    public boolean onTouchEvent(MotionEvent ev) { 
        switch ( ev.getAction( )) 
        {
        case MotionEvent.ACTION_DOWN: 
        		if(this.g_mode == this.g_right){
                	this.g_tutorial_layout.get().g_role_right();
                }
        		if(this.g_mode == this.g_left){
                	this.g_tutorial_layout.get().g_role_left();
                }
                // Returning true only for the down action makes this view the target of the rest
                // of the gesture; all other actions return false.
                return true; 
        } 
        return false; 
    }

	
}
