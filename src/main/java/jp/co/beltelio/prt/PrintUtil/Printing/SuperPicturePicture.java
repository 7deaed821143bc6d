/*
 * Adapts an Android Picture to SuperPicture by passing size queries and drawing to the wrapped
 * Picture, which getPicture also returns.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;
import android.graphics.Picture;

public class SuperPicturePicture implements SuperPicture {

	private Picture _picture;

	public SuperPicturePicture(Picture p) {
		_picture = p;
	}
	
	public Picture getPicture() {
		return _picture;
	}
	
	@Override
	public float getWidth() {
		// Picture reports int dimensions, which are widened to float here.
		return _picture.getWidth();
	}

	@Override
	public float getHeight() {
		return _picture.getHeight();
	}

	@Override
	public void draw(Canvas cnavas) {
		_picture.draw(cnavas);
	}

}
