package app.pdf.print.core.data;

import java.io.IOException;

/**
 * The print data a renderer hands on, read in order until read returns -1.
 */
public interface PrintOutput {
  int length();

  /**
   * May return 0 before the end; only -1 means all data has been read.
   */
  int read(byte[] buffer, int offset, int length) throws IOException;

  /**
   * After this, read returns -1 even if data is left.
   */
  void cancel();

  void close();
}
