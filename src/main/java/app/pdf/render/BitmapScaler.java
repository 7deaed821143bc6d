/*
 * Carries a bitmap with an enlargement factor and, when the factor is above 1, writes it into
 * print settings as a custom scale and switches them to custom scaling.
 */
package app.pdf.render;

import android.graphics.Bitmap;

import app.pdf.print.core.setting.HorizontalAlign;
import app.pdf.print.core.setting.VerticalAlign;
import app.pdf.print.core.setting.option.CustomScale;
import app.pdf.print.core.setting.option.ScalingMode;
import app.pdf.print.job.PrintSettings;

public class BitmapScaler {
  public Bitmap bitmap;
  public double scale;
  
  public BitmapScaler(Bitmap bitmap, double scale) {
    this.bitmap = bitmap;
    this.scale = scale;
  }
  
  /**
   * Changes settings in place. Example: scale 2.0 with NoScaling sets CustomScale(2.0, 2.0) and
   * mode CustomScaling; with CustomScaling and an existing 1.5 by 1.5 scale it becomes 3.0 by 3.0.
   * Other modes, or CustomScaling with no scale set, leave settings untouched.
   */
  public void applyScale(PrintSettings settings) {
    if (this.scale <= 1.0) {
      // 축소 이미지의 경우 그대로 둔다.
      return;
    }
    if (settings.scaling == ScalingMode.NoScaling) {
      settings.customScale = new CustomScale(scale, scale);
    }
    else if (settings.scaling == ScalingMode.NoScalingAtPrintableAreaCenter) {
      settings.customScale = new CustomScale(scale, scale, HorizontalAlign.CENTER, VerticalAlign.CENTER);
    }
    else if (settings.scaling == ScalingMode.CustomScaling) {
      CustomScale user = settings.customScale;
      if (user != null) {
        user.scaleX *= scale;
        user.scaleY *= scale;
      }
      else {
        return;
      }
    }
    else {
      return;
    }
    // 확대 배율을 적용했으므로 사용자 지정 배율 모드로 바꾼다.
    settings.scaling = ScalingMode.CustomScaling; 
  }
  
  /**
   * Uses the same 1.0 threshold as the early return in applyScale.
   */
  public boolean needsScaling() {
    return (scale > 1.0);
  }
}
