/*
 * Table view type with a reload hook and a cell dequeue that returns null.
 */
package jp.torbetra.benkyo;

public class UITableView {

	public void reloadData()
	{
	}

	public UITableViewCell dequeueReusableCellWithIdentifier(String ident, NSIndexPath nsIndexPath) {
		return null;
	}
}
