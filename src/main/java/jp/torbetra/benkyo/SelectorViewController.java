/*
 * Registers itself with Instances on load and records the pressed choice as an int: 0 from
 * g_on_yes, 1 from g_on_no and 2 from g_on_susp.
 */
package jp.torbetra.benkyo;

public class SelectorViewController extends SelectorViewController_header{
	protected void viewDidLoad() {
	    Instances.g_set_selectorViewController(this);
	}

	protected void g_on_yes() {
		g_result = 0;
	}
	protected void g_on_no() {
		g_result = 1;
	}
	protected void g_on_susp() {
		g_result = 2;
	}
}
