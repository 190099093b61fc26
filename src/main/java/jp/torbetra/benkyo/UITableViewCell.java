/*
 * Table cell type that exposes a single public text label.
 */
package jp.torbetra.benkyo;

public class UITableViewCell {
	public UILabel textLabel;
}
