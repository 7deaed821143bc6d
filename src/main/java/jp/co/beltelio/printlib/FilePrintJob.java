/*
 * Turns a list of files into a print job named after the first file, then drives printing through
 * the context in a fixed order, stopping early when preparation or the permission check fails.
 */
package jp.co.beltelio.printlib;

import android.net.Uri;

import java.io.File;
import java.util.List;

class FilePrintJob extends PrintJob {

  private Uri uri;
  private String path;
  private String fileName;

  public FilePrintJob(List files, PrintSettings settings) {
    super(files, settings);
    path = ((File) files.get(0)).getAbsolutePath();
    // Takes the text after the last slash, so "/sdcard/a/doc.pdf" gives "doc.pdf"; with no slash,
    // lastIndexOf is -1 and the whole path is kept.
    fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
  }

  @Override
  public String getDocumentName() {
    return path;
  }

  @Override
  public String getJobName() {
    return fileName;
  }

  public Uri getUri() {
    return uri;
  }

  @Override
  public void print(PrintContext context) {
    if (!context.prepareJob(this)) {
      return;
    }
    context.createProgress();
    if (!context.isJobAllowed(this)) {
      return;
    }
    context.printJob(this);
  }
}
