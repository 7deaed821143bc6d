package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;

/**
 * Records a scaling to replay on a Canvas; draw applies the same sx and sy on every call.
 */
class ScaleOperation2 extends CanvasOperation {
	private float m_sx;
	private float m_sy;

	public ScaleOperation2(float sx, float sy) {
		m_sx = sx;
		m_sy = sy;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.scale(m_sx, m_sy);
	}

}
