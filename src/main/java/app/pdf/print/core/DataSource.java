package app.pdf.print.core;

import java.io.IOException;

/**
 * A block of print data that is read in chunks.
 */
public interface DataSource {
  /**
   * Returns the bytes read; a negative count marks the end, and RenderedJob then moves on to the
   * next source.
   */
  int readChunk(byte[] buffer, int offset, int length) throws IOException;

  int length();
}
