/*
 * Writes a binary page stream through LittleEndianWriter primitives. Public methods emit a
 * one-byte command, then pairs of attribute-id byte and typed value. Single values go through
 * writeAttribute (tag 0xA0|type) and pairs through writeAttributeValues (tag 0xC0|type).
 * HbplSfpContext calls setRasterFormat once. For each page it then calls writePageAttributes,
 * endPage, writeRasterBlock, setMediaType, then writes raw data, then endSession and setPrintMode.
 * beginSession comes at the end.
 */
package jp.co.beltelio.printlib;

import java.io.OutputStream;

class PclXlWriter2 extends LittleEndianWriter implements PrintMarker {
	public PclXlWriter2(OutputStream ost) {
		super(ost);
	}

	// data types: 1 = byte, 2/3 = 16 bit, 4/5 = 32 bit, 6 = float
	private void writeAttribute(int type, int n) {
		// Type 6 reinterprets n's bits as a float. An unknown type writes only this tag byte.
		writeByte3(0xA0 | type);	// single value
		switch (type) {
		case 1:
			writeByte3(n);
			break;

		case 2:
		case 3:
			writeShort(n);
			break;

		case 4:
		case 5:
			writeLong((long) n);
			break;

		case 6:
			writeFloat(Float.intBitsToFloat(n));
			break;
		}
	}

	/**
	 * Writes tag 0xB0|data_type, then a full single-value attribute of type n. writeRasterBlock's
	 * call yields 0xB1, 0xA4, then the length as 32 bits, truncated to int.
	 */
	private void writeAttributeLong(int data_type, int n, long v2) {
		writeByte3(0xB0 | data_type);
		writeLongValue(n, v2);
	}

	private void writeAttributeLongs(int type, long x, long y) {
		// Both values are narrowed to int, so anything beyond int range wraps.
		writeAttributeValues(type, (int) x, (int) y);
	}

	/**
	 * Write value.
	 *
	 * @param type the data type
	 * @param n the attr value
	 */
	private void writeValue(int type, int n) {
		writeAttribute(type, n);
	}

	private void writeAttributeValues(int data_type, int n1, int n2) {
		writeByte3(0xC0 | data_type);	// value pair

		switch (data_type) {
		case 1:
			writeByte3(n1);
			writeByte3(n2);
			break;

		case 2:
		case 3:
			writeShort(n1);
			writeShort(n2);
			break;

		case 4:
		case 5:
			writeLong((long) n1);
			writeLong((long) n2);
			break;

		case 6:
			writeFloat(Float.intBitsToFloat(n1));
			writeFloat(Float.intBitsToFloat(n2));
			break;
		}
	}
	
	private void writeLongValue(int type, long value) {
		writeAttribute(type, (int) value);
	}
	
	private void writeTagged(int dataType, int valueX, int valueY) {
		writeAttributeValues(dataType, valueX, valueY);
	}

	public void endPage() {
		writeByte3(0x51);
	}

	public void setRasterFormat(int method, int bpp, int sub) {
		writeByte3(0x41);
		writeByte3(129);
		writeValue(1, method);

		writeByte3(130);
		writeValue(2, bpp);

		writeByte3(131);
		writeValue(2, sub);

	}

	public void writePageAttributes(int align, int direction, int bin, int pageSize, float xsize, float ysize,
			int xscale, int yscale, int duplex, long page, long colorDepth, long dpi, int binCoord, int spc,
			int polarity, int magnifyUnit, int uom, int side1, int side2, long width, long height) {
		writeByte3(0x43);

		writeByte3(145);
		writeValue(1, align);

		writeByte3(146);
		writeValue(1, direction);

		writeByte3(147);
		writeValue(1, bin);

		writeByte3(148);
		writeValue(1, pageSize);

		writeByte3(149);
		float xmm = 0;
		float ymm = 0;

		// the size is only sent for a custom page size
		if (pageSize == 0xFF) {
			xmm = xsize * 8.333333f;
			ymm = 8.333333f * ysize;
		}
		writeTagged(2, Math.round(xmm), Math.round(ymm));

		writeByte3(150);
		// Always 3, whatever the arguments.
		writeValue(1, 3);

		writeByte3(151);
		writeTagged(3, xscale, yscale);

		writeByte3(152);
		writeValue(1, duplex);

		writeByte3(153);
		writeLongValue(4, page);

		writeByte3(154);
		writeAttributeLongs(4, colorDepth, dpi);

		writeByte3(155);
		writeValue(1, binCoord);

		writeByte3(156);
		writeValue(1, spc);

		writeByte3(157);
		writeValue(1, polarity);

		writeByte3(158);
		writeValue(1, magnifyUnit);

		writeByte3(159);
		writeValue(1, uom);

		writeByte3(160);
		writeValue(1, side1);

		writeByte3(161);
		writeValue(1, side2);

		writeByte3(162);
		writeAttributeLongs(4, width, height);
	}

	/**
	 * Write raster block.
	 *
	 * @param common the first block value
	 * @param length the length of the data that follows
	 */
	public void writeRasterBlock(int common, long length) {
		writeByte3(0x52);
		writeByte3(163);
		writeValue(1, common);

		writeByte3(164);
		// length covers the raw data plus the 32 bytes setMediaType writes.
		writeAttributeLong(1, 4, length);
	}

	public void endSession() {
		writeByte3(0x53);
	}

	public void beginSession() {
		writeByte3(0x42);
	}

	public void setMediaType(int type) {
		// Eight 32-bit values, 32 bytes in all. The first is 0x20, the header size that
		// HbplSfpContext adds to the raster block length.
		writeLong(0x20L);
		writeLong((long) type);
		writeLong(0x43210L);
		writeLong(0x42A1L);
		writeLong(0x00FF0000L);
		writeLong(0L);
		writeLong(0L);
		writeLong(0L);
	}

	public void setPrintMode(int quality) {
		writeByte3(0x44);
		writeByte3(175);
		writeValue(1, quality);
	}
}
