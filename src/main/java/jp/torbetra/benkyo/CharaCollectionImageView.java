/*
 * Base layout of the character profile: any touch hands its controller to the hosting GameActivity
 * and forwards the event there.
 */
package jp.torbetra.benkyo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** キャラ紹介の土台。タップでコントローラをGameActivityに渡し、紹介を閉じる */
public class CharaCollectionImageView extends RelativeLayout {
	public CharaCollectionViewController g_parent_controller;

	public CharaCollectionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The cast requires the view to be inflated inside a GameActivity.
		GameActivity activity = (GameActivity) getContext();
		activity.g_CharaCollectionViewController = g_parent_controller;
		// 下にあるビューには渡さない
		activity.onTouchEvent(ev);
		// Returning true consumes every touch.
		return true;
	}
}
