/*
 * Settings-only screen for document printing. onCreate sets the layout and action bar, then shows
 * one preference fragment in menu mode 4. The fragment is created once per activity instance and
 * placed only when none is already attached under its tag. Home finishes the screen.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class PrintSettingsActivityForDoc extends AppCompatActivity {

    public PrintPreferenceFragment settingsFragment = null;

    protected void setupSettingsFragment() {

        if (settingsFragment == null) {
            // Called before the fragment is built; its return value is not used.
            PreferenceDefaults.getPrintModel();
            settingsFragment = new PrintPreferenceFragment();
            Bundle args = new Bundle();
            // menu mode 4: document printing
            args.putInt( PrintPreferenceFragment.menuItemModeKey, 4 );
            settingsFragment.setArguments(args);
        }

        // Add the fragment to 'print_prefs_list'
        // note: does not reload if already present
        if (getSupportFragmentManager().findFragmentByTag("Print_Doc_Setting_Preference") == null) {
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.print_prefs_list, settingsFragment, "Print_Doc_Setting_Preference");
            ft.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_settings_activity_for_doc);
        
        getSupportActionBar().setTitle(getString(R.string.other_settings));
        setTitle(getString(R.string.other_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupSettingsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so no other handler sees menu selections.
        return true;
    }
}
