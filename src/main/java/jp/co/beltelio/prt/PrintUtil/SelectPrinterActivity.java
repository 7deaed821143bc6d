/*
 * Lists previously used printers and sends the user to registration when needed. When no printer
 * address is stored, onCreate opens RegisterPrinterActivity for a result; onActivityResult passes
 * that result code up and closes this screen if an address is still missing. The history list
 * reloads on every resume.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class SelectPrinterActivity extends AppCompatActivity {

    private ListView printerListView;

    private PrinterListAdapter historyAdapter;
    /**
     * Request code for the registration launch; onActivityResult does not compare it, so any
     * returning result is handled alike.
     */
    int requestCode = 12345;

    /**
     * Reloads the adapter's data before notifying, so the ListView redraws from fresh rows.
     */
    final void refreshHistoryList() {
        historyAdapter.reload();
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the banner fragment is absent or of another type.
     */
    final void refreshBanner() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.fragment_printer_banner_select_printer);
        if (fragment != null && (fragment instanceof PrinterBannerFragment)) {
            ((PrinterBannerFragment) fragment).updateBannerInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever code registration returned becomes this activity's result; for example, if no
        // address is saved after registration, this screen finishes and its parent receives that
        // same code.
        setResult(resultCode);      // propagate result to parent
        if(PrinterPreferences.getPrinterAddress(this).isEmpty())
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_printer_activity);

        final String title = getString(R.string.title_activity_select_printer);
        getSupportActionBar().setTitle(title);
        setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button btnResister = (Button) findViewById(R.id.select_printer_btn_resister);
        btnResister.setOnClickListener(new SelectPrinterClickListener(this));

        // check printer address preference
        if (PrinterPreferences.getPrinterAddress(this).isEmpty()) {
            // Registration is launched before the list is built; the list setup below still runs
            // in the same onCreate.
            Intent intent = new Intent(this, RegisterPrinterActivity.class);
            startActivityForResult(intent, requestCode);
        }


        printerListView = (ListView) findViewById(R.id.select_printer_list_history);
        historyAdapter = new PrinterListAdapter(this);
        printerListView.setAdapter(historyAdapter);
        printerListView.setOnItemClickListener(new PrinterItemClickListener(this));
        printerListView.setOnItemLongClickListener(new HistoryDeleteListener(this));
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
    public void onResume() {
        super.onResume();
        refreshHistoryList();
    }

}
