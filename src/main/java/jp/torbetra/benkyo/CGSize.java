/*
 * Mutable width and height pair, with a factory that sets both.
 */
package jp.torbetra.benkyo;

public class CGSize {
	public float width;
	public float height;
	
	public static CGSize CGSizeMake(float w, float h)
	{
		CGSize sz = new CGSize();
		sz.width = w;
		sz.height = h;
		return sz;
	}
}
