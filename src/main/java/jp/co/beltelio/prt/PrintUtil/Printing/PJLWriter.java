/*
 * Writes PJL job-control text: the exit escape sequence, then command lines that begin with @PJL
 * and end with CRLF. All text passes through the overridden put, which encodes strings as
 * Shift-JIS.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.OutputStream;

public class PJLWriter extends PrintStreamWriter {

	final static String EOL = "\r\n";
	
	public PJLWriter(OutputStream outputStream) {
		super(outputStream);
	}

	public void putUEL() {
		put("\033%-12345X");
	}
	public void putNoCommand() {
		putPJL();
		put(EOL);
	}
	public void putENTER(String personality) {
		putPJL(); put(" "); put("ENTER LANGUAGE="); put(personality);
		put(EOL);
	}
	public void putCOMMENT(String remarks) {
		putPJL(); put(" "); put("COMMENT"); put(" "); put(remarks);
		put(EOL);
	}
	public void putJOB(Object... keyAndVals) {
		putPJL(); put(" "); put("JOB");
		// Arguments are read as key and value pairs, and the loop stops at the first key that is
		// not a String. For example, ("NAME", "doc") writes " NAME=doc".
		for (int i=0; i<keyAndVals.length ; ) {
			Object key = keyAndVals[i++];
			Object val = keyAndVals[i++];
			if (key instanceof String) {
				put(" "); put((String)key); put("="); put(val);
			} else {
				break;
			}
		}
		put(EOL);
	}
	public void putEOJ(String name) {
		putPJL(); put(" "); put("EOJ");
		if (name != null) {
			put(" "); put("NAME="); put(name);
		}
		put(EOL);
	}
	public void putINITIALIZE() {
		putPJL(); put(" "); put("INITIALIZE");
		put(EOL);
	}
	public void putRESET() {
		putPJL(); put(" "); put("RESET");
		put(EOL);
	}
	public void putSET(String variable) {
		// Stops at the equals sign with no value and no line end; the two-argument form finishes
		// the line.
		putPJL(); put(" "); put("SET"); put(" "); put(variable); put("="); 
	}
	public void putSET(String variable, Object value) {
		putSET(variable);
		// A null value leaves "@PJL SET X=" followed by the line end, while putSET("RESOLUTION",
		// 600) writes "@PJL SET RESOLUTION=600" and CRLF.
		if (value != null) {
			put(value);
		}
		put(EOL);
	}
	protected void putPJL() {
		put("@PJL");
	}

	@Override protected void put(Object obj) {
		if (obj instanceof String) {
			try {
				super.put(((String)obj), "Shift-JIS");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (obj instanceof byte[]) {
			put((byte[])obj);
		} else {
			// Any other object, such as a number, is written through its toString.
			put(obj.toString());
		}
	}

}
