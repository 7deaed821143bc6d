/*
 * Page contract: reports its width and height, and draws itself onto a canvas.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;

public abstract interface PrintablePage {
  public abstract float getWidth();

  public abstract float getHeight();

  public abstract void draw(Canvas paramCanvas);
}
