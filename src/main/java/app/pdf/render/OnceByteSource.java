/*
 * Exposes a byte array as a single stream with nothing after it, so reading ends once the array is
 * consumed.
 */
package app.pdf.render;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class OnceByteSource extends LazyInputSource {
  private byte[] data;
  
  public OnceByteSource(byte[] data) {
    this.data = data;
  }

  @Override
  protected InputStream openStream() {
    return new ByteArrayInputStream(data);
  }

  @Override
  protected InputStream nextStream() {
    return null;
  }

  @Override
  public int length() {
    return data.length;
  }

}
