/*
 * Lists the kinds of source document a print job can carry; each label is the constant's name.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum DocumentType {
	Web,
	Camera,
	Image,
	PDF,
	XDW,
	XBD,
	Word,
	Excel,
	PowerPoint,
	Unknown;

	public String getLabel() {
		return toString();
	}
}
