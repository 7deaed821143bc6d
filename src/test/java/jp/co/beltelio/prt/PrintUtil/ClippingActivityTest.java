/*
 * Runs two camera flows under native graphics, so the bitmaps are really drawn, compressed and
 * decoded. The first registers an activity for ACTION_IMAGE_CAPTURE and starts the app with the
 * licence accepted. It then picks the capture row, writes a JPEG to the output Uri that the app
 * passed, returns RESULT_OK, and presses the preview's Print until the print settings screen
 * starts with a one-page camera job. The second writes a drawn photo to the cache, opens the
 * clipping screen on its path and polls until corners are detected. It then presses Clip and
 * checks the clipped file's size and colour.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;

/**
 * Camera capture: the main screen's Capture hands the photo to its preview, which prints it; the
 * clipping screen finds the page's corners, and the clip follows the corners.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClippingActivityTest {

    @Test
    public void aCapturedPhotoIsPrintedFromItsPreview() throws Exception {
        // Registers an activity that handles ACTION_IMAGE_CAPTURE, so the capture intent can
        // resolve in the test's package manager.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        // The camera permission and mounted external storage are both set before the main screen
        // starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MainActivity main = AppStart.startAccepted();
        ListView menu = main.findViewById(R.id.MainList);
        // Position 5 of the main list is the capture row; the id passed is the adapter's own id
        // for that row.
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, menu.getAdapter().getItemId(5));

        // the camera app writes its picture where the app asked
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // A plain 60 x 80 yellow bitmap suffices; the flow only needs a decodable JPEG.
        Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.YELLOW);
        // The photo is written to the Uri the app placed in EXTRA_OUTPUT, as a camera app would.
        try (OutputStream out = main.getContentResolver().openOutputStream(
                capture.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, because the picture is already at the output Uri.
        Shadows.shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent previewIntent = Shadows.shadowOf(main).getNextStartedActivity();
        // The started-activity queue is shared by the screens, so it is cleared here so that the
        // preview's later start is the next one seen.
        Shadows.shadowOf(main).clearNextStartedActivities();
        ScanPreviewActivity preview = Robolectric.buildActivity(ScanPreviewActivity.class, previewIntent).setup().get();

        // the preview's Print hands the photo to the print settings as a camera picture
        Shadows.shadowOf(preview).clickMenuItem(6);
        Intent settings = null;
        // Up to 50 rounds of 100 ms, about 5 s, idling the main looper each time so that posted
        // work can run and start the settings screen.
        for (int i = 0; i < 50 && settings == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            settings = Shadows.shadowOf(preview).getNextStartedActivity();
        }
        assertNotNull(settings);
        assertEquals(PrintSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(DocumentType.Camera, settings.getSerializableExtra(PrintSettingActivity.documentSourceKey));
        // The job is looked up by the id carried in the settings intent; a single photo gives a
        // page count of 1.
        PrinterSettingsLoader job = PrintJobs.getPrintJobById((PrintUtilApp) preview.getApplication(), PrintJobs.getJobId(settings));
        assertEquals(1, job.getPageCount());
    }

    @Test
    public void findsThePageAndClipsItAlongTheCorners() throws Exception {
        // a dark page of 120 x 180 on a white desk
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(40, 40, 60));
        // The rectangle spans x 40 to 160 and y 60 to 240, so the page is 120 x 180 inside a 200 x
        // 300 photo.
        canvas.drawRect(40, 60, 160, 240, paint);
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, os);
        }

        Intent intent = new Intent();
        intent.putExtra(ClippingActivity.TARGET_IMAGE_PATH_KEY, file.getPath());
        ClippingActivity activity = Robolectric.buildActivity(ClippingActivity.class, intent).setup().get();
        // Corner detection finishes later; the loop polls for up to about 5 s until getDefaultApex
        // returns corners.
        for (int i = 0; i < 50 && activity.clippingView.getDefaultApex() == null; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        float[] apex = activity.clippingView.getDefaultApex();
        assertNotNull(apex);
        // The apex array holds x, y pairs: indices 0 and 1 are the top-left corner (40, 60), and 4
        // and 5 are the bottom-right corner (160, 240), each allowed 3 pixels because JPEG blurs
        // the edges.
        assertEquals(40, apex[0], 3);
        assertEquals(60, apex[1], 3);
        assertEquals(160, apex[4], 3);
        assertEquals(240, apex[5], 3);

        activity.findViewById(R.id.btn_clipping_clip).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Clip ends the screen with RESULT_OK and returns the clipped file's path under the same
        // key it was given.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String clipped = shadow.getResultIntent().getStringExtra(ClippingActivity.TARGET_IMAGE_PATH_KEY);
        Bitmap result = BitmapFactory.decodeFile(clipped);
        // The clip matches the page's 120 x 180 within 4 pixels.
        assertEquals(120, result.getWidth(), 4);
        assertEquals(180, result.getHeight(), 4);
        // the clip holds the page, not the desk
        assertEquals(40, Color.red(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)), 20);
    }
}
