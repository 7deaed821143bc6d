/*
 * Holds a paper size in inches as floats and converts it to millimetres at 25.4 mm per inch, so
 * 8.5 × 11 in becomes about 215.9 × 279.4 mm.
 */
package com.obvovan.mfc.brprint.officeprint.model;

public class ExcelPrintSettingPageSize$Inch {
	public final float width;
	public final float height;
	
	public ExcelPrintSettingPageSize$Inch(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public ExcelPrintSettingPageSize$Inch(double width, double height) {
		this.width = (float)width;
		this.height = (float)height;
	}

	public ExcelPrintSettingPageSize$Mm toMM() {
		return new ExcelPrintSettingPageSize$Mm(width * 25.4f, height * 25.4f);
	}
}
