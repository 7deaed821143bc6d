package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * Kind of content a print job holds, as its page layout reports it.
 */
public enum eDocumentType {
	Photo,
	Camera,
	Web,
	Address,
	Document
}
