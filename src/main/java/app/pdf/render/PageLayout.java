/*
 * Works out orientation, fit axis, scale factor and the visible crop rectangle for placing an
 * image on a printable area. Orientation is decided first. The fit axis is then chosen by
 * comparing aspect ratios against the printable area with its sides swapped. The crop is trimmed
 * only under UniformFillPrintableArea.
 */
package app.pdf.render;

import android.graphics.Rect;

import app.pdf.print.core.setting.option.ScalingMode;

class PageLayout {
  public Rect bounds = new Rect();
  public int pageWidth, pageHeight;
  public float scale;
  public boolean fitWidth = false;
  public boolean landscape = false;
  
  /**
   * printOriginHeight is paired with pageWidth and printOriginWidth with pageHeight throughout, so
   * the printable area is measured turned relative to the page.
   */
  public PageLayout(int imageWidth, int imageHeight, int printOriginWidth, int printOriginHeight, SettingsSnapshot settings) {
    // Orientations other than AutoRotation and Landscape leave landscape false.
    switch(settings.orientation) {
      case AutoRotation:
        // Picks landscape when the image's long side disagrees with the printable area's: a tall
        // area (height at least width) with a wide image, or a wide area with a tall image.
        if (printOriginHeight >= printOriginWidth)
          landscape = (imageHeight < imageWidth);
        else 
          landscape = (imageHeight > imageWidth);
        break;
      case Landscape:
        landscape = true;
        break;
      default:
        break;
    }
    // In portrait the image's width and height are swapped into pageHeight and pageWidth.
    if (landscape){
      pageHeight = imageHeight;
      pageWidth = imageWidth;
    }
    else {
      pageHeight = imageWidth;
      pageWidth = imageHeight;
    }
    
    // Example: page 1000 by 500 on an area 400 wide and 800 high gives 1000/800 = 1.25 against
    // 500/400 = 1.25, so fitWidth is true and scale is 800/1000 = 0.8, unless fill mode inverts
    // the choice.
    if (((float)pageWidth / (float)printOriginHeight) 
        >= ((float)pageHeight / (float)printOriginWidth) ) {
      // UniformFillPrintableArea이면 판정을 반전한다 (XOR)
      if (settings.scaling == ScalingMode.UniformFillPrintableArea) {
        fitWidth = false;
      } else {
        fitWidth = true;
      }
    } else {
      // UniformFillPrintableArea이면 판정을 반전한다 (XOR)
      if (settings.scaling == ScalingMode.UniformFillPrintableArea) {
        fitWidth = true;
      } else {
        fitWidth = false;
      }
    }
    if (fitWidth) {
      scale = (float)printOriginHeight / (float)pageWidth;
    } else {
      scale = (float)printOriginWidth / (float)pageHeight;
    }
    
    // Fill mode covers the area, so the overflowing axis is cropped evenly on both sides by a
    // rounded half of the excess. Example: page 1000 by 400 on an area 400 wide and 800 high: fill
    // makes fitWidth false, scale 400/400 = 1, visible height 800, margin (1000 - 800)/2 = 100.
    if (settings.scaling == ScalingMode.UniformFillPrintableArea) {
      int displayMargin = 0;
      if (fitWidth) {
        float visiblePageWidth = (float)printOriginWidth / scale;
        displayMargin = (int)((float)(pageHeight - visiblePageWidth) / 2.0f + 0.5);
        // Which image edges get trimmed depends on landscape, because portrait swapped the page
        // axes against the image axes.
        if (landscape){
          bounds.left = 0;
          bounds.right = imageWidth;
          bounds.top = displayMargin;
          bounds.bottom = imageHeight - displayMargin;
        } else {
          bounds.left = displayMargin;
          bounds.right = imageWidth - displayMargin;
          bounds.top = 0;
          bounds.bottom = imageHeight;        
        }
      } else {
        float visiblePageHeight = (float)printOriginHeight / scale;
        displayMargin = (int)((float)(pageWidth - visiblePageHeight) / 2.0f + 0.5);
        if (!landscape){
          bounds.left = 0;
          bounds.right = imageWidth;
          bounds.top = displayMargin;
          bounds.bottom = imageHeight - displayMargin;
        } else {
          bounds.left = displayMargin;
          bounds.right = imageWidth - displayMargin;
          bounds.top = 0;
          bounds.bottom = imageHeight;        
        }
      }
    } else {
      // Outside fill mode the whole image is kept.
      bounds.left = 0;
      bounds.right = imageWidth;
      bounds.top = 0;
      bounds.bottom = imageHeight;
    }
  }
  
}
