package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * Paper type of a print job; FXPJLWriter writes it as the PJL media type.
 */
public enum ePrintPaperType {
	Plain,
	Covers,
	Covers_Side2,
	Plain_Rev
}
