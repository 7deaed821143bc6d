/*
 * A full-screen camera view that saves a photo either to the Uri a caller supplied or to the media
 * gallery. onStart reads EXTRA_OUTPUT for ACTION_IMAGE_CAPTURE intents, touches on the surface go
 * to CameraTouchListener, takePhoto requests a JPEG, and savePicture chooses the destination by
 * whether outputUri is set.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.OutputStream;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class SimpleCameraActivity extends AppCompatActivity {

    Camera camera;
    private Uri outputUri;

    /**
     * With outputUri set, RESULT_OK is set only after the bytes are written and the stream closed;
     * an IOException leaves the result untouched, and closeQuietly still closes the stream.
     */
    void savePicture(byte[] jpegData) {

        if (outputUri != null) {
            OutputStream os = null;
            try {
                os = getContentResolver().openOutputStream(outputUri);
                os.write(jpegData);
                os.close();
                setResult(Activity.RESULT_OK);
            } catch (IOException e) {
            } finally {
                PrintingHelper.closeQuietly(os);
            }

        } else {
            // Without outputUri the JPEG is decoded and inserted into MediaStore with an empty
            // title; the outcome is only logged and no result is set.
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
            String uriString = MediaStore.Images.Media.insertImage(getContentResolver(),
                    bitmap, "", null);
            if (uriString != null) {
                Log.i("PrintUtil.SimpleCameraActivity", "savePicture: uriStr=" + uriString);
            } else {
                Log.e("PrintUtil.SimpleCameraActivity", "MediaStore.Images.Media.insertImage() failed.");
            }
        }
    }

    final void takePhoto() {
        // camera must already be assigned; the shutter and raw callbacks are null, so only JPEG
        // data arrives.
        camera.takePicture(null, null, new CameraPictureCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SurfaceView sv = new SurfaceView(this);
        SurfaceHolder holder = sv.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new CameraPreviewCallback(this));
        sv.setOnTouchListener(new CameraTouchListener(this));
        setContentView(sv);

        setTitle(getString(R.string.smallTitle_camera));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                outputUri = (Uri)extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            }
            Log.i("PrintUtil.SimpleCameraActivity", "onStart: EXTRA_OUTPUT=" + outputUri);
        }
    }
}
