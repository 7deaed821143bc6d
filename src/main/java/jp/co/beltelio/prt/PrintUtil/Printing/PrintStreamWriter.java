/*
 * Base for writers that emit job data to an output stream; each put overload ends in a single-byte
 * or byte-array write, and any exception is printed and swallowed, so callers get no failure
 * signal.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.OutputStream;

public class PrintStreamWriter {

	private static final String TAG = "PrintUtil.PrintStreamWriter";
	protected OutputStream _outputStream;

	protected PrintStreamWriter(OutputStream outputStream) {
		_outputStream = outputStream;
	}

	protected void put(Object object) {
		put(object.toString());
	}

	/**
	 * Uses the platform default charset; the two-argument overload encodes with a named charset
	 * instead.
	 */
	protected void put(String string) {
		try {
			put(string.getBytes());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void put(String string, String encoding) {
		try {
			put(string.getBytes(encoding));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void put(int oneByte) {
		try {
			_outputStream.write(oneByte);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void put(byte[] val) {
		try {
			_outputStream.write(val);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Writes the opening tag followed directly by the content, for example putTag("b", "x") writes
     * "<b>x", while empty content writes only "<b>".
     */
    protected void putTag(String tag, String content) {
        String s = "<" + tag + ">";
        put((content.length() > 0) ? (s + content) : s);
    }

    protected void putEndTag(String tag, String content) {
        String s = "</" + tag + ">";
        put((content.length() > 0) ? (s + content) : s);
    }
}
