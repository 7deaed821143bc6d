package jp.co.beltelio.prt.PrintUtil;

import androidx.viewpager.widget.ViewPager;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class RegisterPrinterPageChangeListener
        implements ViewPager.OnPageChangeListener
{
    final RegisterPrinterActivity activity;

    RegisterPrinterPageChangeListener(RegisterPrinterActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * On a tab change, starts or stops NFC reading and Bonjour discovery to suit the selected tab,
     * then reports a screen name to analytics. An unknown tab reports an empty label.
     */
    @Override
    public void onPageSelected(int position)
    {
        // position indexes tabTitleIds, so that list must be in page order.
        int titleId = ((Integer)RegisterPrinterActivity.tabTitleIds.get(position)).intValue();
        String label;
        if (titleId == R.string.register_printer_tab_bonjour)
        {
            if (this.activity.bonjourPage != null)
            {
                String prefix = this.activity.bonjourPage.isWifiP2p() ? "Select WifiDirect Printer " : "Select Bonjour Printer ";
                // For example, "Select WifiDirect Printer NonZero" when at least one printer is
                // listed.
                label = prefix + (this.activity.bonjourPage.getPrinterCount() > 0 ? "NonZero" : "Zero");
            }
            else
            {
                label = "Select Bonjour Printer Zero";
            }
            if (this.activity.nfcPage != null) {
                this.activity.nfcPage.stopNfcReading();
            }
        }
        else if (titleId == R.string.register_printer_tab_nfc)
        {
            if (this.activity.nfcPage != null) {
                this.activity.nfcPage.startNfcReading();
            }
            label = "Select Printer by NFC";
        }
        else if (titleId == R.string.select_printer_ip_address)
        {
            // The IP address tab stops both searches. Selecting the Bonjour tab does not restart
            // discovery here.
            if (this.activity.bonjourPage != null) {
                this.activity.bonjourPage.stopDiscovery();
            }
            if (this.activity.nfcPage != null) {
                this.activity.nfcPage.stopNfcReading();
            }
            label = "Set IPAddress";
        }
        else
        {
            label = "";
        }
        this.activity.analytics.sendScreenView(label);
    }
}
