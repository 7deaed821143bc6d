/*
 * Serializes a PrintJob's settings into an indented XML print job ticket, written through the
 * inherited stream writer. putHeader writes the XML declaration and opens the PwgPrintJobTicket
 * root. putBeginSession writes the JobDescription, JobProcessing and DocumentProcessing blocks one
 * level deep, and putEndSession closes the root, so the three must be called in that order for
 * well-formed output. Every private put method reads the job given to the constructor and shares
 * the _indent counter, which each nested block raises before its children and lowers again before
 * its closing tag.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.OutputStream;

public class JobTicketWriter extends PrintStreamWriter implements JobTicket {
	
	private PrintJob _job;
	/**
	 * Current nesting depth; putTab writes this many tab characters before an element.
	 */
	private int _indent;
	
	public JobTicketWriter(OutputStream os, PrintJob job) {
		super(os);
		_job = job;
		_indent = 0;
	}
	
	public void putHeader() {
		put("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		putTag("PwgPrintJobTicket", "\n");
	}
	
	public void putBeginSession() {
		// Raised to 1 so the three blocks sit one tab inside the root element, then lowered back
		// to 0 so putEndSession's closing root tag is not indented.
		_indent++;
		putJobDescription();
		putJobProcessing();
		putDocumentProcessing();
		_indent--;
	}

	private void putJobDescription() {
		putTab();
		putTag("JobDescription", "\n");
		_indent++;
		putContentsBridgeMode();
		putJobName();
		_indent--;
		putTab();
		putEndTag("JobDescription", "\n");
	}
	
	private void putContentsBridgeMode() {
		putTab();
		putTag("ContentsBridgeMode", "");
		put("5");
		putEndTag("ContentsBridgeMode", "\n");
	}
	
	private void putJobName() {
		putTab();
		putTag("JobName", "");
		// The file name is the only free text written into an element, so it is escaped; the other
		// values are fixed words or numbers.
		put(escapeXml(_job.getJobFileName()));
		putEndTag("JobName", "\n");
	}
	
	/**
	 * Replaces &, < and > with entities so the text cannot break the element around it; for
	 * example "a<b&c" becomes "a&lt;b&amp;c". A null input is returned as null.
	 */
	private static String escapeXml(String s) {
		if (s == null)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else
				sb.append(c);
		}
		return sb.toString();
	}
	
	private void putJobProcessing() {
		putTab();
		putTag("JobProcessing", "\n");
		
		_indent++;
		putAdditionalContentType();
		_indent--;

		putTab();
		putEndTag("JobProcessing", "\n");
	}
	
	private void putAdditionalContentType() {
		putTab();
		putTag("AdditionalContentType", "");
		put("DocumentAndMarkups");
		putEndTag("AdditionalContentType", "\n");
	}

	private void putDocumentProcessing() {
		putTab();
		putTag("DocumentProcessing", "\n");
		_indent++;

		putColoerEffectsType();
		putPrintQuality();
		putCopies();
		putSheetCollate();
		putPageRange();
		putSides();
		putNumbeUp();
		putMediaCol();

		_indent--;
		
		putTab();
		putEndTag("DocumentProcessing", "\n");
	}

	private void putColoerEffectsType() {
		putTab();
		putTag("ColorEffectsType", "");
		// Only the Color space type yields "Color"; every other value is written as grayscale.
		if (_job.getColorSpaceType() == eColorSpaceType.Color)
			put("Color");
		else
			put("MonochromeGrayscale");
		putEndTag("ColorEffectsType", "\n");
	}
	
	private void putPrintQuality() {
		putTab();
		putTag("PrintQuality", "");
		put("Normal");
		putEndTag("PrintQuality", "\n");
	}

	private void putCopies() {
		putTab();
		putTag("Copies", "");
		put(String.valueOf(_job.getPageCopies()));
		putEndTag("Copies", "\n");
	}

	private void putSheetCollate() {
		putTab();
		putTag("SheetCollate", "");
		if( _job.isCollateOn() )
			put("Collated");
		else
			put("Uncollated");
		putEndTag("SheetCollate", "\n");
	}

	private void putPageRange() {
		// The PageRanges block is written only when the range type is not all pages; for all pages
		// the element is left out.
		if( _job.getPrintRangeType()!=ePrintRangeType._All ) {
			putTab();
			putTag("PageRanges", "\n");
			_indent++;
			
			putTab();
			putTag("PageRange", "\n");
			_indent++;
			
			// The bounds come straight from the job's range start and end and sit two levels below
			// PageRanges.
			putLowerBound();
			putUpperBound();
			
			_indent--;
			putTab();
			putEndTag("PageRange", "\n");

			_indent--;
			
			putTab();
			putEndTag("PageRanges", "\n");
		}
	}
	
	private void putSides() {
		putTab();
		putTag("Sides", "");
		// Any value other than the two duplex kinds, Simplex included, is written as OneSided.
		if( _job.getDuplexSimplex() == eDuplexSimplex.Simplex )
			put("OneSided");
		else if( _job.getDuplexSimplex() == eDuplexSimplex.Duplex_LongEdge )
			put("TwoSidedLongEdge");
		else if( _job.getDuplexSimplex() == eDuplexSimplex.Duplex_ShortEdge )
			put("TwoSidedShortEdge");
		else
			put("OneSided");
		putEndTag("Sides", "\n");
	}
	
	private void putNumbeUp() {
		ePrintNUPType type = _job.getNUpType();
		// For one page per sheet the NumberUp element is omitted entirely.
		if (type != ePrintNUPType._1UP) {
			putTab();
			putTag("NumberUp", "");
			if (type == ePrintNUPType._2UP) {
				put(String.valueOf("2"));
			} else if (type == ePrintNUPType._4UP) {
				put(String.valueOf("4"));
			}
			putEndTag("NumberUp", "\n");
		}
	}
	
	private void putMediaCol() {
		putTab();
		putTag("MediaCol", "\n");
		_indent++;
		
		putMediaSizeName();
		putMediaLocation();
		
		_indent--;
		putTab();
		putEndTag("MediaCol", "\n");
	}
	
	private void putMediaSizeName() {
		// With the same-as-paper media type no MediaSizeName is written, so MediaCol holds only
		// the location block.
		if(_job.getMediaType() != ePrintMediaType._SameAsPaperSize) {
			putTab();
			putTag("MediaSizeName", "");
			put(getMediaType(_job.getMediaType()));
			putEndTag("MediaSizeName", "\n");
		}
	}
	
	/**
	 * Maps a media type to its ticket name. Tabloid is written as "ledger", and a type not listed
	 * here gives an empty string.
	 */
	private String getMediaType(ePrintMediaType type) {
		String returnValue = "";
		if (type == ePrintMediaType._A4) {
			returnValue = "a4";
		} else if (type == ePrintMediaType._A3) {
			returnValue = "a3";
		} else if (type == ePrintMediaType._A5) {
			returnValue = "a5";
		} else if (type == ePrintMediaType._B4) {
			returnValue = "b4";
		} else if (type == ePrintMediaType._B5) {
			returnValue = "b5";
		} else if (type == ePrintMediaType._Letter) {
			returnValue = "letter";
		} else if (type == ePrintMediaType._Legal) {
			returnValue = "legal";
		} else if (type == ePrintMediaType._Tabloid) {
			returnValue = "ledger";
		} else if (type == ePrintMediaType._Hagaki) {
			returnValue = "hagaki";
		}
		return returnValue;
	}
	
	private void putMediaLocation() {
		putTab();
		putTag("MediaLocations", "\n");
		_indent++;
		
		putTab();
		putTag("MediaLocation", "");
		// Only the Auto tray type selects AutoSelect; any other tray is sent as ManualTray.
		if( _job.getPrintTrayType() == ePrintTrayType.Auto)
			put("AutoSelect");
		else
			put("ManualTray");
		putEndTag("MediaLocation", "\n");
		
		_indent--;
		putTab();
		putEndTag("MediaLocations", "\n");
	}

	private void putLowerBound() {
		putTab();
		putTag("Lowerbound", "");
		put(String.valueOf(_job.getPrintRangeStart()));
		putEndTag("Lowerbound", "\n");
	}

	private void putUpperBound() {
		putTab();
		putTag("Upperbound", "");
		put(String.valueOf(_job.getPrintRangeEnd()));
		putEndTag("Upperbound", "\n");
	}
	
	public void putEndSession() {
		putTab();
		putEndTag("PwgPrintJobTicket", "\n");
	}

	private void putTab() {
		// Builds the indent string; at depth 3 this is three tab characters.
		String tab = "";
		for(int i=0;i<_indent;i++) 
			tab += "\t";
		put(tab.getBytes());
	}
	
	@Override
	protected void put(String string) {
		try {
			super.put(string, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
