package jp.co.beltelio.prt.PrintUtil;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * バージョン情報画面
 */
public class AboutActivity extends AppCompatActivity {

    private static final int[][] marginRect = {{125, 185, 245},
            {205, 345, 457}};
    private static final int[][] scaledMarginRect = {{87, 150, 206},
            {47, 70, 101}};
    private static final int[] defaultRect = {23, 27, 29};
    private static final int[][] pageRect = {{175, 300, 412}, {95, 140, 200}};
    private static final int[] defaultPageRect = {17, 23, 23};

    /**
     * Shows the dialog under the tag "support_code_fragment", and only while the fragment manager
     * has not been destroyed.
     */
    static void showSupportCodeDialog(final FragmentManager fragmentManager) {
        DialogFragment dialog = new SupportCodeDialog();
        if (!fragmentManager.isDestroyed()) {
            dialog.show(fragmentManager, "support_code_fragment");
        }
    }

    /**
     * Shows the invalid-support-code message with no title under the tag
     * "dlg_about_err_invalidSupportCode", and hands the fragment manager to the click listener.
     */
    static void showSupportCodeError(final FragmentManager fragmentManager, final Context context) {
        PrintingHelper.showSimpleAlertDialog(context,
                null,
                context.getString(R.string.dlg_about_err_invalidSupportCode),
                "dlg_about_err_invalidSupportCode",
                false,
                new FragmentManagerClickListener(fragmentManager),
                null);
    }

    /**
     * Joins build_date and build_number with no separator, so "abc" and "42" give "abc42". A parse
     * failure or a missing key returns an empty string.
     */
    private String readBuildInfo() {
        String asset = PrintingHelper.readAssetText(this, "build_config.json");
        JSONObject json = null;
        try {
            json = new JSONObject(asset);

            String build = json.getString("build_date");
            String number = json.getString("build_number");
            return build + number;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The version number is fixed text here, not read from the package info or the build
        // asset.
        String version_info = String.format(getString(R.string.version_title), "2.5.2");
        String copyright = getString(R.string.copyright_title);

        // readBuildInfo may return "", in which case the title is formatted with an empty build
        // part.
        String buildNumber = String.format(getString(R.string.build_number_title), readBuildInfo());
        TextView text = (TextView) findViewById(R.id.about_text);
        TextView c_text = (TextView) findViewById(R.id.copyright_text);
        TextView build_text = (TextView) findViewById(R.id.about_build_number);
        text.setText(version_info);
        c_text.setText(copyright);
        build_text.setText(buildNumber);
    }

    /**
     * オプションメニューの作成
     *
     * @param menu メニュー
     * @return Activity のメニューをここで作成した場合は true
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The id Menu.FIRST + 9 must match the case in onOptionsItemSelected, which is the only
        // place that handles it.
        menu.add(Menu.NONE, Menu.FIRST + 9, Menu.NONE, R.string.act_about_msg_sendJobLog);
        return true;
    }

    /**
     * オプションメニュー処理
     *
     * @param item 選択されたメニュー
     * @return 処理した場合は true
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean finish = false;
        switch (item.getItemId()) {
            case Menu.FIRST + 9:
                // サポートコードダイアログ表示
                PrintUtilApp app = (PrintUtilApp) getApplication();
                AnalyticsTracker2 tracker = app.getPrintHelper();
                // The settings log is sent each time the item is chosen, before the dialog opens.
                tracker.sendSettingLog();

                showSupportCodeDialog(getFragmentManager());
                finish = true;
                break;
            // Up navigation returns to the parent activity declared for this one, within the same
            // task.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);

                finish = true;
                break;
            default:
                break;

        }
        if (finish) {
            return true;
        }

        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
