package app.pdf.print.core;

/**
 * Receives a renderer's progress in percent (0-100).
 */
public abstract class ProgressListener {
  public abstract void onProgress(int progress);
}
