/*
 * Copies six fields out of a PrintSettings at construction, so later layout code reads values that
 * stay fixed even if the settings object changes. Only references are copied, so customScale still
 * points at the same CustomScale object. A later change to that object's fields, such as the
 * multiply in BitmapScaler's custom-scaling branch, shows through here too.
 */
package app.pdf.render;

import app.pdf.print.core.setting.PrintArea;
import app.pdf.print.core.setting.option.CustomScale;
import app.pdf.print.core.setting.option.LayoutType;
import app.pdf.print.core.setting.option.Orientation;
import app.pdf.print.core.setting.option.PrintMode;
import app.pdf.print.core.setting.option.ScalingMode;
import app.pdf.print.job.PrintSettings;

public class SettingsSnapshot {
  public ScalingMode scaling;
  public PrintMode mode;
  public PrintArea area;
  public CustomScale customScale;
  public Orientation orientation;
  public LayoutType layout;
  
  public SettingsSnapshot(PrintSettings settings) {
    scaling = settings.scaling;
    customScale = settings.customScale;
    layout = settings.layout;
    orientation = settings.orientation;
    mode = settings.mode;
    area = settings.area;
  }
}
