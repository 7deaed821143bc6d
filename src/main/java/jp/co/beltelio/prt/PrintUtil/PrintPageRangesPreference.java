/*
 * A settings entry for the document page range. Tapping it opens PrintRangePreferenceActivity, and
 * its summary shows the current range as read through PreferenceDefaults.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.preference.Preference;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PageRangeMode;

public class PrintPageRangesPreference extends Preference {

    private PreferenceDefaults preferenceDefaults;
    private Context context;

    public PrintPageRangesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // セットアップ(暫定)
        if (preferenceDefaults == null) {
            preferenceDefaults = PreferenceDefaults.getPrintModel();
        }
        initIntent();
    }

    // 初期化
    private void initIntent() {
        Context context = getContext();

        Intent intent = new Intent(context, PrintRangePreferenceActivity.class);
        // Setting an intent makes a tap start the range screen without any click handler.
        setIntent(intent);
    }

    // サマリの更新
    // The screen syncs it with its other summaries (PrintingHelper.syncSummary) each time it
    // resumes, so values changed on the range screen show on return.
    public void updateSummary() {
        // In specify-pages mode the summary is two numbers joined by a dash, so 3 and 7 give
        // "3-7". Any other mode shows the localized name from list_doc_page_ranges for the
        // doc_print_range_type key.
        PageRangeMode pageRangeMode = preferenceDefaults.getPageRange(context);
        String value;

        if (pageRangeMode == PageRangeMode._SpecifyPages) {
            int startPage = preferenceDefaults.getDefaultPages(context);
            int endPage = preferenceDefaults.getDefaultCopies(context);
            value = String.valueOf(startPage) + "-" + String.valueOf(endPage);
        } else {
            value = preferenceDefaults.findLocalizedName("doc_print_range_type", pageRangeMode, R.array.list_doc_page_ranges, context);
        }
        setSummary(value);
    }
}
