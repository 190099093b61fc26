/*
 * Base holding the three choice buttons and the integer result the subclass sets.
 */
package jp.torbetra.benkyo;

public class SelectorViewController_header extends UIViewController{
	public UIButton g_button_yes;
	public UIButton g_button_susp;
	public UIButton g_button_no;
	public int g_result;
}
