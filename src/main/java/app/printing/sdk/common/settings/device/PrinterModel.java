package app.printing.sdk.common.settings.device;

/**
 * Printer model, which names the printer language the job is rendered in.
 */
public enum PrinterModel {
  Jpeg_BH11,
  Jpeg_BH9,
  Jpeg_BHmini11,
  Jpeg_BHS13,
  BrotherCommonPDL_ManualPageFlip,
  BrotherCommonPDL_AutoPageFlip,
  PostScript,
  PCL_BrotherMonochrome
}
