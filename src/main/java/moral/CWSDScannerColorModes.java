package moral;

/**
 * The list of color mode.<br>
 * 
 */
class CWSDScannerColorModes {
	/**
	 * Color mode names the scanner understands.
	 */
	static final String BLACK_AND_WHITE1 = "BlackAndWhite1";
	static final String GRAYSCALE8 = "Grayscale8";
	static final String RGB24 = "RGB24";
}
