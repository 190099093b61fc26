/*
 * Adapts an Android View to getter/setter pairs in the style of a UIView, holding the View through
 * a weak reference so the wrapper does not keep it alive. The geometry methods read and write the
 * View's position, size, translation and alpha directly, and center() and frame() build their
 * results from size(). hidden(boolean) changes visibility on the calling thread when MyUtil
 * reports it is current; otherwise it posts the change to MyUtil's handler and spins until the
 * posted task clears a volatile flag.
 */
package jp.torbetra.benkyo;

import android.view.View;

import java.lang.ref.WeakReference;

public class UIView {

	/**
	 * Stays null when the constructor receives a null view.
	 */
	public WeakReference<View> m_view;
	/**
	 * Raised by hidden() before it posts and cleared by the posted task; volatile so the spinning
	 * thread sees the clear.
	 */
	protected volatile boolean g_sync_flag_hidden;

	public UIView(View _view)
	{
		if (_view != null) {
			m_view =  new WeakReference<View>(_view);
		}
	}

	public CGSize size()
	{
		View vw = m_view.get();
		int w = vw.getWidth();
		int h = vw.getHeight();

		return CGSize.CGSizeMake((float)w, (float)h);
	}

	/**
	 * Position plus half the size; for example, x 100 with width 40 gives a center x of 120.
	 */
	public CGPoint center()
	{
		View vw = m_view.get();
		float x = vw.getX();
		float y = vw.getY();
		x += size().width * 0.5f;
		y += size().height * 0.5f;
		return CGPoint.CGPointMake(x, y);
	}

	public CGRect frame()
	{
		View vw = m_view.get();
		return CGRect.CGRectMake(vw.getX(),vw.getY(),size().width,size().height);
	}

	/**
	 * Moves the view through translation, not setX: translation is pt minus half the size, so pt.x
	 * 120 with width 40 gives translationX 100.
	 */
	public void center(CGPoint pt)
	{
		View vw = m_view.get();
		CGSize sz = size();
		vw.setTranslationX(pt.x - sz.width / 2.0f);
		vw.setTranslationY(pt.y - sz.height / 2.0f);
	}

	/**
	 * Only the origin of rc is applied; its size is not used.
	 */
	public void frame(final CGRect rc)
	{
		final View vw = m_view.get();
		vw.setX(rc.origin.x);
		vw.setY(rc.origin.y);
	}

	public void alpha(float alpha)
	{
		m_view.get().setAlpha(alpha);
	}

	public CGPoint anchorPoint()
	{
		return null;
	}

	public void anchorPoint(CGPoint new_pt)
	{

	}

	public void contentOffset(CGPoint offset)
	{

	}
	public static UIView initWithFrame(CGRect rc)
	{
		return null;
	}


	public void backgroundColor(Object blackColor)
	{

	}
	public void removeAllAnimations()
	{

	}
	public void transform(Object cgAffineTransformMakeScale)
	{

	}


	public void userInteractionEnabled(boolean b) {

	}


	public void addSubview(UIView view) {

	}


	public void removeFromSuperview() {

	}


	public void stopAnimating() {

	}

	/**
	 * Hidden maps to INVISIBLE rather than GONE, so the view keeps its layout space.
	 */
	public void hidden(final boolean isHidden) {

		//(1) UIスレッドの場合
		//   そのまま
		//(2) その以外　
		//   UIスレッドに投げて、終わるまで待つ
		final View vw = m_view.get();
		if (MyUtil.g_is_current()) {
			if (isHidden) {
				vw.setVisibility(View.INVISIBLE);
			} else {
				vw.setVisibility(View.VISIBLE);
			}
		} else {
			// The flag is raised before posting so that the wait loop below cannot miss the clear.
			g_sync_flag_hidden = true;
			final UIView view = this;
			MyUtil.g_get_handler().post(new Runnable() {
				@Override
				public void run() {
					if (isHidden) {
						vw.setVisibility(View.INVISIBLE);
					} else {
						vw.setVisibility(View.VISIBLE);
					}
					view.g_sync_flag_hidden = false;
				}
			});
			// Blocks the caller in 1 ms waits until the UI-side task has applied the visibility.
			while (g_sync_flag_hidden){
				MyUtil.g_wait(0.001);
			}
		}
	}

	/**
	 * True only for INVISIBLE; a GONE or VISIBLE view reports false.
	 */
	public boolean hidden() {
		return (m_view.get().getVisibility()==View.INVISIBLE);
	}

	public void bringSubviewToFront(UIImageView uiImageView) {

	}

}
