/*
 * Supplies a whole byte array as one stream with no follow-on stream, and carries a done flag that
 * only code in this package can set through markDone.
 */
package app.pdf.render;

import app.pdf.print.core.RawSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArraySource extends LazyInputSource implements RawSource {
  private byte[] data;
  private boolean done;
  
  public ByteArraySource(byte[] data) {
    this.data = data;
    done = false;
  }
  
  @Override
  protected InputStream openStream() {
    return new ByteArrayInputStream(data);
  }

  @Override
  protected InputStream nextStream() {
    return null;
  }

  /**
   * Package-private; nothing here clears the flag once it is set.
   */
  void markDone() {
    done = true;
  }
  
  public boolean isDone() {
    return done;
  }

  @Override
  public int length() {
    return data.length;
  }
}
