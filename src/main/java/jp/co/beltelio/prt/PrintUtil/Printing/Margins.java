/*
 * Holds page margins as left, top, right and bottom floats through RectF.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.RectF;

class Margins extends RectF {
	Margins(float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
	}
}
