/*
 * Writes numbers least-significant byte first, one byte per put call, and serves as a
 * PrintCommandSink.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintStreamWriter;

import java.io.OutputStream;

class LittleEndianWriter extends PrintStreamWriter implements PrintCommandSink {

	public LittleEndianWriter(OutputStream outputStream) {
		super(outputStream);
	}


	/**
	 * The raw IEEE-754 bits go out as four bytes; sign extension into the long is harmless, since
	 * writeLong keeps only the low 32 bits.
	 */
	protected void writeFloat(float floatValue) {
		writeLong((long) Float.floatToRawIntBits(floatValue));
	}

	/**
	 * Only the low four bytes are written, e.g. 0x12345678 becomes 78 56 34 12.
	 */
	protected void writeLong(long intValue) {
		writeByte3((int) (intValue >> (0 * 8) & 0xFF));
		writeByte3((int) (intValue >> (1 * 8) & 0xFF));
		writeByte3((int) (intValue >> (2 * 8) & 0xFF));
		writeByte3((int) (intValue >> (3 * 8) & 0xFF));
	}

	/**
	 * Writes the low 16 bits, e.g. 0x0102 becomes 02 01.
	 */
	protected void writeShort(int value) {
		writeByte3(value >> (0 * 8) & 0xFF);
		writeByte3(value >> (1 * 8) & 0xFF);
	}

	protected void writeByte3(int value) {
		put(value);
	}
}
