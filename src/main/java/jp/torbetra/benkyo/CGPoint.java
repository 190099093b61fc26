/*
 * Mutable pair of float coordinates, with a factory that builds one from x and y.
 */
package jp.torbetra.benkyo;

public class CGPoint {
	public float x;
	public float y;
	
	public static CGPoint CGPointMake(float _x, float _y)
	{
		CGPoint pt = new CGPoint();
		pt.x = _x;
		pt.y = _y;
		return pt;
	}
}
