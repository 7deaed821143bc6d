/*
 * Constant strings for building a PWG print job ticket XML document. They cover the XML
 * declaration, the root element name, and element names for job description, sides, media size,
 * colour effects, print quality, collation, copies, page ranges, document and job processing,
 * number-up and media locations. There are also two personality values and a line feed. It holds
 * only constants and has no behaviour.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public interface JobTicket {
	/**
	 * This header already ends with a newline.
	 */
	public static final String   str_Header_Xml  = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	public static final String   str_Header_JobTicket  = "PwgPrintJobTicket";


	public static final String   str_JobDescription  = "JobDescription";

	public static final String   str_JobName         = "JobName";

	public static final String   str_Sides           = "Sides";

	public static final String   str_MediaSizeName   = "MediaSizeName";

	public static final String   str_ColorEffectsType= "ColorEffectsType";

	public static final String   str_PrintQuality    = "PrintQuality";

	public static final String   str_SheetCollate    = "SheetCollate";

	public static final String   str_Copies          = "Copies";

	public static final String   str_PageRanges      = "PageRanges";
	public static final String   str_PageRange       = "PageRange";
	/**
	 * Lowerbound and Upperbound name the two limits of a page range.
	 */
	public static final String   str_Lowerbound      = "Lowerbound";
	public static final String   str_Upperbound      = "Upperbound";

	public static final String   str_ContentsBridgeMode = "ContentsBridgeMode";


	public static final String   str_DocummentProcessing = "DocumentProcessing";

	public static final String   str_AdditionalContentType = "AdditionalContentType";


	public static final String   str_NumberUp        = "NumberUp";


	public static final String   str_JobProcessing   = "JobProcessing";


	public static final String   str_MediaLocations  = "MediaLocations";
	public static final String   str_MediaLocation   = "MediaLocation";
	public static final String   str_MediaCol        = "MediaCol";

	/**
	 * The personality values, PDF and XDW.
	 */
	public static final String   str_personality_pdf = "PDF";
	public static final String   str_personality_xdw = "XDW";

	public static final String   str_line_feed = "\n";
}
