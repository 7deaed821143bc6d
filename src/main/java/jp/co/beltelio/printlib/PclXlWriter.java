/*
 * Encodes PCL XL command sequences as bytes onto an OutputStream, one public method per command
 * group. Multi-byte integers and floats go through writeUint16 and writeUint32 in the order chosen
 * by byteOrder, which starts at 0 and is not changed in this class. Coordinates are converted from
 * 72 units per inch to device units with the resolution given at construction; callers create a
 * new writer for each group of commands on the stream they target.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintStreamWriter;

import java.io.OutputStream;

class PclXlWriter extends PrintStreamWriter implements Printable {
    /**
     * 0 selects network order; the value also picks the header variant in writeHeader and is
     * written by writeColorSpace.
     */
    private int byteOrder = 0;
    private int resolution;

    public PclXlWriter(OutputStream outputStream, int resolution) {
        super(outputStream);
        this.resolution = resolution;
    }

    /**
     * Writes the float's IEEE 754 bit pattern as a 32-bit value in the current byte order.
     */
    private void writeRealValue(float value) {
        writeUint32(Float.floatToRawIntBits(value));
    }

    /**
     * The string is encoded with the platform default charset.
     */
    private void writeString2(String string) {
        writeByteArray(string.getBytes());
    }

    /**
     * The length is capped at 255, so writeDataLength always takes its one-byte form from here.
     */
    private void writeByteArray(byte[] bytes) {
        int length = bytes.length;
        if (length > 255) {
            length = 255;
        }
        writeDataLength(length);
        put(bytes);
    }

    /**
     * Only the low 16 bits are written; e.g. -270 becomes 0xFEF2, sent as FE then F2 in network
     * order.
     */
    private void writeUint16(int i) {
        if (byteOrder == 0) { // Network byte order
            writeByte2((i >> 8) & 0xFF);
            writeByte2((i >> 0) & 0xFF);
        } else { // Intel byte order
            writeByte2((i >> 0) & 0xFF);
            writeByte2((i >> 8) & 0xFF);
        }
    }

    private void writeUint32(int i) {
        if (byteOrder == 0) { // Network byte order
            writeByte2((i >> 24) & 0xFF);
            writeByte2((i >> 16) & 0xFF);
            writeByte2((i >> 8) & 0xFF);
            writeByte2((i >> 0) & 0xFF);
        } else { // Intel byte order
            writeByte2((i >> 0) & 0xFF);
            writeByte2((i >> 8) & 0xFF);
            writeByte2((i >> 16) & 0xFF);
            writeByte2((i >> 24) & 0xFF);
        }
    }

    private void writeByte2(int value) {
        put(value);
    }

    /**
     * After the 0xC8 marker the smallest of three widths is chosen; e.g. 300 gives 0xC1 followed
     * by 01 2C.
     */
    private void writeDataLength(int length) {
        writeByte2(0xC8); // Data length
        if (length < 256) {
            // UByte
            writeByte2(0xC0);
            writeByte2(length);
        } else if (length < 65536) {
            // UInt16
            writeByte2(0xC1);
            writeUint16(length);
        } else {
            // UInt32
            writeByte2(0xC2);
            writeUint32(length);
        }
    }

    /**
     * Ids up to 0xFF follow 0xF8 as one byte; larger ids follow 0xF9 as a 16-bit value.
     */
    private void writeOperator(int operator) {
        if (operator <= 0x00ff) {
            writeByte2(0xF8);
            writeByte2((byte) operator);
        } else {
            writeByte2(0xF9);
            writeUint16(operator);
        }
    }

    public int getByteOrder() {
        return byteOrder;
    }

    /**
     * Both coordinates are scaled by resolution/72 and truncated; e.g. 100 at 600 gives 833 (from
     * 833.33).
     */
    public void setCursorPosition(float pageX, float pageY) {
        float convertFactor = (float) resolution;
        writeByte2(0xD3);
        int x = (int) ((pageX * convertFactor) / 72f);
        writeUint16(x);
        int y = (int) ((pageY * convertFactor) / 72f);
        writeUint16(y);
        writeOperator(0x4C);
        writeByte2(0x6B);
    }

    /**
     * The third and fourth arguments receive the right and bottom edges from clipToPlacement; all
     * four are scaled by resolution/72 and written as 16-bit values.
     */
    public void setClipRectangle(float pageX, float pageY, float height, float width) {
        float convertFactor = (float) resolution;
        writeByte2(0xC0);
        writeByte2(0);
        writeOperator(0x53);
        writeByte2(0xE3);

        int x = (int) ((pageX * convertFactor) / 72f);
        writeUint16(x);
        int y = (int) ((pageY * convertFactor) / 72f);
        writeUint16(y);

        int x1 = (int) ((height * convertFactor) / 72f);
        writeUint16(x1);
        int y1 = (int) ((width * convertFactor) / 72f);
        writeUint16(y1);

        writeOperator(0x42);
        writeByte2(0x68);
    }

    /**
     * x and y are pixel counts written as given, while pictureWidth and pictureHeight are scaled
     * to device units for the destination size.
     */
    public void defineRasterPattern(int x, int y, float pictureWidth, float pictureHeight) {
        float convertFactor = (float) resolution;
        int sx = (int) ((pictureWidth * convertFactor) / 72f);
        int sy = (int) ((pictureHeight * convertFactor) / 72f);

        writeByte2(0xC0);
        writeByte2(0);
        writeOperator(0x64);
        writeByte2(0xC0);
        writeByte2(2);
        writeOperator(0x62);
        writeByte2(0xC1);
        writeUint16(x);
        writeOperator(0x6C);
        writeByte2(0xC1);
        writeUint16(y);
        writeOperator(0x6B);
        writeByte2(0xD1);
        writeUint16(sx);
        writeUint16(sy);
        writeOperator(0x67);
        writeByte2(0xB0);
    }

    /**
     * Writes the writeFxPcHeader block, the flag, paperSource when non-negative, then either the
     * paperSize code or, when it is negative, width and height divided by 72 as floats, e.g. 360
     * by 504 gives 5.0 by 7.0. A non-null label is written; simplexMode wins over duplexMode when
     * both are non-negative, and duplexOption is written only along with duplexMode.
     */
    public void beginPageSession(int flag, int paperSource, int paperSize, float width, float height, String label, int reserved, int simplexMode, int duplexMode, int duplexOption) {
        writeFxPcHeader();
        float inchWidth = width / 72f;
        float inchHeight = height / 72f;

        writeByte2(0xC0);
        writeByte2(flag);
        writeOperator(0x28);
        if (paperSource >= 0) {
            writeByte2(0xC0);
            writeByte2(paperSource);
            writeOperator(0x26);
        }
        if (paperSize >= 0) {
            writeByte2(0xC0);
            writeByte2(paperSize);
            writeOperator(0x25);
        } else {
            // Custom paper size in inches
            writeByte2(0xD5);
            writeRealValue(inchWidth);
            writeRealValue(inchHeight);
            writeOperator(0x2F);
            writeByte2(0xC0);
            writeByte2(0);
            writeOperator(0x30);
        }
        if (label != null) {
            writeString2(label);
            writeOperator(0x27);
        }
        if (simplexMode >= 0) {
            writeByte2(0xC0);
            writeByte2(simplexMode);
            writeOperator(0x34);
        } else if (duplexMode >= 0) {
            writeByte2(0xC0);
            writeByte2(duplexMode);
            writeOperator(0x35);
            if (duplexOption >= 0) {
                writeByte2(0xC0);
                writeByte2(duplexOption);
                writeOperator(0x36);
            }
        }
        writeByte2(0x43);
    }

    public void drawRasterRows(int row, int height, int compressionMode, int pixelsLength) {
        drawRasterBlock(row, height, compressionMode, 1, pixelsLength);
    }

    /**
     * Writes start row, row count, compression mode and rowCount, then a 32-bit data length; the
     * pixelsLength data bytes must be written by the caller right after, as copyCompressedData
     * does.
     */
    public void drawRasterBlock(int row, int height, int compressionMode, int rowCount, int pixelsLength) {
        writeByte2(0xC1);
        writeUint16(row);
        writeOperator(0x6D);
        writeByte2(0xC1);
        writeUint16(height);
        writeOperator(0x63);
        writeByte2(0xC0);
        writeByte2(compressionMode);
        writeOperator(0x65);
        writeByte2(0xC0);
        writeByte2(rowCount);
        writeOperator(0x6E);
        writeByte2(0xB1);
        writeByte2(0xFA);
        writeUint32(pixelsLength);
    }

    /**
     * The resolution is written twice as 16-bit values, e.g. 600 as 02 58.
     */
    public void startRasterFrame() {
        writeByte2(0xC0);
        writeByte2(0);
        writeOperator(0x86);
        writeByte2(0xD1);
        writeUint16(resolution);
        writeUint16(resolution);
        writeOperator(0x89);
        writeByte2(0xC0);
        writeByte2(2);
        writeOperator(0x8F);
        writeByte2(0x41);
    }

    public void setCursorOrigin(float f, float f2) {
        float convertFactor = (float) resolution;
        writeByte2(0xD3);
        int x = (int) ((f * convertFactor) / 72f);
        writeUint16(x);
        int y = (int) ((f2 * convertFactor) / 72f);
        writeUint16(y);
        writeOperator(0x2A);
        writeByte2(0x75);
    }

    /**
     * Copies are written in 16 bits, so counts above 65535 keep only their low bits.
     */
    public void setCopies(int copies) {
        writeByte2(0xC1);
        writeUint16(copies);
        writeOperator(0x31);
        writeByte2(0x44);
    }

    public void beginPage() {
        writeByte2(0x49);
    }

    public void setRectangleSize(float width, float height) {
        writeByte2(0xD5);
        writeRealValue(width);
        writeRealValue(height);
        writeOperator(0x2B);
        writeByte2(0x77);
    }

    public void setMediaSource(int i) {
        writeByte2(0xC0);
        writeByte2(i);
        writeOperator(0x03);
        writeByte2(0x6A);
    }

    /**
     * Writes a 7-byte string preceded by its one-byte length and followed by a fixed operator.
     */
    public void writeFxPcHeader() {
        writeByte2(0xC8);
        writeByte2(0xC0);
        writeByte2(0x07);
        put("FXPC=00");
        writeByte2(0xF8);
        writeByte2(0x81);
        writeByte2(0x47);
    }

    public void setPlaneCount(int planeCount) {
        writeByte2(0xC3);
        writeUint16(planeCount);
        writeOperator(0x29);
        writeByte2(0x76);
    }

    public void endRasterObject() {
        writeByte2(0xB2);
    }

    /**
     * setStartRow and setEndRow write the same operator id and differ only in the final byte.
     */
    public void setStartRow(int i) {
        writeByte2(0xC0);
        writeByte2(i);
        writeOperator(0x2D);
        writeByte2(0x78);
    }

    public void endPageSetup() {
        writeByte2(0x44);
    }

    public void setMarginOffset(int i) {
        writeByte2(0xC0);
        writeByte2(i);
        writeOperator(0x2C);
        writeByte2(0x7B);
    }

    public void endPageBlock() {
        writeByte2(0x42);
    }

    public void setEndRow(int i) {
        writeByte2(0xC0);
        writeByte2(i);
        writeOperator(0x2D);
        writeByte2(0x7C);
    }

    /**
     * The leading character depends on byteOrder; with the default 0 it is '('.
     */
    public void writeHeader() {
        put(byteOrder == 1 ? ") HP-PCL XL;2;1\n" : "( HP-PCL XL;2;1\n");
    }

    public void writeFxCcHeader() {
        writeByte2(0xC8);
        writeByte2(0xC0);
        writeByte2(0x07);
        put("FXCC=00");
        writeByte2(0xF8);
        writeByte2(0x81);
        writeByte2(0x47);
    }

    /**
     * The current byteOrder is written as one of the values.
     */
    public void writeColorSpace() {
        writeByte2(0xC0);
        writeByte2(0);
        writeOperator(0x88);
        writeByte2(0xC0);
        writeByte2(byteOrder);
        writeOperator(0x82);
        writeByte2(0x48);
    }

    public void popGState() {
        writeByte2(0x60);
    }

    public void pushGState() {
        writeByte2(0x61);
    }

    public void endPath() {
        writeByte2(0x69);
    }

    public void endOutput() {
        writeByte2(0x74);
    }
}
