/*
 * Button subclass with the constructor layout inflation needs; it adds no behaviour of its own.
 */
package jp.torbetra.benkyo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** 選択肢ボタン */
public class SelectorButton extends Button {
	public SelectorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
