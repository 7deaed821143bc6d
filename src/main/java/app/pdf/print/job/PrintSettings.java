/*
 * Holds one job's settings as public fields with defaults: A4, 300 by 300 dpi, normal margins,
 * one-sided, one copy, colour, fit to the printable area, automatic rotation.
 */
package app.pdf.print.job;

import app.pdf.print.core.setting.PrintArea;
import app.pdf.print.core.setting.option.CustomScale;
import app.pdf.print.core.setting.option.LayoutType;
import app.pdf.print.core.setting.option.Orientation;
import app.pdf.print.core.setting.option.PrintMode;
import app.pdf.print.core.setting.option.ScalingMode;
import app.printing.sdk.common.settings.ColorMode;
import app.printing.sdk.common.settings.DuplexMode;
import app.printing.sdk.common.settings.Resolution;
import app.printing.sdk.common.settings.device.MarginType;
import app.printing.sdk.common.settings.device.MediaType;
import app.printing.sdk.common.settings.device.PrintQuality;

import com.print.sdk.media.size.MediaSize;

/**
 * The settings of one print job; a renderer reads them, and may change the scaling.
 */
public class PrintSettings {
  public MediaSize paperSize = MediaSize.A4;
  /**
   * Dots per inch across and down; the printable area in dots is this times the margin type's area
   * in inches.
   */
  public Resolution size = new Resolution(300, 300);
  public MarginType marginType = MarginType.Normal;
  public DuplexMode duplex = DuplexMode.Simplex;
  public int copies = 1;
  public MediaType mediaType = MediaType.Plain;
  public ColorMode colorMode = ColorMode.Color;
  public PrintQuality qualityMode = PrintQuality.Normal;
  public ScalingMode scaling = ScalingMode.UniformFitToPrintableArea;
  /**
   * Used only with CustomScaling; if it is null, that mode keeps the computed layout scale,
   * centred.
   */
  public CustomScale customScale;
  public Orientation orientation = Orientation.AutoRotation;
  public LayoutType layout;
  public PrintMode mode;
  public PrintArea area;
}
