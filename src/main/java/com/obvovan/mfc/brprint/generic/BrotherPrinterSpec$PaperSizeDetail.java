package com.obvovan.mfc.brprint.generic;

/**
 * Holds one paper size as an ID with width and height in inches; the borderless flag is never set
 * by this constructor, so it stays false.
 */
public class BrotherPrinterSpec$PaperSizeDetail
{
    int		id;	/* Paper size ID. */

    double		wid;	/* Paper width in inches. */
    double		hgt;	/* Paper height in inches. */
    boolean	        borderless;

	public BrotherPrinterSpec$PaperSizeDetail(BrotherPrinterSpec pSpec, int _id, double _wid, double _hgt)
	{
		spec = pSpec;
		id = _id;
		wid = _wid;
		hgt = _hgt;
	}

	public double getPaperHeightInch()
	{
	    return hgt;
	}

	public double getPaperWidthInch()
	{
	    return wid;
	}

	final BrotherPrinterSpec spec;
}
