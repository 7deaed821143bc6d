/*
 * Gives a PrinterSettingsLoader a fixed model: it runs the superclass setup with the given
 * context, then overwrites printerSettings with the value from PreferenceDefaults.getCertModel().
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

public class AnalyticsTracker extends PrinterSettingsLoader {
    public AnalyticsTracker(Context context){
        super(context);
        // This runs after super(context), so it replaces any printerSettings value the superclass
        // constructor stored.
        this.printerSettings = PreferenceDefaults.getCertModel();
    }
}
