/*
 * Page-change listener for the printer registration pager. When a page is selected, it reports a
 * screen name to analytics and turns NFC dispatch on only for the NFC tab, turning it off on the
 * Bonjour and IP address tabs. Selecting the IP address tab also stops the app's Bonjour service
 * helper. Scroll callbacks are ignored.
 */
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

    @Override
    public void onPageSelected(int position)
    {
        // position indexes tabTitles, so that list must be in page order.
        int titleId = ((Integer)RegisterPrinterActivity.tabTitles.get(position)).intValue();
        String label;
        if (titleId == R.string.register_printer_tab_bonjour)
        {
            if (this.activity.pagerAdapter != null)
            {
                // The Bonjour label combines two choices. For example, with reconnect set and a
                // selection of 2, the label is "Select WifiDirect Printer NonZero".
                String prefix = this.activity.pagerAdapter.isBonjourReconnect() ? "Select WifiDirect Printer " : "Select Bonjour Printer ";
                label = prefix + (this.activity.pagerAdapter.getBonjourSelection() > 0 ? "NonZero" : "Zero");
            }
            else
            {
                label = "Select Bonjour Printer Zero";
            }
            if (this.activity.connector != null) {
                this.activity.connector.disableDispatch();
            }
        }
        else if (titleId == R.string.register_printer_tab_nfc)
        {
            if (this.activity.connector != null) {
                this.activity.connector.enableDispatch();
            }
            label = "Select Printer by NFC";
        }
        else if (titleId == R.string.select_printer_ip_address)
        {
            // The Bonjour helper is stopped only when the pager adapter exists.
            if (this.activity.pagerAdapter != null) {
                ((PrintUtilApp) this.activity.getApplication()).getBonjourServiceHelper().stop();
            }
            if (this.activity.connector != null) {
                this.activity.connector.disableDispatch();
            }
            label = "Set IPAddress";
        }
        else
        {
            // A tab that matches none of the titles still sends a screen name, as an empty string.
            label = "";
        }
        this.activity.analytics.sendScreenName(label);
    }
}
