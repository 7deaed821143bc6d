/*
 * Holds a file with its pixel size and page count; only subclasses or package code can construct
 * it.
 */
package app.pdf.render;

import java.io.File;

public class PageFileInfo {
  File file;
  int width;
  int height;
  int pageCount;

  protected PageFileInfo() {
  }
}
