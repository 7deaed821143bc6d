/*
 * Maps spreadsheet paper-size names to dimensions, with each size held in both inches and
 * millimetres. A constant built from one unit gets the other through toMM or toInch. One built
 * from both units stores each as given, and neither is computed from the other. fromString looks a
 * name up in a static map filled from each constant's toString(), which is the constant name
 * because toString is not overridden here. An unknown name yields null, or the supplied default.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import java.util.HashMap;
import java.util.Map;

public enum ExcelPrintSettingPageSize {
	/**
	 * Width is the first argument and height the second, so entries such as xlPaperLedger (17 × 11
	 * in) and xlPaperEnvelopeB6 (176 × 125 mm) are wider than tall.
	 */
	xlPaper10x14(new ExcelPrintSettingPageSize$Inch(10f, 14f)),
	xlPaper11x17(new ExcelPrintSettingPageSize$Inch(11f, 17f)),
	xlPaperA3(new ExcelPrintSettingPageSize$Mm(297f, 420f)),
	xlPaperA4(new ExcelPrintSettingPageSize$Mm(210f, 297f)),
	/**
	 * Several constants share the same size, for example A4 and A4Small, or Letter, LetterSmall
	 * and Note. Lookups go by name, so equal sizes do not clash.
	 */
	xlPaperA4Small(new ExcelPrintSettingPageSize$Mm(210f, 297f)),
	xlPaperA5(new ExcelPrintSettingPageSize$Mm(148f, 210f)),
	xlPaperB4(new ExcelPrintSettingPageSize$Mm(250f, 354f)),
	xlPaperB5(new ExcelPrintSettingPageSize$Mm(182f, 257f)),
	xlPaperCsheet(new ExcelPrintSettingPageSize$Inch(17f, 22f)),
	xlPaperDsheet(new ExcelPrintSettingPageSize$Inch(22f, 34f)),
	/**
	 * The double values go through the double constructor of ExcelPrintSettingPageSize$Inch, which
	 * narrows them to float.
	 */
	xlPaperEnvelope10(new ExcelPrintSettingPageSize$Inch(4.125, 9.5)),
	xlPaperEnvelope11(new ExcelPrintSettingPageSize$Inch(4.5, 10.375)),
	xlPaperEnvelope12(new ExcelPrintSettingPageSize$Inch(4.5, 11)),
	xlPaperEnvelope14(new ExcelPrintSettingPageSize$Inch(5, 11.5)),
	xlPaperEnvelope9(new ExcelPrintSettingPageSize$Inch(3.875, 8.875)),
	xlPaperEnvelopeB4(new ExcelPrintSettingPageSize$Mm(250f, 353f)),
	xlPaperEnvelopeB5(new ExcelPrintSettingPageSize$Mm(176f, 250f)),
	xlPaperEnvelopeB6(new ExcelPrintSettingPageSize$Mm(176f, 125f)),
	xlPaperEnvelopeC3(new ExcelPrintSettingPageSize$Mm(324f, 458f)),
	xlPaperEnvelopeC4(new ExcelPrintSettingPageSize$Mm(229f, 324f)),
	xlPaperEnvelopeC5(new ExcelPrintSettingPageSize$Mm(162f, 229f)),
	xlPaperEnvelopeC6(new ExcelPrintSettingPageSize$Mm(114f, 162f)),
	xlPaperEnvelopeC65(new ExcelPrintSettingPageSize$Mm(114f, 229f)),
	xlPaperEnvelopeDL(new ExcelPrintSettingPageSize$Mm(110f, 220f)),
	/**
	 * Both units are passed, so the 110 × 230 mm values are stored as given and not derived from
	 * 3.625 × 6.5 in.
	 */
	xlPaperEnvelopeItaly(new ExcelPrintSettingPageSize$Inch(3.625, 6.5),
			new ExcelPrintSettingPageSize$Mm(110f, 230f)),
	xlPaperEnvelopeMonarch(new ExcelPrintSettingPageSize$Inch(3.875, 7.5)),
	xlPaperEnvelopePersonal(new ExcelPrintSettingPageSize$Inch(3.625, 6.5)),
	xlPaperEsheet(new ExcelPrintSettingPageSize$Inch(34f, 44f)),
	xlPaperExecutive(new ExcelPrintSettingPageSize$Inch(7.5, 10.5)),
	xlPaperFanfoldLegalGerman(new ExcelPrintSettingPageSize$Inch(8.5, 13)),
	xlPaperFanfoldStdGerman(new ExcelPrintSettingPageSize$Inch(8.5, 12)),
	xlPaperFanfoldUS(new ExcelPrintSettingPageSize$Inch(14.875, 11)),
	xlPaperFolio(new ExcelPrintSettingPageSize$Inch(8.5, 13)),
	xlPaperLedger(new ExcelPrintSettingPageSize$Inch(17f, 11f)),
	xlPaperLegal(new ExcelPrintSettingPageSize$Inch(8.5, 14)),
	xlPaperLetter(new ExcelPrintSettingPageSize$Inch(8.5, 11)),
	xlPaperLetterSmall(new ExcelPrintSettingPageSize$Inch(8.5, 11)),
	xlPaperNote(new ExcelPrintSettingPageSize$Inch(8.5, 11)),
	xlPaperQuarto(new ExcelPrintSettingPageSize$Mm(215f, 275f)),
	xlPaperStatement(new ExcelPrintSettingPageSize$Inch(5.5, 8.5)),
	xlPaperTabloid(new ExcelPrintSettingPageSize$Inch(11f, 17f)),
	/**
	 * Zero in both units, so code that reads in or mm for this constant gets 0 × 0 rather than a
	 * real size.
	 */
	xlPaperUser(new ExcelPrintSettingPageSize$Inch(0f, 0f), new ExcelPrintSettingPageSize$Mm(0f, 0f));

	/**
	 * Every constructor sets both fields, so neither is null for any constant.
	 */
	public final ExcelPrintSettingPageSize$Inch in;
	public final ExcelPrintSettingPageSize$Mm mm;
	
	private static final float INCH2MM = 25.4f;
	
	/**
	 * Derives millimetres from inches: 11 × 17 in becomes 279.4 × 431.8 mm.
	 */
	ExcelPrintSettingPageSize(ExcelPrintSettingPageSize$Inch wixh) {
		in = wixh;
		mm = wixh.toMM();
	}
	
	ExcelPrintSettingPageSize(ExcelPrintSettingPageSize$Inch wixh, ExcelPrintSettingPageSize$Mm wixm) {
		in = wixh;
		mm = wixm;
	}

	/**
	 * Derives inches from millimetres: 297 × 420 mm becomes about 11.69 × 16.54 in.
	 */
	ExcelPrintSettingPageSize(ExcelPrintSettingPageSize$Mm wixm) {
		in = wixm.toInch();
		mm = wixm;
	}

	/**
	 * Returns null for any string that is not a constant name, including null, because no null key
	 * is ever put.
	 */
	static ExcelPrintSettingPageSize fromString(String str) {
		return STR2EEXCELPRINTSETTINGPAGESIZE.get(str);
	}

	/**
	 * Returns def when the lookup misses: fromString("xlPaperA6", xlPaperA4) gives xlPaperA4.
	 */
	static ExcelPrintSettingPageSize fromString(String str, ExcelPrintSettingPageSize def) {
		final ExcelPrintSettingPageSize ret = STR2EEXCELPRINTSETTINGPAGESIZE.get(str);
		return ret == null ? def : ret;
	}

	static final Map<String, ExcelPrintSettingPageSize> STR2EEXCELPRINTSETTINGPAGESIZE = new HashMap<>();
	static {
		// Enum constants are created before this block runs, so each one is already built here.
		// All 42 constants are registered. A new constant also needs its own put, or fromString
		// will not find it.
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaper10x14.toString(), xlPaper10x14);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaper11x17.toString(), xlPaper11x17);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperA3.toString(), xlPaperA3);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperA4.toString(), xlPaperA4);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperA4Small.toString(), xlPaperA4Small);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperA5.toString(), xlPaperA5);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperB4.toString(), xlPaperB4);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperB5.toString(), xlPaperB5);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperCsheet.toString(), xlPaperCsheet);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperDsheet.toString(), xlPaperDsheet);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelope10.toString(), xlPaperEnvelope10);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelope11.toString(), xlPaperEnvelope11);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelope12.toString(), xlPaperEnvelope12);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelope14.toString(), xlPaperEnvelope14);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelope9.toString(), xlPaperEnvelope9);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeB4.toString(), xlPaperEnvelopeB4);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeB5.toString(), xlPaperEnvelopeB5);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeB6.toString(), xlPaperEnvelopeB6);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeC3.toString(), xlPaperEnvelopeC3);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeC4.toString(), xlPaperEnvelopeC4);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeC5.toString(), xlPaperEnvelopeC5);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeC6.toString(), xlPaperEnvelopeC6);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeC65.toString(), xlPaperEnvelopeC65);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeDL.toString(), xlPaperEnvelopeDL);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeItaly.toString(), xlPaperEnvelopeItaly);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopeMonarch.toString(), xlPaperEnvelopeMonarch);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEnvelopePersonal.toString(), xlPaperEnvelopePersonal);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperEsheet.toString(), xlPaperEsheet);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperExecutive.toString(), xlPaperExecutive);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperFanfoldLegalGerman.toString(), xlPaperFanfoldLegalGerman);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperFanfoldStdGerman.toString(), xlPaperFanfoldStdGerman);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperFanfoldUS.toString(), xlPaperFanfoldUS);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperFolio.toString(), xlPaperFolio);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperLedger.toString(), xlPaperLedger);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperLegal.toString(), xlPaperLegal);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperLetter.toString(), xlPaperLetter);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperLetterSmall.toString(), xlPaperLetterSmall);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperNote.toString(), xlPaperNote);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperQuarto.toString(), xlPaperQuarto);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperStatement.toString(), xlPaperStatement);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperTabloid.toString(), xlPaperTabloid);
		STR2EEXCELPRINTSETTINGPAGESIZE.put(xlPaperUser.toString(), xlPaperUser);
	}
}
