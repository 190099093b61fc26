/*
 * Wraps a TextView as a UIView; its text and font setters have empty bodies and change nothing.
 */
package jp.torbetra.benkyo;

import android.widget.TextView;

public class UILabel extends UIView {

	public UILabel (TextView _image){
        super(_image);
	}

    public void text(String text){
    }

    /**
     * font setter
     */
    public void font(Object systemFontOfSize){

    }

}
