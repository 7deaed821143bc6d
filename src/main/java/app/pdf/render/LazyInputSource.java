/*
 * Reads a data source as a chain of streams. The first stream is opened on the first read, and
 * each time one is exhausted it is closed and the subclass supplies the next, until the subclass
 * returns null.
 */
package app.pdf.render;

import app.pdf.print.core.DataSource;

import java.io.IOException;
import java.io.InputStream;

public abstract class LazyInputSource implements DataSource {
  private InputStream stream;

  /**
   * Returns -1 only when the current stream ends and no next stream exists. When a next stream is
   * found, its first read is clamped to 0, so an empty next stream gives 0 rather than end of
   * data.
   */
  public int readChunk(byte[] buffer, int offset, int length) throws IOException {
    if (stream == null) {
      stream = openStream();
    }
    int n = stream.read(buffer, offset, length);
    if (n < 0) {
      stream.close();
      stream = nextStream();
      if (stream != null) {
        n = Math.max(0, stream.read(buffer, offset, length));
      }
    }
    return n;
  }

  protected abstract InputStream openStream();
  
  protected abstract InputStream nextStream();
  
  @Override
  protected void finalize() throws Throwable {
    try {
      if (stream != null)
        stream.close();
    } finally {
      super.finalize();
    }
  }

}
