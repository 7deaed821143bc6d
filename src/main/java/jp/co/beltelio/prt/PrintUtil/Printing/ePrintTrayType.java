package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * Paper tray of a print job; FXPJLWriter writes it as the PJL media source.
 */
public enum ePrintTrayType {
	Auto,
	SSI,
	Tray1
}
