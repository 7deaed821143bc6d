/*
 * Screen for registering a printer through tabs: an optional Bonjour tab, an IP address tab and,
 * when NFC is enabled, an NFC tab. onCreate adds a headless Wi-Fi fragment, sets up the NFC
 * connector and fills the shared tabTitles list, whose order sets both the page count and each
 * tab's label. NFC tags arriving through onNewIntent must pass several checks before the connector
 * handles them, or they trigger a Wi-Fi prompt first. Pause and resume toggle NFC dispatch only
 * while the NFC tab is current, and onStart reports a screen name built from the adapter state.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.NfcUtil;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.remoteconfig.UpdateManager;

public class RegisterPrinterActivity extends AppCompatActivity {
    /**
     * False by default; when true, the Bonjour tab is left out and the flag is also passed to NFC
     * tag handling.
     */
    protected boolean skipBonjourTab;

    /**
     * Created in onCreate.
     */
    NfcPrinterConnector connector = null;
    PrintJobInfo printJobInfo = null;

    private ViewPager viewPager = null;
    /**
     * Static, so every instance shares it; each onCreate clears and refills it with string
     * resource ids stored as boxed ints.
     */
    static ArrayList tabTitles = new ArrayList();
    AnalyticsTracker2 analytics = null;
    RegisterPrinterTabAdapter pagerAdapter;

    /**
     * Prefixes that onStart combines into the reported screen name.
     */
    private final String bonjourTitle = "Select Bonjour Printer ";
    private final String wifiDirectTitle = "Select WifiDirect Printer ";
    private final String ipAddressTitle = "Set IPAddress";
    private final String nfcTitle = "Select Printer by NFC";

    public RegisterPrinterActivity() {
        super();
        skipBonjourTab = false;
    }

    private void showWifiCallback(WifiCallback callback) {
        // Looks up the headless fragment by the tag used when onCreate added it; if the fragment
        // is absent, no prompt is shown.
        Fragment wifiFragment = getSupportFragmentManager().findFragmentByTag(WifiEnableFragment.getClassName());
        if (wifiFragment != null) {
            ((WifiEnableFragment) wifiFragment).showWifiDialog(this, callback);
        }
    }

    private void handleNfcIntent(final Intent intent) {
        // Tags are ignored until print permission is verified, and while a forced update is
        // pending.
        if (!PrintPermissionChecker.getInstance().isVerified()) {
            //承認されていない => 何もしない
            return;
        }

        if (UpdateManager.isForceUpdateNeeded(this)) { //強制アップデート中の場合
            return;
        }

        // With Wi-Fi on, the connector shows progress and handles the tag at once; otherwise the
        // Wi-Fi dialog gets a callback that holds the intent.
        if (PrintingHelper.isWifiEnabled(this)) {
            connector.showProgress();
            connector.handleTag(intent, skipBonjourTab, ConnectionKind.CONNECT);
        } else {
            showWifiCallback(new RegisterPrinterCallback(this, intent));
        }
    }

    public void setCurrentTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex);
    }

    // 初期化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_printer);
        getSupportActionBar().setTitle(getString(R.string.title_activity_register_printer));
        setTitle(getString(R.string.title_activity_register_printer));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation; after recreation the fragment manager restores the fragment
        // under the same tag, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            WifiEnableFragment wifiEnableFragment = new WifiEnableFragment();
            transaction.add(wifiEnableFragment, WifiEnableFragment.getClassName());
            transaction.commit();
        }

        // トラッキング用共通オブジェクト
        analytics = ((PrintUtilApp) getApplication()).getPrintHelper();

        // NFCプリンタを検出する場合に
        connector = new RegisterNfcListener(this, this);
        // Runs before the tab list is built, because that step reads getNfcState.
        connector.setupNfc(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.register_printer_tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Tab order is Bonjour unless skipped, then IP address, then NFC when enabled; for
        // example, skipping Bonjour with NFC off yields one tab.
        tabTitles.clear();
        if (!skipBonjourTab) {
            tabTitles.add(R.string.register_printer_tab_bonjour);
        }
        tabTitles.add(R.string.select_printer_ip_address);
        if (connector.getNfcState() == NfcPrinterConnector.STATE_ENABLED) {
            tabTitles.add(R.string.register_printer_tab_nfc);
        }

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.register_printer_view_pager);
        Intent intent = getIntent();

        boolean isP2pReconnectRequest = intent.getBooleanExtra("key_extra_is_p2p_reconnect_request", false);
        // The adapter gets only the tab count and the reconnect flag, not the titles.
        pagerAdapter = new RegisterPrinterTabAdapter(getSupportFragmentManager(), tabTitles.size(), isP2pReconnectRequest);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new RegisterPrinterPageChangeListener(this));

        tabLayout.setupWithViewPager(viewPager);

        // Replaces each tab's label with a single-line TextView that truncates at the end, using
        // the resource id at the same index.
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null) {
                TextView tabTitleTextView = new TextView(this);
                tabTitleTextView.setText((int) tabTitles.get(i));
                tabTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tabTitleTextView.setSingleLine(true);
                tabTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                tab.setCustomView(tabTitleTextView);
            }
        }
        // Keeps up to three pages alive on each side, so with at most three tabs no page is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A tag is handled only when no license acceptance is pending, storage write permission is
        // held and no connector progress is showing; open alert and NFC guide dialogs are closed
        // first.
        if (NfcUtil.isNfcDiscoveryIntent(intent)) {
            if (!LicenseActivity.shouldShowLicense(this)) {
                if (PrintingHelper.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") && !connector.isProgressShowing()) {
                    PrintingHelper.dismissAlertDialog(this);
                    NfcUtil.dismissNfcGuide(this);
                    handleNfcIntent(intent);
                }
            }
        }
    }

    // 戻るボタン
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // The action bar up arrow behaves like back.
                onBackPressed();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        // The pager index maps into tabTitles, so dispatch is toggled only when the current page
        // is the NFC tab.
        if((int)tabTitles.get(viewPager.getCurrentItem()) == R.string.register_printer_tab_nfc) {
            if(connector!=null)
                connector.disableDispatch();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if((int)tabTitles.get(viewPager.getCurrentItem()) == R.string.register_printer_tab_nfc) {
            if(connector!=null)
                connector.enableDispatch();
        }
    }

    @Override
    protected void onStart() {
        // Analytics is off during super.onStart and is turned back on after the single screen name
        // below is sent.
        if (analytics != null) {
            analytics.setAnalyticsEnabled(false);
        }

        super.onStart();

        if (analytics != null) {
            String screenName;
            // For example, a non-reconnect adapter with selection 0 sends the Bonjour prefix plus
            // Zero, and a reconnect adapter with a positive selection sends the WifiDirect prefix
            // plus NonZero.
            if (pagerAdapter != null) {
                screenName = "";
                if (pagerAdapter.isBonjourReconnect()) {
                    screenName += wifiDirectTitle;
                } else {
                    screenName += bonjourTitle;
                }
                if (pagerAdapter.getBonjourSelection() > 0) {
                    screenName += "NonZero";
                } else {
                    screenName += "Zero";
                }
            } else {
                screenName = bonjourTitle + "Zero";
            }
            analytics.sendScreenName(screenName);
            analytics.setAnalyticsEnabled(true);
        }
    }
}
