/*
 * Mutable rectangle made of an origin point and a size, both created at construction so they are
 * never null.
 */
package jp.torbetra.benkyo;

public class CGRect {
	public CGSize size;
	public CGPoint origin;
	
	public CGRect(){
		super();
		size = new CGSize();
		origin  = new CGPoint();
	}
	
	public static CGRect CGRectMake(float x, float y, float w, float h)
	{
	   	CGRect rc = new CGRect();
		rc.origin.x = x;
		rc.origin.y = y;
		rc.size.width =w;
		rc.size.height = h;
		return rc;		
	}
	
	/**
	 * Copies the values into this rectangle's own size and origin objects rather than sharing
	 * rc's, so later changes to rc do not reach this one.
	 */
	void set(CGRect rc)
	{
		this.size.height=rc.size.height;
		this.size.width=rc.size.width;
		this.origin.x=rc.origin.x;
		this.origin.y=rc.origin.y;
	}
	
	
}
