/*
 * Maps paper and photo size selections to width and height pairs. Each standard's native measure,
 * inches for some and millimetres for others, is converted once through the inherited helpers when
 * the class loads. getSize covers the paper sizes and getPhotoSize the three photo sizes. Both
 * fall back to a zero-by-zero size for any selection they do not list, so callers get an empty
 * size rather than an exception.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public class PaperDimensions extends UnitConverter
{
	// Constants
	static final float L_WIDTH = inchesToPoints(3.5);
	static final float L_HEIGHT = inchesToPoints(5);

	static final float TWO_L_WIDTH = inchesToPoints(5);
	static final float TWO_L_HEIGHT = inchesToPoints(7);

	static final float POSTCARD_100_WIDTH = mmToPoints(100);
	static final float POSTCARD_100_HEIGHT = mmToPoints(148);

	/**
	 * Width always comes before height in each pair, and the portrait sizes have the smaller value
	 * first, e.g. A4 at 210 by 297 mm.
	 */
	static final float A4_WIDTH = mmToPoints(210);
	static final float A4_HEIGHT = mmToPoints(297);

	static final float TABLOID_WIDTH = inchesToPoints(11);
	static final float TABLOID_HEIGHT = inchesToPoints(17);

	static final float LETTER_WIDTH = inchesToPoints(8.5);
	static final float LETTER_HEIGHT = inchesToPoints(11);

	static final float B4_WIDTH = mmToPoints(257);
	static final float B4_HEIGHT = mmToPoints(364);

	static final float B5_WIDTH = mmToPoints(182);
	static final float B5_HEIGHT = mmToPoints(257);

	static final float A5_WIDTH = mmToPoints(148);
	static final float A5_HEIGHT = mmToPoints(210);

	static final float A3_WIDTH = mmToPoints(297);
	static final float A3_HEIGHT = mmToPoints(420);

	static final float LEGAL_WIDTH = inchesToPoints(8.5);
	static final float LEGAL_HEIGHT = inchesToPoints(14);

	static final float FOLIO_WIDTH = inchesToPoints(8.5);
	static final float FOLIO_HEIGHT = inchesToPoints(13);

	static final float COM10_WIDTH = inchesToPoints(4.125);
	static final float COM10_HEIGHT = inchesToPoints(9.5);

	static final float MONARCH_WIDTH = inchesToPoints(3.875);
	static final float MONARCH_HEIGHT = inchesToPoints(7.5);

	static final float DL_WIDTH = mmToPoints(110);
	static final float DL_HEIGHT = mmToPoints(220);

	static final float C5_WIDTH = mmToPoints(162);
	static final float C5_HEIGHT = mmToPoints(229);

	static final float KAKUKEI3_WIDTH = mmToPoints(216);
	static final float KAKUKEI3_HEIGHT = mmToPoints(277);

	/**
	 * The Youkei envelope sizes, and Youchou3 below, are stored with the width larger than the
	 * height (162 by 114 mm here), unlike the Choukei sizes further down, so a caller must not
	 * assume portrait orientation.
	 */
	static final float YOUKEI2_WIDTH = mmToPoints(162);
	static final float YOUKEI2_HEIGHT = mmToPoints(114);

	static final float YOUKEI3_WIDTH = mmToPoints(148);
	static final float YOUKEI3_HEIGHT = mmToPoints(98);

	static final float YOUKEI4_WIDTH = mmToPoints(235);
	static final float YOUKEI4_HEIGHT = mmToPoints(105);

	static final float YOUKEI6_WIDTH = mmToPoints(190);
	static final float YOUKEI6_HEIGHT = mmToPoints(98);

	static final float YOUCHOU3_WIDTH = mmToPoints(235);
	static final float YOUCHOU3_HEIGHT = mmToPoints(120);

	static final float CHOUKEI3_WIDTH = mmToPoints(120);
	static final float CHOUKEI3_HEIGHT = mmToPoints(235);

	static final float CHOUKEI4_WIDTH = mmToPoints(90);
	static final float CHOUKEI4_HEIGHT = mmToPoints(205);

	/**
	 * Hagaki has the same 100 by 148 mm as the postcard pair above, and getPhotoSize answers its
	 * postcard case from these constants.
	 */
	static final float HAGAKI_WIDTH = mmToPoints(100);
	static final float HAGAKI_HEIGHT = mmToPoints(148);
	
	/**
	 * Twice the single hagaki width at the same height, giving 200 by 148 mm.
	 */
	static final float OUFUKU_HAGAKI_WIDTH = mmToPoints(200);
	static final float OUFUKU_HAGAKI_HEIGHT = mmToPoints(148);
	
	/**
	 * Given in whole inches, 4 by 6, so it uses the inch helper rather than millimetres.
	 */
	static final float FOUR_SIX_INCH_WIDTH = inchesToPoints(4);
	static final float FOUR_SIX_INCH_HEIGHT = inchesToPoints(6);

	// Public Functions
	public static SizeFloat getSize(PaperSize selection)
	{
		// Each case builds a new size from the precomputed constants. A selection with no case
		// here reaches the default and yields 0 by 0, which callers must treat as unknown. A null
		// selection throws before any case is tried.
		switch (selection)
		{
		case _A4:		    return SizeFloat.create(A4_WIDTH, A4_HEIGHT);
		case _Letter:		return SizeFloat.create(LETTER_WIDTH, LETTER_HEIGHT);
		case _4_6inch:		return SizeFloat.create(FOUR_SIX_INCH_WIDTH, FOUR_SIX_INCH_HEIGHT);
		case _L:		    return SizeFloat.create(L_WIDTH, L_HEIGHT);
		case _2L:		    return SizeFloat.create(TWO_L_WIDTH, TWO_L_HEIGHT);
		case _Hagaki:		return SizeFloat.create(HAGAKI_WIDTH, HAGAKI_HEIGHT);
		case _Oufuku_Hagaki:		return SizeFloat.create(OUFUKU_HAGAKI_WIDTH, OUFUKU_HAGAKI_HEIGHT);
		case _B4:		    return SizeFloat.create(B4_WIDTH, B4_HEIGHT);
		case _B5:		    return SizeFloat.create(B5_WIDTH, B5_HEIGHT);
		case _A5:		    return SizeFloat.create(A5_WIDTH, A5_HEIGHT);
		case _Legal:		return SizeFloat.create(LEGAL_WIDTH, LEGAL_HEIGHT);
		case _Folio:		return SizeFloat.create(FOLIO_WIDTH, FOLIO_HEIGHT);
		case _Com10:		return SizeFloat.create(COM10_WIDTH, COM10_HEIGHT);
		case _Monarch:		return SizeFloat.create(MONARCH_WIDTH, MONARCH_HEIGHT);
		case _DL:		    return SizeFloat.create(DL_WIDTH, DL_HEIGHT);
		case _C5:		    return SizeFloat.create(C5_WIDTH, C5_HEIGHT);
		case _Kakukei3:		return SizeFloat.create(KAKUKEI3_WIDTH, KAKUKEI3_HEIGHT);
		case _YouKei2:		return SizeFloat.create(YOUKEI2_WIDTH, YOUKEI2_HEIGHT);
		case _YouKei3:		return SizeFloat.create(YOUKEI3_WIDTH, YOUKEI3_HEIGHT);
		case _YouKei4:		return SizeFloat.create(YOUKEI4_WIDTH, YOUKEI4_HEIGHT);
		case _YouKei6:		return SizeFloat.create(YOUKEI6_WIDTH, YOUKEI6_HEIGHT);
		case _YouChou3:		return SizeFloat.create(YOUCHOU3_WIDTH, YOUCHOU3_HEIGHT);
		case _ChouKei3:		return SizeFloat.create(CHOUKEI3_WIDTH, CHOUKEI3_HEIGHT);
		case _ChouKei4:		return SizeFloat.create(CHOUKEI4_WIDTH, CHOUKEI4_HEIGHT);
		case _A3:		    return SizeFloat.create(A3_WIDTH, A3_HEIGHT);
		case _Tabloid:		return SizeFloat.create(TABLOID_WIDTH, TABLOID_HEIGHT);
		default:	        return SizeFloat.create(0, 0);
		}
	}

	public static SizeFloat getPhotoSize(ImageSize selection)
	{

		// Only L, 2L and postcard have photo sizes; every other image size returns 0 by 0, and
		// postcard reuses the hagaki dimensions.
		switch (selection)
		{
		case _L:			return SizeFloat.create(L_WIDTH, L_HEIGHT);
		case _2L:			return SizeFloat.create(TWO_L_WIDTH, TWO_L_HEIGHT);
		case _Postcard:		return SizeFloat.create(HAGAKI_WIDTH, HAGAKI_HEIGHT);
		default:
			return SizeFloat.create(0, 0);
		}
	}
}
