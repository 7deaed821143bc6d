/*
 * Writes fixed-size binary records to the device through LittleEndianWriter. Each record starts
 * with a 4-byte escape header and is filled out with zero bytes. The length byte in each header is
 * 60, and the padding counts make the body add up to that when shorts take two bytes and
 * writeByte3 writes one.
 */
package jp.co.beltelio.printlib;

import java.io.OutputStream;

class PrinterStream
	extends LittleEndianWriter 
	implements DeviceCapabilities {

    public PrinterStream(OutputStream ost) {
	super(ost);
    }

    /**
     * Writes ESC, then the 16-bit code one byte at a time with the high byte first, then the
     * length byte; for example, 0x4a50 becomes 1B 4A 50.
     */
    private void writeEscape(int start, int end) {
	final int ESCSTART = 0x1b;
	int start0 = start >> 8;
	int start1 = start & 0xFF;
	writeByte3(ESCSTART);
	writeByte3(0xFF & start0);
	writeByte3(0xFF & start1);
	writeByte3(end);
    }

    private void writePadding(int size) {
	for (int j = 0; j < size; ++j) {
	    writeByte3(0x00);
	}
    }

    /**
     * The body is one short and four bytes, followed by 54 zero bytes.
     */
    public void writeJobSettings(int copy, int u, int p, boolean a, boolean b) {
	final int PAGEESCAPE = 0x4a50;
	final int LENPAGE0 = 60;
	writeEscape(PAGEESCAPE, LENPAGE0);
	writeShort(copy);
	writeByte3(u);
	writeByte3(p);
	writeByte3(a ? 1 : 0);
	writeByte3(b ? 1 : 0);
	final int LENPAGE0LEFT = 54;
	writePadding(LENPAGE0LEFT);
    }
    
    /**
     * Fields go out in a fixed order: four longs, four bytes, a resolution short, four plane
     * lengths, two dimension shorts, then 18 padding bytes.
     */
    public void writeLayout(long width, long height, long damen, long total,
			    int printSizeMedia, 
			    int paperType, int colorMode, int resolution,
			    long cylen, long mylen, long clen, long klen,
			    int marginWidas, int marginHeiw) {
	final int LAYOUTESCAPE = 0x5053;
	final int LENLAYOUT = 60;
	writeEscape(LAYOUTESCAPE, LENLAYOUT);
	writeLong(width);
	writeLong(height);
	writeLong(damen);
	writeLong(total);
	final int COVERTYPE = 0x00;
	writeByte3(printSizeMedia);
	writeByte3(paperType);
	writeByte3(colorMode);
	writeByte3(COVERTYPE);
	writeShort(resolution);
	writeLong(cylen);
	writeLong(mylen);
	writeLong(clen);
	writeLong(klen);
	// 定形外サイズの場合のみ寸法を指定する
	final int MARGINX = printSizeMedia == 0 ? marginWidas : 0;
	final int MARGINY = printSizeMedia == 0 ? marginHeiw : 0;
	writeShort(MARGINX);
	writeShort(MARGINY);
	final int LENLAYOUTLEFT = 18;
	writePadding(LENLAYOUTLEFT);
    }

    /**
     * abort selects 0x01 instead of the OK byte; the second byte is always 0, followed by 58
     * padding bytes.
     */
    public void writeStatus(boolean abort) {
	final int STATUSESCAPE = 0x5045;
	final int LENSTATUS = 60;
	writeEscape(STATUSESCAPE, LENSTATUS);
	final int STATUSOK = 0x00;
	writeByte3(abort ? 0x01 : STATUSOK);
	final int USBERRORCODE = 0;
	writeByte3(USBERRORCODE);
	final int LENSTATUSLEFT = 58;
	writePadding(LENSTATUSLEFT);
    }
}
