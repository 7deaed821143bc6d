/*
 * Holds a mutable float x/y point, built through Make or by copying another.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public class CGPoint {
	/**
	 * Shared instance whose fields are public; copy it before changing x or y.
	 */
	public static final CGPoint Zero = new CGPoint(0,0);
	
	public float x;
	public float y;
	
	public static CGPoint Make(float x, float y) {
		return new CGPoint(x,y);
	}
	
	private CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public CGPoint(CGPoint p) {
		x = p.x;
		y = p.y;
	}
	
	@Override
	public String toString() {
		return String.format("(%f,%f)", x,y);
	}
}
