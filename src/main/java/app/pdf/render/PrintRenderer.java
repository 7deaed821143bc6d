/*
 * Base for per-printer renderers. create picks a subclass by printer model. render runs that
 * subclass's renderPages into a SourceCollector, reports progress 1 before and 100 after, and
 * returns the collected job. cancel sets a flag that subclasses can read through isCancelled.
 */
package app.pdf.render;

import app.pdf.print.core.PrintException;
import app.pdf.print.core.ProgressListener;
import app.pdf.print.core.data.PrintOutput;
import app.pdf.print.core.setting.option.PrinterSpec;
import app.pdf.print.job.PrintSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class PrintRenderer {

  private boolean cancelled = false;
  private PrinterSpec printer = null;
  private PrintOutput output = null;
  private ProgressListener progressListener;
  
  protected PrintRenderer(PrinterSpec printer, ProgressListener progressListener) {
    this.printer = printer;
    this.progressListener = progressListener;
  }

  /**
   * Image-based languages share RasterJobCreator, PostScript has its own, and every other language
   * falls back to DefaultRenderer.
   */
  public static PrintRenderer create(PrinterSpec printer, ProgressListener progressListener) {
    PrintRenderer r = null;
    switch(printer.model) {
      case Jpeg_BH11:
      case Jpeg_BH9:
      case Jpeg_BHmini11:
      case Jpeg_BHS13:
      case BrotherCommonPDL_ManualPageFlip:
      case BrotherCommonPDL_AutoPageFlip:
        r = new RasterJobCreator(printer, progressListener);
        break;
      case PostScript:
        r = new PostScriptRenderer(printer, progressListener);
        break;
      default:
        r = new DefaultRenderer(printer, progressListener);
        break;
    }
    return r;
  }
  
  /**
   * Any exception, including PrintException or IOException from renderPages, is printed and
   * swallowed, so the caller gets null and progress 100 is not reported. The raw List is handed on
   * where renderPages declares List<File>.
   */
  public RenderedJob render(PrintSettings settings, List page, File pdfFile) {
    RenderedJob result = null;
    try {
      reportProgress(1);
      SourceCollector collector = new SourceCollector();
      renderPages(printer, settings, page, pdfFile, collector);
      reportProgress(100);
      result = collector.build();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Only sets the flag; nothing here interrupts a running renderPages, and nothing clears the
   * flag.
   */
  public void cancel() {
    cancelled = true;
  }

  /**
   * The listener is optional; with null, progress goes nowhere.
   */
  protected void reportProgress(int progress) {
    if (progressListener != null)
      progressListener.onProgress(progress);
  }
  
  protected abstract void renderPages(PrinterSpec printer, PrintSettings settings, 
      List<File> page, File pdfFile, PageSink sink) throws PrintException, IOException;

  protected boolean isCancelled() {
    return cancelled; 
  }
}
