/*
 * Camera callback that hands the captured bytes to SimpleCameraActivity.savePicture, then sets
 * RESULT_OK and finishes the activity.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.hardware.Camera;

class CameraPictureCallback implements Camera.PictureCallback {
    final SimpleCameraActivity activity;
    CameraPictureCallback(SimpleCameraActivity a) {
        activity = a;
    }

    public void onPictureTaken(byte[] bytes, Camera camera) {
        activity.savePicture(bytes);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
