/*
 * Settings loader for printing a stored source file, with the print model singleton as its
 * settings source. refresh re-reads the saved file URI and takes a display name from it. A Uri set
 * through setSourceUri is stored separately and returned by toColorType.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class SourceFilePreferenceModel extends PrinterSettingsLoader {
    private Context context3;
    private String sourceFileUri;
    private String sourceFileName;
    private Uri sourceUri;
    public SourceFilePreferenceModel(Context context) {
        super(context);
        printerSettings = PreferenceDefaults.getPrintModel();
        context3 = context;
    }

    public Uri toColorType()
    {
        return  sourceUri;
    }

    /**
     * The source file path stands as the layout name of a document job (PrintController sends that file).
     */
    @Override
    public String getLayoutName() {
        // Returns null until refresh has run at least once.
        return sourceFileUri;
    }

    public void setSourceUri(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    @Override
    public void refresh() {
        super.refresh();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context3);
        sourceFileUri = prefs.getString("source_file_uri", "");
        sourceFileName = sourceFileUri.substring(sourceFileUri.lastIndexOf("/") + 1, sourceFileUri.length());

    }

}
