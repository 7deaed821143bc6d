/*
 * Color choice for printing, with one label per constant; fromLabel matches the label exactly and
 * throws IllegalArgumentException when nothing matches.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum ColorMode
{
	Color("Color"),
	Gray("Mono");

	private final String label;

	private ColorMode(String label) {
		this.label = label;
	}

	public static ColorMode fromLabel(String label){

		for (ColorMode value : ColorMode.values()) {
			if (value.label.equals(label)) {
				return value;
			}
		}

		throw new IllegalArgumentException("ColorMode");
	}

	/**
	 * Returns Black for Gray rather than the stored Mono, so fromLabel does not accept this result
	 * for Gray.
	 */
	public String getLabel()
	{
		switch(this){
			case Color:
				return "Color";
			case Gray:
				return "Black";
			default:
				return "";
		}
    }
}
