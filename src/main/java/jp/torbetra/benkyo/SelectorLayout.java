/*
 * Three-button choice panel. g_init attaches click listeners that write "0", "1" or "2" under
 * g_result in the shared flags. Each title update first resets g_result to "-1", so a reader of
 * the flag sees -1 until a button is pressed after the titles were set.
 */
package jp.torbetra.benkyo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SelectorLayout extends RelativeLayout{
	public SelectorLayout(Context context) {
		super(context, null);
	}
	public SelectorLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public SelectorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Must run after the child buttons exist in this layout, since findViewById returns null for
	 * missing IDs.
	 */
	public void g_init() {
		SelectorButton button = (SelectorButton) findViewById ( R.id.Button_selector_1 );
		SelectorButton button2 = (SelectorButton) findViewById ( R.id.Button_selector_2 );
		SelectorButton button3 = (SelectorButton) findViewById ( R.id.Button_selector_3 );
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Instances.g_inst().g_flags.put("g_result","0");
			}		
		});
		button2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Instances.g_inst().g_flags.put("g_result","1");
			}
		});
		button3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Instances.g_inst().g_flags.put("g_result","2");
			}
		});
	}
	/**
	 * Indexes 0 to 2 address the buttons; any other index only resets the result. For the third
	 * button an empty str hides it with INVISIBLE, which keeps its space, and str must not be null
	 * there.
	 */
	public void g_set_selector_title(int button_index, String str) {
		Instances.g_inst().g_flags.put("g_result","-1");
		if( button_index == 0){
			SelectorButton button = (SelectorButton) findViewById ( R.id.Button_selector_1 );
			button.setText(str);
		}
		if( button_index == 1){
			SelectorButton button = (SelectorButton) findViewById ( R.id.Button_selector_2 );
			button.setText(str);
		}
		if( button_index == 2){
			SelectorButton button = (SelectorButton) findViewById ( R.id.Button_selector_3 );
			if(str.length()>0){
				button.setVisibility(View.VISIBLE);
				button.setText(str);
			}else{
				button.setVisibility(View.INVISIBLE);
			}
		}
	}
	public volatile boolean g_sync_flag;
}
