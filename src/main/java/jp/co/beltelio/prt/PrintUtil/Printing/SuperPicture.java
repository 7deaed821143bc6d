/*
 * Describes sized drawable content: a width and height, plus rendering onto a Canvas.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;

public interface SuperPicture {
	public float getWidth();
	public float getHeight();
	public void draw(Canvas cnavas);
}
