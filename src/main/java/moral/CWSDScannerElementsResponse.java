package moral;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the capabilities read from a ScannerElements XML message. Every field is filled once by
 * the constructor and never changed after that, apart from edits made through the lists the
 * getters return.
 */
class CWSDScannerElementsResponse {
	// ContentTypeValue and FormatValue entries
	private final List mContentTypes = new ArrayList();
	private final List mFormatValues = new ArrayList();
	// ColorEntry values of the Platen, ADF Front and ADF Back
	private final List mPlatenColorEntries = new ArrayList();
	private final List mADFFrontColorEntries = new ArrayList();
	private final List mADFBackColorEntries = new ArrayList();	
		
	// Flag whether the Platen tag exists or not
	private boolean mPlatenTagExists = false;	
	// Flag whether the ADF tag exists or not
	private boolean mADFTagExists = false;	
	// Flag whether the Scanner supports duplex or not
	private boolean mADFSupportsDuplex = false;
	
	//List of Resolutions
	private final List mPlatenResolutionsWidths = new ArrayList();
	private final List mPlatenResolutionsHeights = new ArrayList();
	private final List mADFFrontResolutionsWidths = new ArrayList();
	private final List mADFFrontResolutionsHeights = new ArrayList();
	private final List mADFBackResolutionsWidths = new ArrayList();
	private final List mADFBackResolutionsHeights = new ArrayList();

	//If the scanner supports detection of document size
	private boolean mDocumentSizeAutoDetectSupported = false;
	//PlatenMinimumSize/Width and Height
	private int mPlatenMinimumSizeWidth = -1;
	private int mPlatenMinimumSizeHeight = -1;
	//PlatenMaximumSize/Width and Height
	private int mPlatenMaximumSizeWidth = -1;
	private int mPlatenMaximumSizeHeight = -1;
	//ADFFront/ADFMinimumSize/Width and Height
	private int mADFFrontMinimumSizeWidth = -1;
	private int mADFFrontMinimumSizeHeight = -1;
	//ADFFront/ADFMaximumSize/Width and Height
	private int mADFFrontMaximumSizeWidth = -1;
	private int mADFFrontMaximumSizeHeight = -1;	

	/**
	 * Parsing never throws; a null, empty or malformed message leaves the fields at their defaults
	 * or partly filled.
	 */
	CWSDScannerElementsResponse(final String theMessage) {
		parse(theMessage);
	}

	// Parses the ScannerElements XML document
	private void parse(final String theMessage) {
		final CWSDXmlPullParsingTagsHandler aHandler = new CWSDXmlPullParsingTagsHandler();
		
		//SETTINGs
		int aTagContentTypeValue = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ContentTypeValue", CWSDMessage$ENamespace.SCA.url()));
		int aTagFormatValue = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("FormatValue", CWSDMessage$ENamespace.SCA.url()));	
		//Color entries
		int aTagPlatenColor = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("PlatenColor", CWSDMessage$ENamespace.SCA.url()).childHandler("ColorEntry", CWSDMessage$ENamespace.SCA.url()));
		int aTagADFFrontColor = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFFront", CWSDMessage$ENamespace.SCA.url()).childHandler("ADFColor", CWSDMessage$ENamespace.SCA.url()).childHandler("ColorEntry", CWSDMessage$ENamespace.SCA.url()));
		int aTagADFBackColor = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFBack", CWSDMessage$ENamespace.SCA.url()).childHandler("ADFColor", CWSDMessage$ENamespace.SCA.url()).childHandler("ColorEntry", CWSDMessage$ENamespace.SCA.url()));		
		
		// TagPlaten - Entry for Platen found
		int aTagPlatenConfiguration = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ScannerConfiguration", CWSDMessage$ENamespace.SCA.url()).childHandler("Platen", CWSDMessage$ENamespace.SCA.url()));
		// TagADF - Entry for ADF found
		int aTagADFConfiguration = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ScannerConfiguration", CWSDMessage$ENamespace.SCA.url()).childHandler("ADF", CWSDMessage$ENamespace.SCA.url()));
		// Entry for Duplex support
		int aTagADFSupportsDuplex = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFSupportsDuplex", CWSDMessage$ENamespace.SCA.url()));

		// Width and Height under PlatenResolutions are told apart from Width and Height under
		// PlatenMinimumSize and PlatenMaximumSize only by their parent chain; each path has its
		// own id.
		int aTagPlatenResolutionWidth = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("PlatenResolutions", CWSDMessage$ENamespace.SCA.url()).childHandler("Widths", CWSDMessage$ENamespace.SCA.url()).childHandler("Width", CWSDMessage$ENamespace.SCA.url()));
		int aTagPlatenResolutionHeight = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("PlatenResolutions", CWSDMessage$ENamespace.SCA.url()).childHandler("Heights", CWSDMessage$ENamespace.SCA.url()).childHandler("Height", CWSDMessage$ENamespace.SCA.url()));
		int aTagADFFrontResolutionWidth = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFFront", CWSDMessage$ENamespace.SCA.url()).childHandler("ADFResolutions", CWSDMessage$ENamespace.SCA.url()).childHandler("Widths", CWSDMessage$ENamespace.SCA.url()).childHandler("Width", CWSDMessage$ENamespace.SCA.url()));
		int aTagADFFrontResolutionHeight = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFFront", CWSDMessage$ENamespace.SCA.url()).childHandler("ADFResolutions", CWSDMessage$ENamespace.SCA.url()).childHandler("Heights", CWSDMessage$ENamespace.SCA.url()).childHandler("Height", CWSDMessage$ENamespace.SCA.url()));
		int aTagADFBackResolutionWidth = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFBack", CWSDMessage$ENamespace.SCA.url()).childHandler("ADFResolutions", CWSDMessage$ENamespace.SCA.url()).childHandler("Widths", CWSDMessage$ENamespace.SCA.url()).childHandler("Width", CWSDMessage$ENamespace.SCA.url()));
		int aTagADFBackResolutionHeight = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFBack", CWSDMessage$ENamespace.SCA.url()).childHandler("ADFResolutions", CWSDMessage$ENamespace.SCA.url()).childHandler("Heights", CWSDMessage$ENamespace.SCA.url()).childHandler("Height", CWSDMessage$ENamespace.SCA.url()));
		
		//Document Size auto detect support
		int aTagDocumentSizeAutoDetectSupported = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("DocumentSizeAutoDetectSupported", CWSDMessage$ENamespace.SCA.url()));
		//Platen sizes
		int aTagPlatenMinimumSizeWidth = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("PlatenMinimumSize", CWSDMessage$ENamespace.SCA.url()).childHandler("Width", CWSDMessage$ENamespace.SCA.url()));
		int aTagPlatenMinimumSizeHeight = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("PlatenMinimumSize", CWSDMessage$ENamespace.SCA.url()).childHandler("Height", CWSDMessage$ENamespace.SCA.url()));
		int aTagPlatenMaximumSizeWidth = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("PlatenMaximumSize", CWSDMessage$ENamespace.SCA.url()).childHandler("Width", CWSDMessage$ENamespace.SCA.url()));
		int aTagPlatenMaximumSizeHeight = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("PlatenMaximumSize", CWSDMessage$ENamespace.SCA.url()).childHandler("Height", CWSDMessage$ENamespace.SCA.url()));		
		//Scanner ADF Front
		int aTagADFFrontMinimumSizeWidth = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFFront", CWSDMessage$ENamespace.SCA.url()).childHandler("ADFMinimumSize", CWSDMessage$ENamespace.SCA.url()).childHandler("Width", CWSDMessage$ENamespace.SCA.url()));
		int aTagADFFrontMinimumSizeHeight = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFFront", CWSDMessage$ENamespace.SCA.url()).childHandler("ADFMinimumSize", CWSDMessage$ENamespace.SCA.url()).childHandler("Height", CWSDMessage$ENamespace.SCA.url()));
		int aTagADFFrontMaximumSizeWidth = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFFront", CWSDMessage$ENamespace.SCA.url()).childHandler("ADFMaximumSize", CWSDMessage$ENamespace.SCA.url()).childHandler("Width", CWSDMessage$ENamespace.SCA.url()));
		int aTagADFFrontMaximumSizeHeight = aHandler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ADFFront", CWSDMessage$ENamespace.SCA.url()).childHandler("ADFMaximumSize", CWSDMessage$ENamespace.SCA.url()).childHandler("Height", CWSDMessage$ENamespace.SCA.url()));

		try {
			final XmlPullParser aXpp = Xml.newPullParser();
			
			aXpp.setInput(new StringReader(theMessage));
			
			
			//walk all xml events until the end of the document
			int aEvent = aXpp.getEventType();
			
			// Values are taken only from TEXT events, so an element whose text the parser splits
			// into several TEXT events adds one list entry per piece.
			while (aEvent != XmlPullParser.END_DOCUMENT) {
				// handleEvent is called for every event, not only the ones acted on below, so the
				// handler can track the current element path; the returned id is compared with the
				// ids registered above.
				final int aTag = aHandler.handleEvent(aEvent, aXpp);
				if (aEvent == XmlPullParser.START_TAG) {
					// Only START_TAG events set the presence flags, so an empty <Platen/> or
					// <ADF/> under ScannerConfiguration still counts as present.
					if (aTag == aTagPlatenConfiguration) {
						mPlatenTagExists = true;
					} else if (aTag == aTagADFConfiguration) {
						mADFTagExists = true;
					}	
				} else if (aEvent == XmlPullParser.TEXT) {
					// A NumberFormatException from one numeric value is logged here and parsing
					// moves on to the next event, so one bad number leaves that field at -1 or
					// drops that list entry without discarding the rest of the document.
					try {
						if (aTag == aTagContentTypeValue) {
							mContentTypes.add(aXpp.getText().trim());
						} else if (aTag == aTagFormatValue) {
							mFormatValues.add(aXpp.getText().trim());
						} else if (aTag == aTagPlatenColor) {
							mPlatenColorEntries.add(aXpp.getText().trim());
						} else if (aTag == aTagADFFrontColor) {
							mADFFrontColorEntries.add(aXpp.getText().trim());
						} else if (aTag == aTagADFBackColor) {
							mADFBackColorEntries.add(aXpp.getText().trim());
						} else if (aTag == aTagADFSupportsDuplex) {
							//Tag Specifies whether the Scanner supports duplex or not
							mADFSupportsDuplex = Boolean.parseBoolean(aXpp.getText().trim()) || "1".equals(aXpp.getText().trim());
						} else if (aTag == aTagPlatenResolutionWidth) {
							// Integer.valueOf throws on empty or non-numeric text and on values
							// outside the int range; such an entry is skipped and the list keeps
							// only the values that parsed.
							mPlatenResolutionsWidths.add(Integer.valueOf(aXpp.getText().trim()));
						} else if (aTag == aTagPlatenResolutionHeight) {
							mPlatenResolutionsHeights.add(Integer.valueOf(aXpp.getText().trim()));
						} else if (aTag == aTagADFFrontResolutionWidth) {
							mADFFrontResolutionsWidths.add(Integer.valueOf(aXpp.getText().trim()));
						} else if (aTag == aTagADFFrontResolutionHeight) {
							mADFFrontResolutionsHeights.add(Integer.valueOf(aXpp.getText().trim()));
						} else if (aTag == aTagADFBackResolutionWidth) {
							mADFBackResolutionsWidths.add(Integer.valueOf(aXpp.getText().trim()));
						} else if (aTag == aTagADFBackResolutionHeight) {
							mADFBackResolutionsHeights.add(Integer.valueOf(aXpp.getText().trim()));
							
						//Document Size auto detect support
						} else if (aTag == aTagDocumentSizeAutoDetectSupported) {
							// Same rule as duplex: "true" in any case or "1" sets the flag,
							// anything else clears it, and the last occurrence wins.
							mDocumentSizeAutoDetectSupported = Boolean.parseBoolean(aXpp.getText().trim()) || "1".equals(aXpp.getText().trim());
							
						} else if (aTag == aTagPlatenMinimumSizeWidth) {
							// Each size field holds the last parsed value for its path; it stays
							// -1 if the element is absent or never parses.
							mPlatenMinimumSizeWidth = Integer.parseInt(aXpp.getText().trim());
						} else if (aTag == aTagPlatenMinimumSizeHeight) {
							mPlatenMinimumSizeHeight = Integer.parseInt(aXpp.getText().trim());
						} else if (aTag == aTagPlatenMaximumSizeWidth) {
							mPlatenMaximumSizeWidth = Integer.parseInt(aXpp.getText().trim());
						} else if (aTag == aTagPlatenMaximumSizeHeight) {
							mPlatenMaximumSizeHeight = Integer.parseInt(aXpp.getText().trim());
						} else if (aTag == aTagADFFrontMinimumSizeWidth) {
							mADFFrontMinimumSizeWidth = Integer.parseInt(aXpp.getText().trim());
						} else if (aTag == aTagADFFrontMinimumSizeHeight) {
							mADFFrontMinimumSizeHeight = Integer.parseInt(aXpp.getText().trim());
						} else if (aTag == aTagADFFrontMaximumSizeWidth) {
							mADFFrontMaximumSizeWidth = Integer.parseInt(aXpp.getText().trim());
						} else if (aTag == aTagADFFrontMaximumSizeHeight) {
							mADFFrontMaximumSizeHeight = Integer.parseInt(aXpp.getText().trim());
						}
						
					} catch (final NumberFormatException aE) {
						CLog.e(aE.getMessage(), aE);
					}				
				}
				aEvent = aXpp.next();
			} //...while more xml events to process;
		
		} catch (final Exception aE) {
			CLog.e(aE.getMessage(), aE);
		}
	}

	// Return the ContentTypeValue entries
	List contentTypes() {
		return mContentTypes;
	}
	List formatValues() {
		return mFormatValues;
	}
	// Return the PlatenColorEntries list 
	List platenColorEntries() {
		return mPlatenColorEntries;
	}
	// Return the ADFColorEntries Front
	List adfFrontColorEntries() {
		return mADFFrontColorEntries;
	}
	// Return the ADFColorEntries Back
	List adfBackColorEntries() {
		return mADFBackColorEntries;
	}	
	// Return a flag to see if the Platen tag exists
	boolean platenTagExists() {
		return mPlatenTagExists;
	}
	// Return a flag to see if the ADF tag exists
	boolean adfTagExists() {
		return mADFTagExists;
	}
	// Return a flag to see if the Scanner supports Duplex
	boolean adfSupportsDuplex() {
		return mADFSupportsDuplex;
	}	
	// Return the Platen Resolutions Widths - Ints
	List platenResolutionsWidths() {
		return mPlatenResolutionsWidths;
	}	
	// Return the Platen Resolutions Heights - Ints
	List platenResolutionsHeights() {
		return mPlatenResolutionsHeights;
	}	
	// Return the ADF Front Resolutions Widths - Ints
	List adfFrontResolutionsWidths() {
		return mADFFrontResolutionsWidths;
	}	
	// Return the ADF Front Resolutions Heights - Ints
	List adfFrontResolutionsHeights() {
		return mADFFrontResolutionsHeights;
	}
	// Return the ADF Back Resolutions Widths - Ints
	List adfBackResolutionsWidths() {
		return mADFBackResolutionsWidths;
	}	
	// Return the ADF Back Resolutions Heights - Ints
	List adfBackResolutionsHeights() {
		return mADFBackResolutionsHeights;
	}
	// Returns if the scanner supports detection of document size
	boolean documentSizeAutoDetectSupported() {
		return mDocumentSizeAutoDetectSupported;
	}
	// Returns the Minimum size supported for the Platen
	int platenMinimumSizeWidth() {
		return mPlatenMinimumSizeWidth;
	}
	int platenMinimumSizeHeight() {
		return mPlatenMinimumSizeHeight;
	}
	// Returns the Maximum size supported for the Platen
	int platenMaximumSizeWidth() {
		return mPlatenMaximumSizeWidth;
	}
	int platenMaximumSizeHeight() {
		return mPlatenMaximumSizeHeight;
	}	
	// Returns the Minimum size supported by the ADF Front
	int adfFrontMinimumSizeWidth() {
		return mADFFrontMinimumSizeWidth;
	}
	int adfFrontMinimumSizeHeight() {
		return mADFFrontMinimumSizeHeight;
	}
	// Returns the Maximum size supported for the ADF Front
	int adfFrontMaximumSizeWidth() {
		return mADFFrontMaximumSizeWidth;
	}
	int adfFrontMaximumSizeHeight() {
		return mADFFrontMaximumSizeHeight;
	}	
}
