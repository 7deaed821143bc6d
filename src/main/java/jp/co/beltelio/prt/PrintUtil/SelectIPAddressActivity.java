/*
 * Lets the user register a printer by IP address, port and queue name. onCreate prefills the
 * fields from PrinterPreferences and builds the IpAddressSelectCallback held in printerSettings.
 * The save button then checks the port, passes the three values to the app's print helper, shows
 * progress and starts an SNMP lookup through printerSettings. Only an empty port field blocks
 * saving.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class SelectIPAddressActivity extends AppCompatActivity {
    private String logTag = "PrintUtil.SelectIPAddressActivity";
    private Context appContext;

    private EditText addressView; //IP address
    EditText portNoView;
    private EditText queueView;
    private String selectedAddress = null;
    private PrinterRegisterHelper printerSettings;


    /**
     * Port 515 is both the value quoted in the error text and the text put back into the field, so
     * after one failed save the field is valid again and focus moves to it for editing.
     */
    private void showPortNoError() {
        if (!isPortNoValid()) {
            final String defaultPort= Integer.toString(515);
            final String msg = String.format(getString(R.string.err_config_no_portno), defaultPort);
            portNoView.setError(msg);
            portNoView.setText(defaultPort);

            portNoView.requestFocus();
        }
    }

    /**
     * Only emptiness is checked here; any non-empty text, such as "0", counts as valid.
     */
    final boolean isPortNoValid() {
        return (portNoView.getText().toString().length() != 0);
    }

    public void onClickSaveButton(View v) {

        if (!isPortNoValid()) {
            showPortNoError();
            return;
        }

        selectedAddress = addressView.getText().toString(); /* IP Address */
        String portNo = portNoView.getText().toString();
        final String logicalName = queueView.getText().toString(); /* Queue */

        // Auto orientation is switched on for every save made from this screen, before the lookup
        // starts.
        PrintingHelper.setAutoOrientation(this, true);

        ((PrintUtilApp) getApplication()).getPrintHelper()
                .sendPrinterAddress(selectedAddress, portNo, logicalName);


        // Progress is shown before the lookup starts; printerSettings is assigned in onCreate, so
        // it is set by the time the button can be clicked.
        printerSettings.showProgress();
        printerSettings.startSnmpLookup(PrinterSelectMode.By_IPAddress, selectedAddress,
                portNo, logicalName, 1, null, selectedAddress);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this.getApplicationContext();

        // keep the soft keyboard hidden
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.setContentView(R.layout.select_ip_address_activity);

        final String label = getString(R.string.select_printer);
        getSupportActionBar().setTitle(label);
        setTitle(label);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addressView = (EditText) findViewById(R.id.Address);
        queueView = (EditText) findViewById(R.id.Queue);
        // The queue field takes IpAddressInputFilter together with a 256-character length limit.
        queueView.setFilters(new InputFilter[]{
                new IpAddressInputFilter(this),
                new InputFilter.LengthFilter(256)
        });

        portNoView = findViewById(R.id.PortNo);
        portNoView.setFilters(new InputFilter[]{new PortInputFilter(this)});
        portNoView.setOnFocusChangeListener(new IpFocusListener(this));

        // The saved address and port are restored only when the last selection was by IP address;
        // otherwise the address is cleared and the port reset to 515. The queue is restored in
        // every case.
        if (PrinterPreferences.getSelectBy(this).equals(PrinterSelectMode.By_IPAddress)) {
            addressView.setText(PrinterPreferences.getIpAddress(this));
            portNoView.setText(PrinterPreferences.getPortString(this));
        } else {
            addressView.setText("");
            portNoView.setText(Integer.toString(515));
        }

        printerSettings = new IpAddressSelectCallback(this, this);
        queueView.setText(PrinterPreferences.getQueue(this));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                retVal = true;
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
