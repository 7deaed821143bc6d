/*
 * Presents a byte array as a lone stream; once it is read through, no further stream follows and
 * reads return -1.
 */
package app.pdf.render;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class SimpleByteSource extends LazyInputSource {
  private byte[] data;
  
  public SimpleByteSource(byte[] data) {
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
