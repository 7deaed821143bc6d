/*
 * Lets code that writes to an OutputStream write into a RandomAccessFile, forwarding each write to
 * the file at its current pointer, so the bytes land wherever the caller has positioned it. close
 * is not overridden, so closing this stream leaves the file open for its owner.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**********************************************************
 * class RandomAccessFileOutputStream extends OutputStream
 * Extends OutputStream for using random access file.
 */
public class RandomAccessFileOutputStream extends OutputStream {
	
    public RandomAccessFileOutputStream(RandomAccessFile inFile) {
		file_ = inFile;
	}

	@Override
    public void write(byte[] inData) throws IOException {
        file_.write(inData);
    }

	@Override
    public void write(int inByte) throws IOException {
        file_.write(inByte);
    }

	@Override
    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        file_.write(buffer, byteOffset, byteCount);
    }

    /**
     * Supplied once by the constructor.
     */
    private RandomAccessFile file_;
}
