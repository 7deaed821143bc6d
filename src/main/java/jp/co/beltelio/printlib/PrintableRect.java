/*
 * A RectF subclass whose constructor only forwards the four edges to RectF.
 */
package jp.co.beltelio.printlib;

import android.graphics.RectF;

class PrintableRect extends RectF {
    PrintableRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }
}
