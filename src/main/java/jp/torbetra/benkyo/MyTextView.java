/*
 * Wraps an Android TextView as a UIView so text can be set through setMyText.
 */
package jp.torbetra.benkyo;

import android.widget.TextView;

public class MyTextView extends UIView{
	public void setMyText(String s) {
		((TextView)m_view.get()).setText(s);
	}
	public MyTextView(TextView iv) {
		super(iv);
	}
}
