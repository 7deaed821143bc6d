/*
 * Holds what a printer reported about itself: support levels for color and for direct PDF/XDW
 * printing, sets of duplex and finisher types, and a list of maximum media sizes, plus the enums
 * and sentinel size values those use.
 */
package jp.co.beltelio.printlib;

import java.util.List;
import java.util.Set;

public class PrintCapability {

	public static final int MAX_MEDIA_SIZE_UNKNOWN = -2;
	public static final int MAX_MEDIA_SIZE_UNLIMITED = -1;
    
	public enum DuplexType {
        SIMPLEX, DUPLEX_SHORTEDGE, DUPLEX_LONGEDGE, OTHER
    };

    public enum FinisherType {
		OTHER,
		UNKNOWN,
		STITCHER,
		FOLDER,
		BINDER,
		TRIMMER,
		DIE_CUTTER,
		PUNCHER,
		PERFORATER,
		SLITTER,
		SEPARATION_CUTTER,
		IMPRINTER,
		WRAPPER,
		BANDER,
		MAKE_ENVELOPE,
		STACKER,
		SHEET_ROTATOR,
		INSERTER,
	};

    public enum Support {
    	SUPPORTED, 
    	UNSUPPORTED,
    	UNKNOWN
    };
    
    public Support color;
    public Set duplex;
    public Set finisher;
    public Support pdfDirect;
    public Support xdwDirect;
    public List maxMediaSizes; 
    
    /**
     * Stores each collection reference as given, without copying; the parameter order color, PDF,
     * XDW differs from the field order.
     */
    public PrintCapability( Support colorCap, Support pdfDirectCap, Support xdwDirectCap, Set duplexCap, Set finisherCap, List maxMediaSize){
		
    	color          = colorCap;
    	duplex         = duplexCap;
    	finisher       = finisherCap;
    	pdfDirect      = pdfDirectCap;
    	xdwDirect      = xdwDirectCap;
    	maxMediaSizes  = maxMediaSize;
     }
}
