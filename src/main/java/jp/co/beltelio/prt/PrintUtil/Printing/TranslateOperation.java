/*
 * Holds a horizontal and vertical offset and, when drawn, shifts the canvas origin by them.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;

class TranslateOperation extends CanvasOperation {
	private float m_dx;
	private float m_dy;

	public TranslateOperation(float dx, float dy) {
		m_dx = dx;
		m_dy = dy;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.translate(m_dx, m_dy);
	}

}
