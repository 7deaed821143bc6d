/*
 * Lists the print data formats and gives each a display label, adding " direct" after PDF, XDW and
 * XBD.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum DocumentFormat2
{
	PCL,
	HBPL,
	PDF,
	XDW,
	XBD,
    Unknown;
	
	public String getDescription()
	{
		String name = toString();
		switch (this)
		{
		case PDF:
		case XDW:
		case XBD: 	return name + " direct";
		default:	return name;
		}
	}
}
