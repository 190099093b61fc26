/*
 * Image view for a bubble: a finger-down, taken only while the shared bubble interaction switch is
 * on, is passed to the parent BubbleViewController as a bubble tap.
 */
package jp.torbetra.benkyo;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/** 吹き出しの画像。タップで吹き出しを割る */
public class BubbleImageView extends ImageView {
	public WeakReference<UIViewController> g_parent_view_controller;

	public BubbleImageView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The parent reference is cast without a check, so it must hold a BubbleViewController
		// when a tap arrives.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && Instances.g_inst().g_bubble_userInteractionEnabled) {
			((BubbleViewController) g_parent_view_controller.get()).g_tap_bubble();
			return true;
		}
		return false;
	}
}
