/*
 * Two scaling choices, each with a stored code and a display label. fromValue returns the mode
 * whose code matches exactly. An unknown or null code throws IllegalArgumentException. No_Scaling
 * shows as "100%".
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum ScalingMode
{
	Fit_to_Paper_Size             ("FitToPaper"),
	No_Scaling                   ("NoScaling");

	private final String code;
		
	ScalingMode(String code) {
		this.code = code;
	}
	
	public static ScalingMode fromValue(String code) {
		for (ScalingMode mode : values())
		{
			if (mode.code.equals(code))
				return mode;
		}
		
		throw new IllegalArgumentException("PageSize");
	}

	public String getDisplayName()
	{
		switch (this)
		{
		case Fit_to_Paper_Size:		return "Fit to Paper Size";
		case No_Scaling:			return "100%";
		default:					return "";
		}
	}
}
