package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * Edge a duplex sheet is bound on, as PrintJob works it out from duplex mode and orientation.
 */
public enum eDuplexPageModeType {
	VerticalBinding,
	HolizontalBinding
}
