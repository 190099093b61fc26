/*
 * Registers itself with Instances on load and starts an empty bubble list; g_end_thread
 * invalidates the bubble timer.
 */
package jp.torbetra.benkyo;

import java.util.ArrayList;

public class BubblePopViewController extends BubblePopViewController_header{
	protected void viewDidLoad(){
		Instances.g_set_bubblePopViewController(this);

		this.g_bubble_entry = new ArrayList<BubbleViewController>();
	}

	
	protected void g_end_thread(){
		this.g_bubble_thread.invalidate();
	}
}
