/*
 * Screen for adjusting the clip outline of one image, whose path arrives as an intent extra and is
 * handed to a ClippingImgView. The view's apex arrays and edited flag are written to the saved
 * state and read back in onRestoreInstanceState. onResume then reapplies the default apexes and
 * starts a background ClippingViewUpdater behind a non-cancelable progress dialog, which
 * dismissProgress closes.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class ClippingActivity extends AppCompatActivity {
    public static String IS_PAGELIFT_EDITED_KEY = "KEY_IS_PAGELIFT_EDITED";
    /**
     * Extra key under which callers pass the image path that onCreate reads.
     */
    public static String TARGET_IMAGE_PATH_KEY = "KEY_TARGET_IMAGE_PATH";
    ClippingImgView clippingView = null;
    /**
     * Apex arrays filled from saved state; defaultApex is pushed to the view and cleared on the
     * next onResume.
     */
    float[] currentApex = null;
    float[] defaultApex = null;
    private String imagePath = null;
    private ProgressDialog progressDialog = null;
    static String SAVE_CURRENT_APEXES_KEY = "KEY_SAVE_CURRENT_APEXES";
    static String SAVE_DEFAULT_APEXES_KEY = "KEY_SAVE_DEFAULT_APEXES";
    static String SAVE_PAGE_EDITED_KEY = "KEY_SAVE_PAGE_EDITED";

    /**
     * Closes the dialog only while it is showing, then drops it so the next showProgress builds a
     * fresh one.
     */
    final void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    final void showProgress() {
        // The null check keeps repeated calls from stacking dialogs; style 0 is the spinner, and
        // cancel is off so the user cannot close it while the update runs.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(getString(R.string.cmn_msg_progress_processing));
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipping);
        jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper.setAutoOrientation(this, Boolean.valueOf(true));
        getSupportActionBar().setTitle(getString(R.string.title_clipping));
        setTitle(getString(R.string.title_clipping));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.clippingView = (ClippingImgView) findViewById(R.id.img_clipping_view);
        // A missing extra yields a null path, which is passed straight to the view.
        this.imagePath = getIntent().getStringExtra(TARGET_IMAGE_PATH_KEY);
        this.clippingView.setImageBitmapPath(this.imagePath);
        ((Button) findViewById(R.id.btn_clipping_clip)).setOnClickListener(new ClippingStartListener(this));
        ((Button) findViewById(R.id.btn_clipptin_reset)).setOnClickListener(new ClippingActionListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns false in every case, including after finishing on the home button.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if (savedState != null) {
            // Android calls this after onCreate and before onResume, so the arrays read here are
            // applied in onResume.
            this.currentApex = savedState.getFloatArray(SAVE_CURRENT_APEXES_KEY);
            this.defaultApex = savedState.getFloatArray(SAVE_DEFAULT_APEXES_KEY);
            this.clippingView.setIsApexEdited(savedState.getBoolean(SAVE_PAGE_EDITED_KEY, false));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume without a new restore keeps the view's
        // own apexes.
        if (this.defaultApex != null) {
            this.clippingView.setDefaultApex(this.defaultApex);
            this.defaultApex = null;
        }
        showProgress();
        // The Handler is created here on the main thread, so messages posted through it run on
        // that thread.
        new Thread(new ClippingViewUpdater(this, new Handler())).start();
        this.currentApex = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because the view is only set in onCreate; the three values go under the keys
        // that onRestoreInstanceState reads back.
        if (this.clippingView != null) {
            outState.putFloatArray(SAVE_CURRENT_APEXES_KEY, this.clippingView.getCurrentApex());
            outState.putFloatArray(SAVE_DEFAULT_APEXES_KEY, this.clippingView.getDefaultApex());
            outState.putBoolean(SAVE_PAGE_EDITED_KEY, this.clippingView.getIsApexEdited());
        }
    }
}
