/*
 * Holds a paper size in millimetres as floats and converts it to inches by dividing by 25.4, so
 * 210 × 297 mm becomes about 8.27 × 11.69 in.
 */
package com.obvovan.mfc.brprint.officeprint.model;

public class ExcelPrintSettingPageSize$Mm {
	public final float width;
	public final float height;

	public ExcelPrintSettingPageSize$Mm(float width, float height) {
		this.width = width;
		this.height = height;
	}
	
	public ExcelPrintSettingPageSize$Mm(double width, double height) {
		this.width = (float)width;
		this.height = (float)height;
	}
	
	public ExcelPrintSettingPageSize$Inch toInch() {
		return new ExcelPrintSettingPageSize$Inch(width / 25.4f, height / 25.4f);
	}
}
