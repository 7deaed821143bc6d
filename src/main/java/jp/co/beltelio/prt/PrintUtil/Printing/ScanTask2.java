/*
 * Runs one scan on a network device through the MORAL scan service and, when JPEG output was
 * requested, rewrites the scanned files as .jpg. doScan initialises the library and requests a
 * scanner asynchronously with this object as listener. It then sleeps in one-second steps until
 * resultCode leaves scan_processing. onScanner configures parameters from the settings JSON and
 * starts the job, while onScannerFailed, or configureParameters on a rejected value, sets
 * resultCode and so ends the wait. resultCode, scanner2 and scanJobId are shared between these
 * callbacks and the waiting thread.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.beltelio.prt.PrintUtil.DeviceManager;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;

import moral.CFoundation;
import moral.CScanService;
import moral.IScanCapability;
import moral.IScanParameters;
import moral.IScanner;
import moral.IScannerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanTask2 extends ScanTask implements IScannerListener {
	
	private IScanner scanner2 = null;
	private int scanJobId = 0;
	
	private JSONObject settings = null;
	private boolean convertToJpeg = false;
	private boolean jpegConverted = false;
	private boolean finished = false;
	
	public ScanTask2(Context context, ScanCompletionListener listener) {
		super(context, listener);
	}
	
	/**
	 * scannedFiles is reset only when parameters were accepted; on failure resultCode already
	 * holds an error and no job starts.
	 */
	private void startScan(IScanCapability capability) {
		IScanParameters params = scanner2.createParameters();
		if (configureParameters(capability, params)) {
			scannedFiles = new ArrayList<Uri>();					
			scanJobId = scanner2.scan(params, new ScanStatusListener(this), 120L);
		}
	}
	
	/**
	 * Each setting has one recognised string and every other value falls to the alternative, e.g.
	 * Resolution "300" gives 300x300/dpi and anything else 200x200/dpi. A missing key raises
	 * JSONException, which is only logged and leaves that parameter unset. An
	 * IllegalArgumentException sets resultCode and returns false.
	 */
	private boolean configureParameters(IScanCapability capability, IScanParameters params) {
		File scanDir = new File(FileManager.getExternalDir(context).getAbsolutePath(), "scannedDocuments");
		if (scanDir.exists() == false) {
			scanDir.mkdir();
		}
		
		params.setFileStoragePath(scanDir.getAbsolutePath());
		
		Date now = new Date();
		// Pattern kk is hour-of-day 1 to 24, not 0 to 23.
		String documentName = "scan-" + new SimpleDateFormat("yyyyMMddkkmmss").format(now);
		params.setDocumentName(documentName);
		
		try {
			// Paper size and the SEF direction are set only when the device lacks automatic size
			// detection.
			if (supportsAutoSize(capability)) {
				params.setScanSize("Auto");
			} else {
				params.setScanSize(settings.getString("Size").equals("a4") == true ? "ISO-A4" : "NA-8.5x11");
				params.setScanDirection("SEF");
			}
		} catch (JSONException e) {
			Log.d("opScanTask", e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			resultCode = ScanError.scan_illegal_parameter;
			return false;
		}
		
		try {
			params.setResolution(settings.getString("Resolution").equals("300") == true ? "300x300/dpi" : "200x200/dpi");
		} catch (JSONException e) {
			Log.d("opScanTask", e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			resultCode = ScanError.scan_illegal_parameter;
			return false;
		}
		
		try {
			params.setColorMode(settings.getString("Color").equals("gray") == true ? "Grayscale" : "FullColor");
		} catch (JSONException e) {
			Log.d("opScanTask", e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			resultCode = ScanError.scan_illegal_parameter;
			return false;
		}
		
		try {
			if (settings.getString("Format").equals("pdf")) {
				params.setFileFormat("PDF");
			} else if (settings.getString("Format").equals("xdw")) {
				params.setFileFormat("DocuWorks");
			} else {
				// Any format other than pdf or xdw is scanned as JFIF and flagged for conversion
				// after the scan.
				params.setFileFormat("JFIF");
				convertToJpeg = true;
			}
		} catch (JSONException e) {
			Log.d("opScanTask", e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// Any rejected format value, not only DocuWorks, is reported as
			// scan_xdw_not_supported.
			Log.e("opScanTask", "Selected device does not support XDW format.");
			resultCode = ScanError.scan_xdw_not_supported;
			return false;
		}
		
		try {
			// "flatbed" gives Platen with Simplex, "feeder2sides" gives ADF with Duplex, and any
			// other value gives ADF with Simplex.
			String source = settings.getString("Source");
			params.setPlex(plexFor(source));
			params.setInputDevice(inputDeviceFor(source));
		} catch (JSONException e) {
			Log.e("opScanTask", e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			resultCode = ScanError.scan_illegal_parameter;
			return false;
		}
		
		return true;
	}
	
	private String inputDeviceFor(String source) {
		return source.equals("flatbed") ? "Platen" : "ADF";
	}
	
	private boolean supportsAutoSize(IScanCapability capability) {
		return capability.scanSizes().contains("Auto");
	}
	
	private String plexFor(String source) {
		return source.equals("feeder2sides") ? "Duplex" : "Simplex";
	}
	
	/**
	 * Replaces each scannedFiles entry in place with the Uri of its converted file. When
	 * conversion throws, the original path comes back, so the entry is rewritten to an equal Uri.
	 */
	private void cancelTransfers() {
		for (int i = 0; i < scannedFiles.size(); i++) {
			String filepath = ((Uri) scannedFiles.get(i)).getPath();
			// Null is returned when the source file is missing or the JPEG already exists; such
			// entries are kept as they are.
			String jpegPath = convertToJpeg(filepath);
			if (jpegPath == null) {
				continue;
			}
			
			File file = new File(jpegPath);
			Uri uri = Uri.fromFile(file);
			scannedFiles.set(i, uri);
		}
	}
	
	/**
	 * A ".jfif" extension is swapped, e.g. "/d/scan-1.jfif" becomes "/d/scan-1.jpg". Any other
	 * name is cut at the last dot with "-2.jpg" appended, so "/d/scan-1.jpeg" becomes
	 * "/d/scan-1-2.jpg".
	 */
	private String jpegPathFor(String path) {
		int index = path.lastIndexOf(".jfif");
		if (index >= 0) {
			return path.substring(0, index) + ".jpg";
		}
		
		int dotIndex = path.lastIndexOf(".");
		String namePart = path.substring(0, dotIndex);
		return namePart + "-2.jpg";
	}
	
	/**
	 * Decodes the whole file into a Bitmap and writes it as JPEG at quality 100. Returns the new
	 * path on success, the original path when an exception occurs, and null when the source is
	 * missing or the target already exists.
	 */
	private String convertToJpeg(String filepath) {
		File file = new File(filepath);
		if (file.exists() == false) {
			return null;
		}
		
		String jpegFilepath = jpegPathFor(filepath);
		try {
			FileInputStream fin = new FileInputStream(file);
			
			Bitmap bitmap = BitmapFactory.decodeStream(fin);
			File jpegFile = new File(jpegFilepath);
			if (jpegFile.exists() == true) {
				Log.e("opScanTask", "already file exists. " + jpegFilepath);
				return null;
			}
			
			FileOutputStream fos = new FileOutputStream(jpegFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fin.close();
			
			fos.flush();
			fos.close();
			
			bitmap.recycle();
			
			// 元ファイルのjfifを消す。
			file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("opScanTask", "file convertion to jpeg is failed." + filepath);
			return filepath;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("opScanTask", "file convertion to jpeg is failed." + e.getMessage());
			return filepath;
		} catch (Throwable e) {
			Log.e("opScanTask", "unknown exception." + e.getMessage());
			return filepath;
		}
		
		return jpegFilepath;
	}
	
	@Override
	protected ScanError doScan(InetSocketAddress address, JSONObject settings, DeviceManager deviceManager) {
		if (address == null) {
			errorCode = "ERR_RESOLVE_ADDRESS_FAILED";
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			errorDetail = pref.getString("printer_selectby", "");
			return ScanError.resolve_address_failed;
		}
		
		CFoundation.initialize(context);
		Log.i("opScanTask", "MORAL initialize finished.");
		
		InetAddress inetAddress = address.getAddress();
		String addressStr = inetAddress.getHostAddress();
		this.settings = settings;
		resultCode = ScanError.scan_processing;
		
		// A false return ends the task immediately with scan_failed, without waiting for any
		// callback.
		if (CScanService.getScanner(PrintingHelper.getScanFunctionId(context), addressStr, 80, this, 5L) == false) {
			errorCode = "ERR_GET_SCANNER";
			resultCode = ScanError.scan_failed;
			return ScanError.scan_failed;
		}
		
		while (resultCode == ScanError.scan_processing) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("opScanTask", e.getMessage());
				e.printStackTrace();
			}
		}
		
		// Conversion runs only after a successful scan in JFIF mode; failed scans keep their files
		// as delivered.
		if (resultCode == ScanError.no_error && convertToJpeg == true) {
			cancelTransfers();
		}
		
		// Released before CFoundation.shutdown and cleared so a later run does not reuse the
		// handle.
		if (scanner2 != null) {
			CScanService.releaseScanner(scanner2);
			scanner2 = null;
		}
		
		CFoundation.shutdown();
		Log.d("opScanTask", "Moral shutdown.");
		
		return resultCode;
	}
	
	@Override
	protected void finishTask(ScanError result) {
		super.finishTask(result);
	}
	
	@Override
	public final boolean cancelScan() {
		boolean canceled = cancel(false);
		
		if (scanner2 != null && scanJobId != 0) {
			scanner2.cancel(scanJobId);
			scanJobId = 0;
		}
		
		return canceled;
	}
	
	@Override
	protected void onPostExecute(ScanError result) {
		ScanError blobJob = result;
		finishTask(blobJob);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (scanner2 != null) {
			CScanService.releaseScanner(scanner2);
			scanner2 = null;
		}
	}
	
	@Override
	public void onScanner(IScanner newScanner) {
		scanner2 = newScanner;
		if (scanner2 != null) {
			startScan(scanner2.capability());
		}
	}
	
	@Override
	public void onScannerFailed(String error) {
		((PrintUtilApp)context.getApplicationContext()).getPrintHelper();
		errorDetail = error;
		if (error.equals("The operation is not supported on the device.")) {
			resultCode = ScanError.scan_not_supported;
			errorCode = "ERR_NOT_IMPLEMENTED";
		} else if (error.equals("The connection timed out.")) {
			resultCode = ScanError.scan_fail_to_connect;
			errorCode = "ERR_TIMED_OUT";
		} else if (error.equals("Could not connect to the device.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_CANNOT_CONNECT_TO_SERVER";
		} else if (error.equals("There is no content on the device.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_NO_CONTENT";
		} else if (error.equals("Some invalid parameters were specified.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_BAD_REQUEST";
		} else if (error.equals("The authorization failed.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_UNAUTHORIZED";
		} else if (error.equals("The target component is not found.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_NOT_FOUND";
		} else if (error.equals( "The method is not allowed.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_METHOD_NOT_ALLOWED";
		} else if (error.equals("An internal server error occurred.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_INTERNAL_SERVER_ERROR";
		} else if (error.equals("The operation is not available temporarily.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_SERVICE_UNAVAILABLE";
		} else if (error.equals("Could not convert file format.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_CANNOT_CONVERT_FILE_FORMAT";
		} else if (error.equals("Could not store the file.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_CANNOT_STORE_FILE";
		} else if (error.equals("The operation failed by an unexpected reason.")) {
			resultCode = ScanError.printer_not_responded;
			errorCode = "ERR_OTHERS";
		} else {
			resultCode = ScanError.printer_not_responded;
		}
	}
	
}
