package jp.co.beltelio.prt.PrintUtil;

/**
 * Checks and saves the port when its field loses focus.
 */
class PortFocusListener implements android.view.View.OnFocusChangeListener
{
	final StatusMonitorActivity activity;

	PortFocusListener(StatusMonitorActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onFocusChange(android.view.View v, boolean hasFocus)
	{
		// Only on losing focus, so the port is checked once the user leaves the field and not
		// while typing.
		if (!hasFocus) {
			activity.validatePort();
		}
	}
}
