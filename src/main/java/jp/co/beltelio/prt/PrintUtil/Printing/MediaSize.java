/*
 * Holds the dimensions of photo, office, envelope and Japanese postcard paper formats, converted
 * to points, and maps the ImageSize and PaperSize enum constants to a CGSize of width and height.
 * Each dimension is computed once, when the class is initialized, from a millimetre or inch
 * literal through mm_to_point or inch_to_point. The two getSize overloads only select among these
 * constants, and they return a zero size for any constant they do not list. No state changes after
 * initialization.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * mm_to_point and inch_to_point are called unqualified, so they must be visible through Units or
 * its supertypes.
 */
public class MediaSize extends Units
{
	/**
	 * Every constant is static final and cast to float, so it is computed once at class
	 * initialization and all widths and heights share the same point unit.
	 */
	static final float MEDIA_SIZE_L_WIDTH    = (float)(inch_to_point(3.5));
	static final float MEDIA_SIZE_L_HEIGHT   = (float)(inch_to_point(5.0));

	static final float MEDIA_SIZE_2L_WIDTH    = (float)(inch_to_point(5.0));
	static final float MEDIA_SIZE_2L_HEIGHT   = (float)(inch_to_point(7.0));

	/**
	 * The POSTCARD pair has the same 100 by 148 mm values as the HAGAKI pair further down, but
	 * both getSize overloads read the HAGAKI pair for postcards.
	 */
	static final float MEDIA_SIZE_POSTCARD_WIDTH    	= (float)(mm_to_point(100.0));
	static final float MEDIA_SIZE_POSTCARD_HEIGHT   	= (float)(mm_to_point(148.0));
	static final float MEDIA_SIZE_A4_WIDTH    	= (float)(mm_to_point(210.0));
	static final float MEDIA_SIZE_A4_HEIGHT   	= (float)(mm_to_point(297.0));
	static final float MEDIA_SIZE_TABLOID_WIDTH    			= (float)(inch_to_point(11.0));
	static final float MEDIA_SIZE_TABLOID_HEIGHT   			= (float)(inch_to_point(17.0));
	static final float MEDIA_SIZE_LETTER_WIDTH    			= (float)(inch_to_point(8.5));
	static final float MEDIA_SIZE_LETTER_HEIGHT   			= (float)(inch_to_point(11.0));

	static final float MEDIA_SIZE_B4_WIDTH    		= (float)(mm_to_point(257.0));
	static final float MEDIA_SIZE_B4_HEIGHT   		= (float)(mm_to_point(364.0));
	static final float MEDIA_SIZE_B5_WIDTH    		= (float)(mm_to_point(182.0));
	static final float MEDIA_SIZE_B5_HEIGHT   		= (float)(mm_to_point(257.0));
	static final float MEDIA_SIZE_A5_WIDTH    		= (float)(mm_to_point(148.0));
	static final float MEDIA_SIZE_A5_HEIGHT   		= (float)(mm_to_point(210.0));
	static final float MEDIA_SIZE_A3_WIDTH    		= (float)(mm_to_point(297.0));
	static final float MEDIA_SIZE_A3_HEIGHT   		= (float)(mm_to_point(420.0));

 	static final float MEDIA_SIZE_LEGAL_WIDTH    	= (float)(inch_to_point(8.5));
	static final float MEDIA_SIZE_LEGAL_HEIGHT   	= (float)(inch_to_point(14.0));
	static final float MEDIA_SIZE_FOLIO_WIDTH    	= (float)(inch_to_point(8.5));
	static final float MEDIA_SIZE_FOLIO_HEIGHT   	= (float)(inch_to_point(13.0));
	/**
	 * The fractions are written as 1.0/8.0 and 1.0/2.0 so that they divide as doubles: 4.0 + 0.125
	 * gives 4.125 inches. Written as 1/8, integer division would give 0 and silently drop the
	 * fraction.
	 */
	static final float MEDIA_SIZE_COM10_WIDTH    	= (float)(inch_to_point((4.0 + 1.0/8.0)));
	static final float MEDIA_SIZE_COM10_HEIGHT   	= (float)(inch_to_point((9.0 + 1.0/2.0)));
	static final float MEDIA_SIZE_MONARCH_WIDTH    	= (float)(inch_to_point((3.0 + 7.0/8.0)));
	static final float MEDIA_SIZE_MONARCH_HEIGHT   	= (float)(inch_to_point((7.0 + 1.0/2.0)));
	static final float MEDIA_SIZE_DL_WIDTH    		= (float)(mm_to_point(110.0));
	static final float MEDIA_SIZE_DL_HEIGHT   		= (float)(mm_to_point(220.0));
	static final float MEDIA_SIZE_C5_WIDTH    		= (float)(mm_to_point(162.0));
	static final float MEDIA_SIZE_C5_HEIGHT   		= (float)(mm_to_point(229.0));
	static final float MEDIA_SIZE_KAKUKEI3_WIDTH    = (float)(mm_to_point(216.0));
	static final float MEDIA_SIZE_KAKUKEI3_HEIGHT   = (float)(mm_to_point(277.0));
	/**
	 * Unlike most entries, the YOUKEI and YOUCHOU pairs have a width greater than the height (162
	 * by 114 mm here), so these sizes come out landscape. Callers must not assume that width is at
	 * most height.
	 */
	static final float MEDIA_SIZE_YOUKEI2_WIDTH    	= (float)(mm_to_point(162.0));
	static final float MEDIA_SIZE_YOUKEI2_HEIGHT   	= (float)(mm_to_point(114.0));
	static final float MEDIA_SIZE_YOUKEI3_WIDTH    	= (float)(mm_to_point(148.0));
	static final float MEDIA_SIZE_YOUKEI3_HEIGHT   	= (float)(mm_to_point(98.0));
	static final float MEDIA_SIZE_YOUKEI4_WIDTH    	= (float)(mm_to_point(235.0));
	static final float MEDIA_SIZE_YOUKEI4_HEIGHT   	= (float)(mm_to_point(105.0));
	static final float MEDIA_SIZE_YOUKEI6_WIDTH    	= (float)(mm_to_point(190.0));
	static final float MEDIA_SIZE_YOUKEI6_HEIGHT   	= (float)(mm_to_point(98.0));
	static final float MEDIA_SIZE_YOUCHOU3_WIDTH    = (float)(mm_to_point(235.0));
	static final float MEDIA_SIZE_YOUCHOU3_HEIGHT   = (float)(mm_to_point(120.0));
	static final float MEDIA_SIZE_CHOUKEI3_WIDTH	= (float)(mm_to_point(120.0));
	static final float MEDIA_SIZE_CHOUKEI3_HEIGHT   = (float)(mm_to_point(235.0));
	static final float MEDIA_SIZE_CHOUKEI4_WIDTH	= (float)(mm_to_point(90.0));
	static final float MEDIA_SIZE_CHOUKEI4_HEIGHT   = (float)(mm_to_point(205.0));
	static final float MEDIA_SIZE_HAGAKI_WIDTH    	= (float)(mm_to_point(100.0));
	static final float MEDIA_SIZE_HAGAKI_HEIGHT   	= (float)(mm_to_point(148.0));
	/**
	 * The width of 200 mm is twice the 100 mm hagaki width, and the height of 148 mm is the same
	 * as the hagaki height.
	 */
	static final float MEDIA_SIZE_OUFUKUHAGAKI_WIDTH    = (float)(mm_to_point(200.0));
	static final float MEDIA_SIZE_OUFUKUHAGAKI_HEIGHT   = (float)(mm_to_point(148.0));
	static final float MEDIA_SIZE_4_6INCH_WIDTH    = (float)(inch_to_point(4.0));
	static final float MEDIA_SIZE_4_6INCH_HEIGHT   	= (float)(inch_to_point(6.0));

	/**
	 * Handles only three ImageSize constants, _L, _2L and _Postcard, and _Postcard reuses the
	 * HAGAKI dimensions. A null argument throws NullPointerException at the switch, as Java does
	 * when it switches on a null enum.
	 */
	static public CGSize getSize( ImageSize in_type )
	{
		// Starts from a zero size, so any constant that no case matches returns 0 by 0 instead of
		// null. A caller that gets a zero width or height has asked for a size this method does
		// not know.
		CGSize ret_size = CGSize.Make( 0.0f,0.0f );

		switch ( in_type )
		{
		case _L :
			ret_size = CGSize.Make(MEDIA_SIZE_L_WIDTH,MEDIA_SIZE_L_HEIGHT);
			break;
		case _2L:
			ret_size = CGSize.Make(MEDIA_SIZE_2L_WIDTH,MEDIA_SIZE_2L_HEIGHT);
			break;
		case _Postcard :
			ret_size = CGSize.Make(MEDIA_SIZE_HAGAKI_WIDTH,MEDIA_SIZE_HAGAKI_HEIGHT);
			break;
		}
		return ret_size;
	}
	/**
	 * Covers the PaperSize constants listed below, and each case copies one width and height pair
	 * unchanged. A PaperSize constant added later without a case here returns 0 by 0, and a null
	 * argument throws NullPointerException.
	 */
	static public CGSize getSize( PaperSize in_type )
	{
		CGSize ret_size = CGSize.Make( 0.0f,0.0f );

		switch ( in_type )
		{
			case _L :
				ret_size = CGSize.Make(MEDIA_SIZE_L_WIDTH,MEDIA_SIZE_L_HEIGHT);
				break;
			// _Hagaki and _Oufuku_Hagaki keep the same 148 mm height and differ only in width, 100
			// mm against 200 mm.
			case _Hagaki :
				ret_size = CGSize.Make(MEDIA_SIZE_HAGAKI_WIDTH,MEDIA_SIZE_HAGAKI_HEIGHT);
				break;
			case _Oufuku_Hagaki :
				ret_size = CGSize.Make(MEDIA_SIZE_OUFUKUHAGAKI_WIDTH,MEDIA_SIZE_OUFUKUHAGAKI_HEIGHT);
				break;
			case _2L :
				ret_size = CGSize.Make(MEDIA_SIZE_2L_WIDTH,MEDIA_SIZE_2L_HEIGHT);
				break;
			case _Letter :
				ret_size = CGSize.Make(MEDIA_SIZE_LETTER_WIDTH,MEDIA_SIZE_LETTER_HEIGHT);
				break;
			case _Tabloid :
				ret_size = CGSize.Make(MEDIA_SIZE_TABLOID_WIDTH,MEDIA_SIZE_TABLOID_HEIGHT);
				break;
			case _A4 :
				ret_size = CGSize.Make(MEDIA_SIZE_A4_WIDTH,MEDIA_SIZE_A4_HEIGHT);
				break;
			case _B4 :
				ret_size = CGSize.Make(MEDIA_SIZE_B4_WIDTH,MEDIA_SIZE_B4_HEIGHT);
				break;
			case _B5 :
				ret_size = CGSize.Make(MEDIA_SIZE_B5_WIDTH,MEDIA_SIZE_B5_HEIGHT);
				break;
			case _A5 :
				ret_size = CGSize.Make(MEDIA_SIZE_A5_WIDTH,MEDIA_SIZE_A5_HEIGHT);
				break;
			case _A3 :
				ret_size = CGSize.Make(MEDIA_SIZE_A3_WIDTH,MEDIA_SIZE_A3_HEIGHT);
				break;
			case _Legal :
				ret_size = CGSize.Make(MEDIA_SIZE_LEGAL_WIDTH,MEDIA_SIZE_LEGAL_HEIGHT);
				break;
			case _Folio :
				ret_size = CGSize.Make(MEDIA_SIZE_FOLIO_WIDTH,MEDIA_SIZE_FOLIO_HEIGHT);
				break;
			case _Com10:
				ret_size = CGSize.Make(MEDIA_SIZE_COM10_WIDTH,MEDIA_SIZE_COM10_HEIGHT);
				break;
			case _Monarch:
				ret_size = CGSize.Make(MEDIA_SIZE_MONARCH_WIDTH,MEDIA_SIZE_MONARCH_HEIGHT);
				break;
			case _DL:
				ret_size = CGSize.Make(MEDIA_SIZE_DL_WIDTH,MEDIA_SIZE_DL_HEIGHT);
				break;
			case _C5:
				ret_size = CGSize.Make(MEDIA_SIZE_C5_WIDTH,MEDIA_SIZE_C5_HEIGHT);
				break;
			case _Kakukei3:
				ret_size = CGSize.Make(MEDIA_SIZE_KAKUKEI3_WIDTH,MEDIA_SIZE_KAKUKEI3_HEIGHT);
				break;
			case _YouKei2:
				ret_size = CGSize.Make(MEDIA_SIZE_YOUKEI2_WIDTH,MEDIA_SIZE_YOUKEI2_HEIGHT);
				break;
			case _YouKei3:
				ret_size = CGSize.Make(MEDIA_SIZE_YOUKEI3_WIDTH,MEDIA_SIZE_YOUKEI3_HEIGHT);
				break;
			case _YouKei4:
				ret_size = CGSize.Make(MEDIA_SIZE_YOUKEI4_WIDTH,MEDIA_SIZE_YOUKEI4_HEIGHT);
				break;
			case _YouKei6:
				ret_size = CGSize.Make(MEDIA_SIZE_YOUKEI6_WIDTH,MEDIA_SIZE_YOUKEI6_HEIGHT);
				break;
			case _YouChou3:
				ret_size = CGSize.Make(MEDIA_SIZE_YOUCHOU3_WIDTH,MEDIA_SIZE_YOUCHOU3_HEIGHT);
				break;
			case _ChouKei3:
				ret_size = CGSize.Make(MEDIA_SIZE_CHOUKEI3_WIDTH,MEDIA_SIZE_CHOUKEI3_HEIGHT);
				break;
			case _ChouKei4:
				ret_size = CGSize.Make(MEDIA_SIZE_CHOUKEI4_WIDTH,MEDIA_SIZE_CHOUKEI4_HEIGHT);
				break;
			// This case uses inches: 4 by 6 inches, passed through inch_to_point.
			case _4_6inch:
				ret_size = CGSize.Make(MEDIA_SIZE_4_6INCH_WIDTH,MEDIA_SIZE_4_6INCH_HEIGHT);
				break;
		}
		// A new CGSize is built on every call, with either the matched pair or the zero default.
		return ret_size;
	}
}
