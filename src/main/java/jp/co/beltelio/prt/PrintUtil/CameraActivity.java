/*
 * Takes a photo and queues it for printing. takePicture inserts an empty MediaStore image row,
 * passes its Uri to the camera as the output target and remembers it in outputUri.
 * onActivityResult deletes that row on cancel; otherwise handleCaptureResult searches the places a
 * camera may have written the image, falling back to the thumbnail bitmap. The chosen image
 * becomes the single entry in pictures, is shown in the preview and enables the print button;
 * launchPrintSetting then hands pictures to PrintSettingActivity. cameraHelper is registered only
 * while the activity is resumed with camera permission, and capture and deletion do nothing unless
 * it reports ready.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.SizeFloat;

public class CameraActivity extends AppCompatActivity
{
    private Button printButton;
    Button takePictureButton;
    Button takePictureSimpleButton;
    private ImageView previewImage;
    /**
     * Set to the row inserted for the current capture, then replaced by whichever Uri
     * handleCaptureResult picks, or null if none.
     */
    private Uri outputUri;
    /**
     * Cleared at each completed capture and given at most one image, so it holds only the latest
     * photo.
     */
    List pictures;
    private ExtStorageObserver cameraHelper;
    Handler handler;

    public CameraActivity()
    {
        pictures = new ArrayList();
        cameraHelper = new CameraStorageObserver(this, this);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Does nothing for a null Uri or while cameraHelper is not ready. A failing delete is logged
     * and swallowed, so callers never see the error.
     */
    private void deleteImage(Uri uri)
    {
    	if (uri == null)
        {
            return;
        } else
        {
            if (cameraHelper.isReady())
            {
	            try {
	            	getContentResolver().delete(uri, null, null);
	    		} catch (Throwable thr) {
	              Log.e("PrintUtil.CameraActivity", (new StringBuilder("getContentResolver().delete(")).append(uri).append(") failed. ").append(thr).toString());
	              return;
	            }
	    		StringBuilder builder = new StringBuilder();
	            builder.append("delete ");
	            builder.append(uri);
	            Log.i("PrintUtil.CameraActivity", builder.toString());
                return;
            }
        }
    }

    /**
     * Logs through CapturedImage.log, or writes "label: null" when that candidate was never built.
     */
    private void logImageInfo(CapturedImage capturedimage, String label)
    {
        if (capturedimage != null)
        {
            capturedimage.log(label);
        } else
        {
            StringBuilder builder = new StringBuilder();
            Log.i("PrintUtil.CameraActivity", builder.append(label).append(": null").toString());
            return;
        }
    }

    /**
     * takePicture
     * 
     * 加工用Imageを取得するcameraを起動する
     * 
     * @param useSimpleCamera SimpleCameraActivityを利用するかどうかflag
     */
    void takePicture(boolean useSimpleCamera)
    {
    	// Without ready storage no placeholder row is inserted and the camera is not started.
    	if (!cameraHelper.isReady())
        {
            return;
        }
		// Uri設定
		ContentValues values = new ContentValues();
	    values.put("mime_type", "image/jpeg");
	    //(1-1)Insert処理(取得Image保存Uri生成)
	    Uri uri;
	    try {
			// Inserting with only a MIME type creates an empty row whose numeric id is used later
			// to find the neighbouring row.
			uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    } catch (Throwable thr) {
	    	// On failure the camera is not started and outputUri keeps its previous value.
	    	Log.e("PrintUtil.CameraActivity", "getContentResolver().insert() failed. " + thr);
	    	return;
	    }
		//(2)カメラIntent
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The action stays IMAGE_CAPTURE, but the intent is routed explicitly to
		// SimpleCameraActivity instead of any installed camera app.
		if (useSimpleCamera)
        {
			intent.setClass(this, SimpleCameraActivity.class);
        }
		//(1-2)Intent putExtra処理
		intent.putExtra("output", uri);
		// Camera起動
		startActivityForResult(intent, 1);
		// Camera起動ActivityでのUri保存対象UriをMemberUriに保存
		outputUri = uri;
    }

    /**
     * Builds up to four candidates and takes the first that has an image: the Uri returned as
     * data, the Uri returned in the output extra, the requested row, and finally the "data"
     * thumbnail bitmap. For example, with requested row .../56 filled and the camera also writing
     * .../57, neither returned Uri exists, so 56 is chosen and 57 is deleted as a duplicate.
     */
    private void handleCaptureResult(Intent intent)
    {
    	CapturedImage imageRequestedOutput;
        CapturedImage imageResultData;
        CapturedImage imageResultOutput;
        CapturedImage imageRequestOutputNext;
        PrintImage printimage = null;
        Uri chosenUri = null;
        Bitmap bitmap = null;
        pictures.clear();
        // 撮影成功し渡された出力uriからImage選択処理開始
        if (outputUri != null){
            imageRequestedOutput = new CapturedImage(this, outputUri);
        } else {
            imageRequestedOutput = null;
        }
        if (intent != null && intent.getData() != null)
        {
            imageResultData = new CapturedImage(this, intent.getData());
        } else
        {
            imageResultData = null;
        }
        if (intent != null && intent.getExtras() != null)
        {
            Bundle extras = intent.getExtras();
            Object output = extras.get("output");
            if (output != null && ((output instanceof Uri)))
            {
                imageResultOutput = new CapturedImage(this, (Uri)output);
            } else
            {
            	imageResultOutput = null;
            }
        } else
        {
        	imageResultOutput = null;
        }
        if (outputUri != null)
        {
            // The row right after the requested one, e.g. id 56 gives .../57 under the external
            // images Uri, is where some cameras put a second copy.
            long nextId = 1L + ContentUris.parseId(outputUri);
            imageRequestOutputNext = new CapturedImage(this, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, nextId));
        } else
        {
        	imageRequestOutputNext = null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("EXTRA_OUTPUT=");
        builder.append(outputUri);
        Log.i("PrintUtil.CameraActivity", builder.toString());
        logImageInfo(imageRequestedOutput, "imageRequestedOutput");
        logImageInfo(imageResultData, "imageResultData");
        logImageInfo(imageResultOutput, "imageResultOutput");
        logImageInfo(imageRequestOutputNext, "imageRequestOutputNext");
        
        if(imageRequestedOutput != null)
        {
            SizeFloat size = imageRequestedOutput.getSize();
            // A requested row that fails the size check is treated as never written: its
            // placeholder is deleted and it drops out of the candidates.
            if (size.width <= 0.0F || size.height < 0.0F)
            {
                deleteImage(imageRequestedOutput.getUri());
                imageRequestedOutput = null;
            }
        }
        // Checked first, so a Uri the camera returns as data takes priority over the requested
        // output.
        if (imageResultData != null)
        {
            if (imageResultData.hasImage())
            {
                chosenUri = imageResultData.getUri();
                printimage = imageResultData.getImage();
                Log.i("PrintUtil.CameraActivity", "onPictureTaken: Use imageResultData. " + chosenUri);
            }
        }
        if (printimage == null  && imageResultOutput != null)
        {
            if (imageResultOutput.hasImage())
            {
                chosenUri = imageResultOutput.getUri();
                printimage = imageResultOutput.getImage();
                Log.i("PrintUtil.CameraActivity", "onPictureTaken: Use imageResultOutput. " + chosenUri);
            }
        }
        if (printimage == null && imageRequestedOutput != null)
        {
            if (imageRequestedOutput.hasImage() && outputUri != null)
            {
                chosenUri = imageRequestedOutput.getUri();
                printimage = imageRequestedOutput.getImage();
                Log.i("PrintUtil.CameraActivity", "onPictureTaken: Use imageRequestedOutput. " + chosenUri);
            }
        }

        // 要求Uriの次のIDにも画像がある場合はそれを削除
        if (printimage != null && imageRequestedOutput != null && imageRequestOutputNext != null
                && imageRequestOutputNext.hasImage() && !imageRequestOutputNext.getUri().equals(chosenUri))
        {
            // Skipped when the neighbour is the chosen image itself or the requested row was
            // discarded, so an image returned at the next id is never removed.
            deleteImage(imageRequestOutputNext.getUri());
        }

        // The small "data" bitmap is used only when no full-size image was found anywhere.
        if (printimage == null  &&  intent != null && intent.getExtras() != null)
        {
            Bundle bundle = intent.getExtras();
            Object data = bundle.get("data");
            if (data != null && ((data instanceof Bitmap)))
            {
	            bitmap = (Bitmap) data;
	            printimage = new PrintImage(bitmap, this);
            	Log.i("PrintUtil.CameraActivity", "onPictureTaken: No full image taken, use thumnail.");
            }
        }
        // From here on outputUri tracks the chosen image, or null when only the thumbnail or
        // nothing was found.
        outputUri = chosenUri;
        // The thumbnail is shown as it is; a full image goes through getScaledBitmap with
        // ARGB_8888 first.
        if (bitmap != null)
            previewImage.setImageBitmap(bitmap);
        else
        if (printimage != null)
        {
            if (previewImage != null)
            {
	            Bitmap previewBitmap = printimage.getScaledBitmap(0, 0, android.graphics.Bitmap.Config.ARGB_8888, true, false);
	            previewImage.setImageBitmap(previewBitmap);
            }
        }
        if (printimage != null)
        {
            pictures.add(printimage);
        }
        // Enabled exactly when this capture produced a picture.
        printButton.setEnabled(!pictures.isEmpty());
        // Below API 19 a MEDIA_MOUNTED broadcast for the external storage root is sent so the
        // media scanner picks up the new file.
        if (Build.VERSION.SDK_INT < 19)
        {
            Intent mountedIntent = new Intent("android.intent.action.MEDIA_MOUNTED");
            mountedIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(mountedIntent);
        }
    }

    private void launchPrintSetting()
    {
        // The pictures list is passed with a true flag and tagged as a local camera document for
        // PrintSettingActivity.
        Intent intent = PrintJobs.createPrintIntent(this, PrintSettingActivity.class, pictures, Boolean.valueOf(true));
        intent.putExtra(PrintSettingActivity.documentSourceKey, DocumentType.Camera);
        intent.putExtra(PrintSettingActivity.documentLocationKey, PrintSource.Local);
        startActivity(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Logs the data Uri and every extra so that what each camera app returns can be seen.
        Log.i("PrintUtil.CameraActivity", "onActivityResult: request=" + requestCode + ", result=" + resultCode + ", data=" + intent);
        if (intent != null)
        {
	        Uri uri = intent.getData();
	        if (uri != null)
	        {
	            Log.i("PrintUtil.CameraActivity", "onActivityResult: intentData=" + uri);
	        }
	        Bundle bundle = intent.getExtras();
	        if (bundle != null)
	        {
	            Log.i("PrintUtil.CameraActivity", "onActivityResult: intentExtras=" + bundle);
	            Log.i("PrintUtil.CameraActivity", "onActivityResult: intentExtras ketSet=" + bundle.keySet());
	            for (String strEx : bundle.keySet())
	            {
	                Log.i("PrintUtil.CameraActivity", "onActivityResult: intentExtras(" + strEx + ")=" + bundle.get(strEx));
	            }
	        }
        }

        // 1 is the request code takePicture starts the camera with.
        if(requestCode == 1)
        {
            // 0 is RESULT_CANCELED; the placeholder row is deleted, and the activity closes only
            // if no earlier picture is held, so cancelling a retake keeps the previous photo.
            // Every other result code goes to handleCaptureResult.
            if (resultCode == 0)
            {
            	// 取消の場合は確保したUriを削除
                deleteImage(outputUri);
                if (pictures.isEmpty()){ 
	                finish();
                }
            }
            else
            {
            	handleCaptureResult(intent);
            }
        }
    }

    public void onClickPrintButton(View view)
    {
        launchPrintSetting();
    }

    public void onClickTakePictureButton(View view)
    {
        takePicture(false);
    }

    public void onClickTakePictureSimpleButton(View view)
    {
        takePicture(true);
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.camera_activity);
        getSupportActionBar().setTitle(getString(R.string.smallTitle_camera));
        setTitle(getString(R.string.smallTitle_camera));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        previewImage = (ImageView) findViewById(R.id.CameraPreview);
        takePictureButton = (Button) findViewById(R.id.ButtonTakePicture);
        printButton = (Button) findViewById(R.id.ButtonPrint);
        // Stays disabled until a capture yields a picture.
        printButton.setEnabled(false);
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean handled;
        if (menuitem.getItemId() != android.R.id.home)
        {
            handled = super.onOptionsItemSelected(menuitem);
        }
        else
        {
            NavUtils.navigateUpFromSameTask(this);
            handled = true;
        }
        return handled;
    }

    public void onPause()
    {
        // Pairs with register in onResume, so the observer is active only while the activity is in
        // the foreground.
        cameraHelper.unregister(this);
        super.onPause();
    }

    public void onRequestPermissionsResult(int reqCode, String permList[], int grantedList[])
    {
    	// 60 matches the request made in onResume; an empty result or a first entry other than 0
    	// (PERMISSION_GRANTED) logs the denial and closes the activity.
    	if (reqCode == 60 && (grantedList.length == 0 || grantedList[0] != 0))
        {
            PrintingHelper.logPermissionDenied(this, "android.permission.CAMERA");
            finish();
    	}
	}

    protected void onResume()
    {
        super.onResume();
        if(PrintingHelper.hasPermission(this, "android.permission.CAMERA")){
        	cameraHelper.register(this);
        	cameraHelper.checkStorage();
        }
        else {
	        // After the permission dialog closes the activity resumes again, so with the grant
	        // given this method takes the register branch.
	        PrintingHelper.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 60);
        }
    }
}
