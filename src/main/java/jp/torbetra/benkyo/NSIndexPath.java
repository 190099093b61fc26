/*
 * Holds a single public row index and nothing else.
 */
package jp.torbetra.benkyo;

public class NSIndexPath {
	public int row;
}
