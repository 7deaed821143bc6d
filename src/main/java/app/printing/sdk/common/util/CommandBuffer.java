package app.printing.sdk.common.util;

import java.io.ByteArrayOutputStream;

/**
 * Joins command blocks into one byte array.
 */
public class CommandBuffer {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  /**
   * Appends in call order; a null array throws.
   */
  public void append(byte[] bytes) {
    out.write(bytes, 0, bytes.length);
  }

  /**
   * Returns a copy, so later appends do not change it.
   */
  public byte[] toByteArray() {
    return out.toByteArray();
  }
}
