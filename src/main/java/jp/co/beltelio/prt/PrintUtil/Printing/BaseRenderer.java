/*
 * Base page renderer that keeps a PrintLayout and works out the whole-number size at which an
 * image is placed in a paper box. The layout supplies the color mode, scale, DPI and rotation
 * flag. Its fitInto decides how large an area the scaled box may fill. Subclasses supply the
 * drawing, since drawBitmap here does nothing.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;

public abstract class BaseRenderer implements PageRenderer {

	    final PrintLayout settings;

	    protected BaseRenderer(PrintLayout settings)
	    {
	        this.settings = settings;
	    }

	    @Override
	    public ColorMode getDocument()
	    {
	        return settings.getColorMode();
	    }

	    @Override
	    public void drawBitmap(Bitmap bitmap, PaperBox box, Progress progress)
	    {
	    }

	    /**
	     * Returns the image size capped by the fitted area, or the raw image size when the scale
	     * is not positive or fitInto rejects the box.
	     */
	    @Override
	    public SizeFloat computeScale(PrintImage image, PaperBox box)
	    {
	        int width = 0;
	        int height = 0;
	        boolean valid = false;

	        SizeFloat imageSize = image.getSize(settings.isRotated());

	        float scale = settings.getScale();

	        if (scale > 0.f)
	        {
	            // Turns the scale into a factor per layout DPI; with getDpi at 72, a scale of 144
	            // doubles each side of the box.
	            scale /= settings.getDpi();

	            SizeFloat scaled = box.size;

	            float sceiling = scaled.width * scale;
	            float wceiling = scaled.height * scale;

	            SizeFloat fitted = SizeFloat.create(0.f, 0.f);

	            // fitInto fills fitted from the scaled box, and a false result sends the method to
	            // the raw image size below.
	            valid = settings.fitInto(fitted, SizeFloat.create(sceiling, wceiling));

	            if (valid)
	            {
	                float wfloor = Math.abs(fitted.width);
	                float sfloor = Math.abs(fitted.height);

	                boolean portrait = imageSize.width <= imageSize.height;
	                boolean fitToPortrait = wfloor <= sfloor;

	                // Match the fitted area's orientation to the image's
	                if (portrait != fitToPortrait)
	                {
	                    float temp = wfloor;

	                    wfloor = sfloor;
	                    sfloor = temp;
	                }

	                // Each side is capped by the image and rounded; fitted (-300, 150) gives 300
	                // and 150, a 100x400 portrait image swaps them to 150 and 300, and the result
	                // is 100x300.
	                width = Math.round(Math.min(imageSize.width, wfloor));
	                height = Math.round(Math.min(imageSize.height, sfloor));
	            }
	        }

	        boolean invalid = !valid;

	        // Reached when the scale is zero or negative or fitInto fails; here sides are
	        // truncated, not rounded.
	        if (invalid)
	        {
	            width = (int) imageSize.width;
	            height = (int) imageSize.height;
	        }

	        return SizeFloat.create(width, height);
    }

}
