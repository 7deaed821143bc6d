/*
 * Calls the activity's validateName each time the watched view loses focus; gaining focus is
 * ignored.
 */
package jp.co.beltelio.prt.PrintUtil;

class StatusFocusListener implements android.view.View.OnFocusChangeListener
{
	final StatusMonitorActivity activity;

	/**
	 * Constructor
	 *
	 */
	StatusFocusListener(StatusMonitorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onFocusChange(android.view.View v, boolean hasFocus)
	{
		if (!hasFocus) {
			activity.validateName();
		}
	}
}
