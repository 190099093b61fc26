/*
 * UIView wrapper for an ImageView used as a button; it adds nothing beyond the base constructor.
 */
package jp.torbetra.benkyo;

import android.widget.ImageView;

public class UIButton extends UIView {

    public UIButton(ImageView _image){
        super(_image);
    }
}
