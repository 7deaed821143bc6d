package app.pdf.render;

import app.pdf.print.job.PrintSettings;
import app.printing.sdk.common.settings.DuplexMode;

/**
 * Page flip command of the page-flip models, in the builder's two-letter form: "2F" and the
 * flip (0 none, 1 long edge, 2 short edge).
 */
class PageFlipCommands {

  /**
   * Sent before the pages: the job's flip.
   */
  static byte[] flipCommand(PrintSettings printJob) {
    byte flip = 0;
    if (printJob.duplex == DuplexMode.FlipOnLongEdge) {
      flip = 1;
    } else if (printJob.duplex == DuplexMode.FlipOnShortEdge) {
      flip = 2;
    }
    // 50 and 70 are ASCII '2' and 'F', followed by the flip value.
    return new byte[] { 50, 70, flip };
  }

  /**
   * Sent after the pages: flip off.
   */
  static byte[] flipCommand() {
    // Flip 0, so the printer goes back to no flip after the job.
    return new byte[] { 50, 70, 0 };
  }
}
