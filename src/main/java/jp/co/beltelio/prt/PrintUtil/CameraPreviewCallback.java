/*
 * Surface callback that ties the SimpleCameraActivity's camera to its preview surface. It opens
 * the camera and attaches it when the surface is created, and starts the preview on every surface
 * change. When the surface is destroyed it stops the preview, releases the camera and sets the
 * field back to null.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

class CameraPreviewCallback implements SurfaceHolder.Callback {
   final SimpleCameraActivity activity;

   CameraPreviewCallback(SimpleCameraActivity activity) {
      this.activity = activity;
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      this.activity.camera = Camera.open();

      try {
         this.activity.camera.setPreviewDisplay(holder);
      } catch (Exception e) {
         Log.e("PrintUtil.SimpleCameraActivity", "_camera.setPreviewDisplay() failed. " + e);
      }

   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      this.activity.camera.stopPreview();
      // Clearing the preview callback before release stops frames from being delivered to a camera
      // that is being released.
      this.activity.camera.setPreviewCallback(null);
      this.activity.camera.release();
      this.activity.camera = null;
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      this.activity.camera.startPreview();
   }
}
