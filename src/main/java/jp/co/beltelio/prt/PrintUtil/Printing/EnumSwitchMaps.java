/*
 * Lookup tables that turn the constants of fourteen enums into small case numbers, with one int
 * array per enum indexed by ordinal. Each array is sized from values().length, so every ordinal is
 * in range, and a constant given no number stays at 0. Each store runs in its own try block that
 * ignores NoSuchFieldError. A constant absent from the enum at run time therefore leaves its slot
 * at 0 instead of stopping class setup. Case numbers start at 1 and follow the order written here,
 * not the order in which the constants are declared.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

 class EnumSwitchMaps
{

	static final int[] scalingModeSwitchMap;
	static final int[] punchPositionSwitchMap;
	static final int[] punchTypeSwitchMap;
	static final int[] contentTypeSwitchMap;
	static final int[] paperTypeSwitchMap;
	static final int[] paperTraySwitchMap;
	static final int[] duplexModeSwitchMap;
	static final int[] colorModeSwitchMap;
	static final int[] pageRangeModeSwitchMap;
	static final int[] paperSizeSwitchMap;
	static final int[] orientationOptionSwitchMap;
	static final int[] pageOrientationSwitchMap;
	static final int[] imageSizeSwitchMap;
	static final int[] nupModeSwitchMap;
    
    static {
        scalingModeSwitchMap = new int[ScalingMode.values().length];
        // Because each store has its own try, one missing constant skips only its own entry, and
        // the stores after it still run.
        try {
            scalingModeSwitchMap[ScalingMode.No_Scaling.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            scalingModeSwitchMap[ScalingMode.Fit_to_Paper_Size.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        
        punchPositionSwitchMap = new int[PunchPosition.values().length];
        try {
            punchPositionSwitchMap[PunchPosition._Top.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            punchPositionSwitchMap[PunchPosition._Left.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        
        punchTypeSwitchMap = new int[PunchType.values().length];
        try {
            punchTypeSwitchMap[PunchType._2Halls.ordinal()] = 1;
        } catch (NoSuchFieldError ex) { }
        try {
            punchTypeSwitchMap[PunchType._3Halls.ordinal()] = 2;
        } catch (NoSuchFieldError ex) { }
        try {
            punchTypeSwitchMap[PunchType._4Halls.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }
        try {
            punchTypeSwitchMap[PunchType._none.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        
        // Numbers run opposite to declaration order: with None, Photo and Web at ordinals 0, 1 and
        // 2, the array becomes [3, 2, 1].
        contentTypeSwitchMap = new int[ContentType.values().length];
        try {
            contentTypeSwitchMap[ContentType.Web.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            contentTypeSwitchMap[ContentType.Photo.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        try {
            contentTypeSwitchMap[ContentType.None.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }
        
        paperTypeSwitchMap = new int[PaperType.values().length];
        try {
            paperTypeSwitchMap[PaperType.Covers.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperTypeSwitchMap[PaperType.Covers_Side2.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperTypeSwitchMap[PaperType.Plain.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }
        
        // SSI is 1 and Auto is 2; any other PaperTray constant keeps 0.
        paperTraySwitchMap = new int[PaperTray.values().length];
        try {
            paperTraySwitchMap[PaperTray.SSI.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperTraySwitchMap[PaperTray.Auto.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        
        // The plain Duplex value and the two edge-specific values get distinct numbers 2, 3 and 4,
        // so they are never treated as one case.
        duplexModeSwitchMap = new int[DuplexMode.values().length];
        try {
            duplexModeSwitchMap[DuplexMode.Simplex.ordinal()] = 1;
        } catch (NoSuchFieldError ex) { }
        try {
            duplexModeSwitchMap[DuplexMode.Duplex.ordinal()] = 2;
        } catch (NoSuchFieldError ex) { }
        try {
            duplexModeSwitchMap[DuplexMode.Duplex_LongEdge.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            duplexModeSwitchMap[DuplexMode.Duplex_ShortEdge.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {  }
        
        // Gray is 1 and Color is 2; with Color at ordinal 0 the array is [2, 1], the reverse of
        // ColorModeSwitchMap, so the two tables cannot be used in place of each other.
        colorModeSwitchMap = new int[ColorMode.values().length];
        try {
            colorModeSwitchMap[ColorMode.Gray.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            colorModeSwitchMap[ColorMode.Color.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        
        // _SpecifyPages is numbered before _All, whatever their declared order.
        pageRangeModeSwitchMap = new int[PageRangeMode.values().length];
        try {
            pageRangeModeSwitchMap[PageRangeMode._SpecifyPages.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            pageRangeModeSwitchMap[PageRangeMode._All.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        
        // Thirteen sizes get the numbers 1 to 13 in the order written here, so _A4 is 12 wherever
        // it sits in the enum; any other PaperSize constant keeps 0.
        paperSizeSwitchMap = new int[PaperSize.values().length];
        try {
            paperSizeSwitchMap[PaperSize._SameAsPaperSize.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._A3.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._A5.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._B4.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._B5.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._Letter.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._Legal.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._Tabloid.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._4_6inch.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._2L.ordinal()] = 10;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._Hagaki.ordinal()] = 11;
        } catch (NoSuchFieldError ex) {  }
        try {
            paperSizeSwitchMap[PaperSize._A4.ordinal()] = 12;
        } catch (NoSuchFieldError ex) {}
        try {
            paperSizeSwitchMap[PaperSize._Oufuku_Hagaki.ordinal()] = 13;
        } catch (NoSuchFieldError ex) {  }
        
        // Auto is 1 here, so Portrait is 2 and Landscape is 3, while the PageOrientation table
        // below gives Portrait 1 and Landscape 2; the same name gets different numbers in the two
        // tables.
        orientationOptionSwitchMap = new int[OrientationOption.values().length];
        try {
            orientationOptionSwitchMap[OrientationOption.Auto.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            orientationOptionSwitchMap[OrientationOption.Portrait.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        try {
            orientationOptionSwitchMap[OrientationOption.Landscape.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }
        
        pageOrientationSwitchMap = new int[PageOrientation.values().length];
        try {
            pageOrientationSwitchMap[PageOrientation.Portrait.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            pageOrientationSwitchMap[PageOrientation.Landscape.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        
        // Only _Auto is numbered; any other ImageSize constant keeps 0.
        imageSizeSwitchMap = new int[ImageSize.values().length];
        try {
            imageSizeSwitchMap[ImageSize._Auto.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
 
        // Numbers rise with the count, from _1UP at 1 to _32UP at 6.
        nupModeSwitchMap = new int[NupMode.values().length];
        try {
            nupModeSwitchMap[NupMode._1UP.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {  }
        try {
            nupModeSwitchMap[NupMode._2UP.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {  }
        try {
            nupModeSwitchMap[NupMode._4UP.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {  }
        try {
            nupModeSwitchMap[NupMode._8UP.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {  }
        try {
            nupModeSwitchMap[NupMode._16UP.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {  }
        try {
            nupModeSwitchMap[NupMode._32UP.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
    }
}
