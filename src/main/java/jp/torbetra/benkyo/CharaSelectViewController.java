/*
 * Shows a five-slot carousel of characters centred on g_current_index. viewDidLoad builds parallel
 * lists of script ids, "shown_" KC keys and normal and shadow image names. It pads the display
 * lists with two empty entries at each end and marks every slot as shown, unseen or padding.
 * g_on_role moves the index by one for a button or swipe, updates the shared training index, the
 * table view and the info text, then redraws the slots.
 */
package jp.torbetra.benkyo;

import java.util.ArrayList;

public class CharaSelectViewController  extends CharaSelectViewController_header  {
	
	protected void viewDidLoad() {
		
		Instances.g_set_CharaSelectViewController(this);
		
		g_chara_rects = new CGRect[5];		
		// Slots a to e show offsets -2 to +2 from the current index in g_reload_img; slot c, at
		// position 2, is the centre.
		g_chara_ary = new UIImageView[] { g_chara_a, g_chara_b, g_chara_c, g_chara_d, g_chara_e };
		int i = 0;
		for (UIImageView img : g_chara_ary) {
			// Keeps each slot's starting frame.
			g_chara_rects[i] = new CGRect();
			g_chara_rects[i].set(img.frame());
			i++;
		}

		// KC値の省略名
		g_script_ids = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9_1", "9_2", "10_1", "10_2", "10_3", "11"};

		final String char_flag_head = "shown_";
		
		g_chara_shown_ids = new String[] { 
	    		char_flag_head+"1", 
	    		char_flag_head+"2", 
	    		char_flag_head+"3", 
	    		char_flag_head+"4", 
	    		char_flag_head+"5", 
	    		char_flag_head+"6", 
	    		char_flag_head+"7", 
	    		char_flag_head+"8", 
	    		char_flag_head+"9_1", 
	    		char_flag_head+"9_2", 
	    		char_flag_head+"10_1", 
	    		char_flag_head+"10_2", 
	    		char_flag_head+"10_3", 
	    		char_flag_head+"11"};
		
		g_chara_imgs = new String[] {
				"S_chara_01.png", 
				"S_chara_02.png", 
				"S_chara_03.png", 
				"S_chara_04.png", 
				"S_chara_05.png", 
				"S_chara_06.png", 
				"S_chara_07.png", 
				"S_chara_08.png", 
				"S_chara_09_1.png", 
				"S_chara_09_2.png", 
				"S_chara_10_1.png", 
				"S_chara_10_2.png", 
				"S_chara_10_3.png", 
				"S_chara_11.png"
				};
		
		g_chara_imgs_b = new String[] {
				"S_shadow_01.png", 
				"S_shadow_02.png", 
				"S_shadow_03.png", 
				"S_shadow_04.png", 
				"S_shadow_05.png", 
				"S_shadow_06.png", 
				"S_shadow_07.png", 
				"S_shadow_08.png", 
				"S_shadow_09_1.png", 
				"S_shadow_09_2.png", 
				"S_shadow_10_1.png", 
				"S_shadow_10_2.png", 
				"S_shadow_10_3.png", 
				"S_shadow_11.png"
				};
	
		// 前後に空要素を追加
		String[][] ary = new String[][] {
			g_chara_shown_ids,
			g_chara_imgs,
			g_chara_imgs_b
		};
		// Each of the three arrays gets two "" added at both ends, growing from 14 to 18 entries, so
		// the slots two places either side of the selection read padding at the ends.
		ArrayList<String[]> setter = new ArrayList<String[]>();
		for (String[] sets : ary) {
			ArrayList<String> adder = new ArrayList<String>();
			adder.add("");
			adder.add("");
			for (String str : sets) {
				adder.add(str);
			}
			adder.add("");
			adder.add("");
			setter.add(adder.toArray(new String[0]));
		}
		g_chara_shown_ids = setter.get(0);
		g_chara_imgs = setter.get(1);
		g_chara_imgs_b = setter.get(2);		
		

		// A placeholder only; it is replaced at the end of this method.
		g_chara_valids = new String[] { "1", "0", "0", "0", "0", "0", "0", "0", "0", "0" };
		
		// 表示済み:1 未表示:0 空要素:-1
		ArrayList<String> setter1 = new ArrayList<String>();
		for (String tag : g_chara_shown_ids) {
			if (tag.length() > 0) {
				// Only a KC value of exactly "0" counts as unseen, and any other value counts as
				// shown.
				if (MyUtil.get_kc_value(tag).equals("0") ) { 
					setter1.add("0");
				} else {
					setter1.add("1");
				}
			} else {
				// Padding slots get "-1", so load_img returns 0 for them.
				setter1.add("-1");
			}
		}
		g_chara_valids = setter1.toArray(new String[0]);
		
		Instances.g_reload_chara_collection_img();
		// Starts from the training index that other screens share through Instances.
		g_current_index = Instances.g_get_training_chara_index();
		g_reset_info_text(g_current_index);
		g_reload_img();
		
	}
	
	protected void g_reset_info_text(int now_look_index) {		
		// Adds 2 to skip the padding. For example, index 8 reads "shown_9_1" at position 10 and
		// script id "9_1".
		String tag = g_chara_shown_ids[now_look_index+2];
		
		if ( MyUtil.get_kc_value(tag).equals("0") ) {
			g_info_text.text("? ? ?");
		} else {
			String txt;
			String script_id = g_script_ids[now_look_index];
			txt = Instances.g_get_chara_info_by_hero(script_id);
			g_info_text.text(txt);
		}		
	}
	
	// キャラ情報画面を呼び出す
	protected void g_tap_chara() {
		Instances.g_call_chara_collection_info();	
	}
	
	protected void g_role_action_a() {
	}
	
	/**
	 * Returns the image handle, or 0 for padding or a position past the end. For index -2, padded
	 * position 0 is "-1" and gives 0; for index 13, position 15 is a real entry.
	 */
	protected int load_img(int index) {
		int img = 0;
		
		index += 2;
		if (index < g_chara_valids.length) {
			String val = g_chara_valids[index];

			if (MyUtil.intValue(val) >= 0) {
				if (MyUtil.intValue(val) > 0) {
					img = UIImage.imageNamed(g_chara_imgs[index]);
				} else {
					img = UIImage.imageNamed(g_chara_imgs_b[index]);
				}
			}
		}
		return img;
	}
	
	protected void g_reload_img() {
		int index = g_current_index;
		
		int img;
		
		img = this.load_img(index - 2);
		g_chara_ary[0].imageCache(img);
        
        img = this.load_img(index - 1);
        g_chara_ary[1].imageCache(img);
        
		img = this.load_img(index);
		g_chara_ary[2].imageCache(img);
        
		img = this.load_img(index + 1);
		g_chara_ary[3].imageCache(img);
        
		img = this.load_img(index + 2);
		g_chara_ary[4].imageCache(img);
	}
	
    protected void g_on_role(Object sender) {

    	// While the flag is set, a trigger only clears the slot animations and does not move.
    	if (g_is_animating) {
			g_chara_ary[0].removeAllAnimations();
			g_chara_ary[1].removeAllAnimations();
			g_chara_ary[2].removeAllAnimations();
			g_chara_ary[3].removeAllAnimations();
			g_chara_ary[4].removeAllAnimations();
		} else {
		    int idx = g_current_index;
		    
			// 次のキャラへ
			if (g_left_role == sender || g_ges_left == sender) {
		    	// The upper bound comes from g_scenario_lists.count(), not from the array length;
		    	// at the last list entry a further step returns before anything changes.
		    	if ((++idx) >= Instances.g_inst().g_scenario_lists.count()) {
		    		return;
		    	}
		    	
		    	g_current_index++;
		    	
		    	Instances.g_set_training_chara_index(g_current_index);
		    	Instances.g_reset_table_view(Instances.g_inst().g_scenario_lists.get(g_current_index));
				g_reset_info_text(g_current_index);

		    	g_is_animating = true;

		    	// The slot that is becoming the centre is drawn above the others.
		    	g_chara_base_view.bringSubviewToFront(g_chara_ary[3]);
		    }

			// 前のキャラへ
			if (g_right_role == sender || g_ges_right == sender) {
		    	idx--;
		    	// Stepping back stops at 0.
		    	if (idx >= 0) {
			    	g_is_animating = true;
			    	
			    	g_current_index--;
			    	
			    	Instances.g_set_training_chara_index(g_current_index);
			    	Instances.g_reset_table_view(Instances.g_inst().g_scenario_lists.get(g_current_index));
					g_reset_info_text(g_current_index);

					g_chara_base_view.bringSubviewToFront(g_chara_ary[1]);
		    	}
		    }
			// the move is done: the slots show the new neighbours and the next trigger moves again
			g_reload_img();
			g_is_animating = false;


		}
	}
	

}
