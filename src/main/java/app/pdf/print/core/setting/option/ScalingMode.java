/*
 * How each image is sized into the printable area; CustomScaling reads the job's customScale.
 */
package app.pdf.print.core.setting.option;

public enum ScalingMode {
  NoScaling,
  NoScalingAtPrintableAreaCenter,
  CustomScaling,
  UniformFitToPrintableArea,
  UniformFillPrintableArea
}
