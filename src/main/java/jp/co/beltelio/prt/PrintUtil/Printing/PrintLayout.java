/*
 * Abstract print layout that holds a color mode, a scale and a rotation flag fixed at
 * construction. Subclasses supply page size, margins, fitting and drawing.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Picture;

public abstract class PrintLayout
{
	    private ColorMode colorMode;
	    /**
	     * Private and assigned only in the constructor, so getScale returns the constructed value
	     * unless a subclass overrides it.
	     */
	    private float scale;
	    private boolean rotated;

	    public PrintLayout(ColorMode colorMode, float scale, boolean rotated)
	    {
	        this.colorMode = colorMode;
	        this.scale = scale;
	        this.rotated = rotated;
	    }

	    public float getScale()
	    {
	        return scale;
	    }

	    public abstract void setScale(float scale);

	    public abstract void setPageSize(float width, float height);

	    public abstract void drawPicture(Picture picture, PaperBox paperBox, PaperBox paperBox2, Progress progress);

	    public abstract void setMargins(PaperBox margins);

	    public abstract void layout(PrintImage image, PaperBox paperBox, Progress progress);

	    /**
	     * BaseRenderer passes a zero-sized dest and reads it only when this returns true.
	     */
	    public abstract boolean fitInto(SizeFloat dest, SizeFloat src);

	    public ColorMode getColorMode()
	    {
	        return colorMode;
	    }

	    /**
	     * Fixed at 72 here; BaseRenderer divides the scale by this value.
	     */
	    public float getDpi()
	    {
	        return 72.f;
	    }

	    protected boolean isFixedScale()
	    {
	        return false;
	    }

	    public abstract void prepare();

	    public abstract void finish();

	    protected void onReset()
	    {
	    }

	    public boolean isRotated()
	    {
	        return rotated;
	    }
}
