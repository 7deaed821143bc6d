package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;

/**
 * Records a rotation to replay on a Canvas; draw applies the same angle on every call.
 */
class RotateOperation extends CanvasOperation {
	private float m_degrees;

	public RotateOperation(float degrees) {
		m_degrees = degrees;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.rotate(m_degrees);
	}

}
