/*
 * Lists the sources a print job can come from, each with a display label.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum PrintSource
{
	Local,
	Cloud,
	Share,
	Multi,
	MultiLocal,
	View,
	IntentService,
	Unknown,
	;
	
	public String getDisplayName()
	{
		switch (this)
		{
		case Multi:
			return "Multi Window";
		case MultiLocal:
			return "Local and Multi Window";
		case IntentService:
			return "Intent Service";
		// Other constants, such as Local or Unknown, show their enum name unchanged.
		default:
			return this.toString();
		}
	}
}
