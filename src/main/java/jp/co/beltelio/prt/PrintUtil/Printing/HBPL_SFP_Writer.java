/*
 * Serialises HBPL SFP commands into the output stream through the inherited put8, put16 and put32.
 * Each command is an opcode byte, followed by attributes. Each attribute is written as an
 * attribute byte and then a typed value. A typed value begins with a type byte: 0xa0|type for a
 * number, 0xb0|type for an array, 0xc0|type for a pair or 0xd0|type for a box. The value follows
 * in one, two or four bytes, selected by that type. HBPL_SFP_Context calls these in nested order:
 * begin job, then for each page begin page, begin image, draw image, the ALLA5 header and raw
 * data, end image and end page, and finally end job.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.OutputStream;

public class HBPL_SFP_Writer extends HBPLWriter implements HBPL_SFP {
  private static final String TAG = HBPL_SFP_Writer.class.getCanonicalName();

  public HBPL_SFP_Writer(OutputStream ost) {
    super(ost);
  }

  public void putBeginJob(int code, int clientCode, int clientVider) {
    put8(0x41);

    put8(0x81);
    putNumber(1, code);

    put8(0x82);
    putNumber(2, clientCode);

    put8(0x83);
    putNumber(2, clientVider);
  }

  public void putEndJob() {
    put8(0x42);
  }

  public void putBeginPage(int orient, int mediaIn, int mediaOut,
                           int mediaSize, float mediaWidth, float mediaHeight,
                           int offsetX, int offsetY, int duplex,
                           long pageNumber,
                           long printAreaSizeX, long printAreaSizeY,
                           int noCharge,
                           int compression, int colorSpace, int pixelOrder, int numColorPlanes, int colorDepth, int decodeBackgroundControl,
                           long dataAreaSizeX, long dataAreaSizeY) {
    put8(0x43);

    put8(0x91);
    putNumber(1, orient);

    put8(0x92);
    putNumber(1, mediaIn);

    put8(0x93);
    putNumber(1, mediaOut);

    put8(0x94);
    putNumber(1, mediaSize);

    // For a standard size, w and h stay 0, so the size pair is written as 0, 0.
    float w = 0;
    float h = 0;

    // custom size: points to 600 dpi dots
    if( mediaSize == 0xff ) {
      // For example, a custom 612 x 792 media size becomes 5100 x 6600 dots.
      w = mediaWidth *(600.0f/72.0f);
      h = mediaHeight*(600.0f/72.0f);
    }

    put8(0x95);
    putXY(2, Math.round(w), Math.round(h));

    put8(0x96);
    putNumber(1, 3);

    put8(0x97);
    putXY(3, offsetX, offsetY);

    put8(0x98);
    putNumber(1, duplex);

    put8(0x99);
    putNumber(4, pageNumber);

    put8(0x9a);
    putXY(4, printAreaSizeX, printAreaSizeY);

    put8(0x9b);
    putNumber(1, noCharge);

    put8(0x9c);
    putNumber(1, compression);

    put8(0x9d);
    putNumber(1, colorSpace);

    put8(0x9e);
    putNumber(1, pixelOrder);

    put8(0x9f);
    putNumber(1, numColorPlanes);

    put8(0xa0);
    putNumber(1, colorDepth);

    put8(0xa1);
    putNumber(1, decodeBackgroundControl);

    put8(0xa2);
    putXY(4, dataAreaSizeX, dataAreaSizeY);
  }

  public void putEndPage(int forceEjectPage) {
    put8(0x44);

    put8(0xaf);
    putNumber(1, forceEjectPage);
  }

  public void putBeginImage() {
    put8(0x51);
  }

  public void putDrawImage(int plane, long dataSize) {
    put8(0x52);

    put8(0xa3);
    putNumber(1, plane);

    put8(0xa4);
    // The data size goes out as the byte 0xb1, then the number type byte 0xa4, then the size as a
    // 4-byte value.
    putArray(1, 4, dataSize);
  }

  public void putEndImage() {
    put8(0x53);
  }

  // 32-byte header preceding the ALLA5 compressed data
  public void putAlla5Header(int param) {
    // Eight 4-byte words make exactly 32 bytes. This is why the context adds 32 to the compressed
    // length it passes to putDrawImage. The first word is the header length itself.
    put32(32L);

    put32(param);

    put32(0x43210L);
    put32(0x42a1L);
    put32(255L<<16);
    put32(0L);
    put32(0L);
    put32(0L);
  }

  private void putNumber(int type, int number) {
    _putNumber(type, number);
  }

  private void putNumber(int type, long number) {
    // The value is narrowed to int, so bits above 32 are dropped before encoding.
    _putNumber(type, (int)number);
  }

  private void putNumber(int type, float number) {
    // The raw float bits travel as an int, so that type 6 in _putNumber can rebuild the float and
    // write it with put32.
    _putNumber(type, Float.floatToRawIntBits(number));
  }

  /**
   * Types 1, 2/3 and 4/5 write the low value in one, two and four bytes. A type not in the switch
   * writes only its type byte.
   */
  private void _putNumber(int type, int number) {
    put8(0xa0 | type);

    switch( type ) {
    case 1:
      put8(number);
      break;
    case 2:
    case 3:
      put16(number);
      break;
    case 4:
    case 5:
      put32(number);
      break;
    case 6:
      {
        float number_f = Float.intBitsToFloat(number);
        put32(number_f);
      }
      break;
    }
  }

  private void putArray(int type, int numType, long numNumber) {
    put8(0xb0 | type);
    putNumber(numType, numNumber);
  }

  private void putXY(int type, int x, int y) {
    _putXY(type, (int)x, (int)y);
  }

  private void putXY(int type, long x, long y) {
    _putXY(type, (int)x, (int)y);
  }

  private void putXY(int type, float x, float y) {
    _putXY(type, Float.floatToRawIntBits(x), Float.floatToRawIntBits(y));
  }

  /**
   * Both coordinates use the same width rule as _putNumber. Type 6 rebuilds two floats from their
   * raw bits.
   */
  private void _putXY(int type, int xx, int yy) {
    put8(0xc0 | type);

    switch( type ) {
    case 1:
      put8(xx);
      put8(yy);
      break;
    case 2:
    case 3:
      put16(xx);
      put16(yy);
      break;
    case 4:
    case 5:
      put32(xx);
      put32(yy);
      break;
    case 6:
      {
        float xx_f = Float.intBitsToFloat(xx);
        float yy_f = Float.intBitsToFloat(yy);
        put32(xx_f);
        put32(yy_f);
      }
      break;
    }
  }

  /**
   * Same width rule for four values, but this switch has no float case, so type 6 writes only the
   * type byte.
   */
  private void putBOX(int type, int left, int top, int right, int bottom) {
    put8(0xd0 | type);

    switch( type ) {
    case 1:
      put8(left);
      put8(top);
      put8(right);
      put8(bottom);
      break;
    case 2:
    case 3:
      put16(left);
      put16(top);
      put16(right);
      put16(bottom);
      break;
    case 4:
    case 5:
      put32(left);
      put32(top);
      put32(right);
      put32(bottom);
      break;
    }
  }
}
