/*
 * Creates print jobs through the application object and registers each one to get an integer id.
 * Each job is configured from its source: a Picture, Bitmap, page list or document Uri. The id
 * reaches the print screen in the printJobID intent extra; getPrintJob looks the job up again
 * there and releaseJobFromIntent unregisters it. A generic MIME type is first narrowed from the
 * source's file extension. PDF and DocuWorks types get a source-file job, and other types get a
 * plain job.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.ContentType;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentFormat;
import jp.co.beltelio.prt.PrintUtil.Printing.PageLayout;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintablePage2;

public class PrintJobs {
	public static int startPrint(Context context, Object srcInfo, Object fileType) {
		// Check for */* or application/* mime types
		PrintUtilApp ctx = (PrintUtilApp) context;
		
		if ((fileType.equals("application/*")) || (fileType.equals("*/*"))) {
			fileType = getMimeType(srcInfo);
			if (fileType == null) {
				return -1;
			}
		}
		
		PrinterSettingsLoader job;
		
		if (PrintJobs.isSupportedDocType(fileType)) {
			job = ctx.createSourceFilePrintJob();
		} else {
			job = ctx.createPrintJob();
		}
		
		int jobId = ctx.registerPrintJob(job);
		
		setupJob(job, srcInfo, fileType);
		
		return jobId;
	}
	
	/**
	 * A job for the pages rendered from a document: it reads the document's settings that the
	 * print controller saves under the doc_print_karin_* keys.
	 */
	public static int createPagesJob(Context context, Object srcInfo, Object param) {
		// Creates an analytics job; param goes to setupJob, so for a page List it must be a
		// Boolean borderless flag.
		PrintUtilApp ctx = (PrintUtilApp) context;
		PrinterSettingsLoader job = ctx.createAnalyticsPrintJob();
		int jobId = ctx.registerPrintJob(job);
		setupJob(job, srcInfo, param);
		return jobId;
	}
	
	/**
	 * Returns 0 when the intent has no printJobID extra.
	 */
	public static int getJobId(Intent intent) {
		return intent.getIntExtra("printJobID", 0);
	}
	
	/**
	 * Unlike startPrint, this accepts a null fileType and returns null only when a generic type
	 * cannot be narrowed. For a supported document, srcInfo must be a Uri, because it is cast and
	 * stored as the job's source.
	 */
	public static Intent createPrintIntent(Activity parentActivity, Class<?> printActivityClass, Object srcInfo, Object fileType) {
		PrintUtilApp ctx = (PrintUtilApp) parentActivity.getApplication();

		if (fileType != null) {
			if ((fileType.equals("application/*")) || (fileType.equals("*/*"))) {
				fileType = getMimeType(srcInfo);
				if (fileType == null) {
					return null;
				}
			}
		}
		
		PrinterSettingsLoader job;
		
		if (fileType != null && isSupportedDocType(fileType)) {
			job = ctx.createSourceFilePrintJob();
			((SourceFilePreferenceModel) job).setSourceUri((Uri) srcInfo);
		} else {
			job = ctx.createPrintJob();
		}
		
		int jobId = ctx.registerPrintJob(job);
		
		Intent intent = new Intent(parentActivity, printActivityClass);
		setupJobIntent(intent, job, srcInfo, fileType, parentActivity.getApplicationContext());
		intent.putExtra("printJobID", jobId);
	
		return intent;
	}

	/**
	 * Looks at the text after the last dot of String.valueOf(object), case-sensitive: "scan.xdw"
	 * gives "application/xdw", while "scan.PDF" or "notes" give null. A null object becomes
	 * "null", which has no dot, so the result is null.
	 */
	private static String getMimeType(Object object) {
		String fileExt = "";
		String fileName = "";
		String fileType = null;
		
		fileName = String.valueOf(object);
		int idx = fileName.lastIndexOf(".");
		if (idx != -1) {
			fileExt = fileName.substring(idx + 1);
			
			if (fileExt.equals("pdf")) {
				fileType = "application/pdf";
			} else if (fileExt.equals("xdw")) {
				fileType = "application/xdw";
			} else if (fileExt.equals("xbd")) {
				fileType = "application/xbd";
			}
		}
		return fileType;
	}
	
	/**
	 * A missing extra looks up id 0.
	 */
	public static PrinterSettingsLoader getPrintJob(Activity activity) {
		Intent intent = activity.getIntent();
		int jobId = getJobId(intent);
		PrintUtilApp app = (PrintUtilApp) activity.getApplication();
		return app.getPrintJob(jobId);
	}
	
	public static PrinterSettingsLoader getPrintJobById(PrintUtilApp app, int jobId) {
		return app.getPrintJob(jobId);
	}
	
	/**
	 * Does the same as setupJob, plus a Bitmap case and a "type" extra. The extra is "web" for a
	 * Picture, "pic" for a page list and "doc" for any Uri; a Bitmap gets none. param is cast to a
	 * caption String for images and to a Boolean for lists.
	 */
	public static void setupJobIntent(Intent intent, PrinterSettingsLoader job, Object object, Object param, Context context) {
		String type = null;
		
		if (object instanceof Picture) {
			Picture picture = (Picture)object;
			String caption = (String)param;
			
			job.applyConfiguration(new PrintablePage2(picture, caption), ContentType.Web);
			job.setContentType(DocumentFormat.IMAGE);
			type = "web";
			
		} else if (object instanceof Bitmap) {
			Bitmap bitmap = (Bitmap)object;
			String caption = (String)param;
			job.applyConfiguration(new PrintablePage2(bitmap, caption, context), ContentType.Web);
			job.setContentType(DocumentFormat.IMAGE);
			
		} else if (object instanceof List<?>) {
			@SuppressWarnings("rawtypes")
			List pageList = (List)object;
			boolean borderless = (Boolean)param;
			job.applyConfiguration(new PageLayout(pageList, borderless), ContentType.Photo);
			job.setContentType(DocumentFormat.IMAGE);
			type = "pic";
			
		} else if (object instanceof Uri) {
			// A null MIME type leaves the format unset and skips refresh, but "doc" is still
			// recorded.
			if (param != null) {
				if (param.equals("application/pdf")) {
					job.setContentType(DocumentFormat.PDF);
				} else if (param.equals("application/xdw") || param.equals("application/vnd.beltelio.docuworks") || param.equals("application/vnd.fujifilm.fb.docuworks")) {
					job.setContentType(DocumentFormat.XDW);
				} else if (param.equals("application/xbd") || param.equals("application/vnd.beltelio.docuworks.binder") || param.equals("application/vnd.fujifilm.fb.docuworks.binder")) {
					job.setContentType(DocumentFormat.XBD);
				}
				
				// Runs even when no format branch matched; "text/plain", for example, sets no
				// format but still refreshes.
				job.refresh();
			}

			type = "doc";
		}
		
		if (type != null) {
			intent.putExtra("type", type);
		}
	}
	
	/**
	 * Does the same as setupJobIntent without intent extras; Bitmap and any other source type
	 * leave the job unconfigured.
	 */
	public static void setupJob(PrinterSettingsLoader job, Object object, Object param) {
		if (object instanceof Picture) {
			Picture picture = (Picture)object;
			String caption = (String)param;
			
			job.applyConfiguration(new PrintablePage2(picture, caption), ContentType.Web);
			job.setContentType(DocumentFormat.IMAGE);
			
		} else if (object instanceof List<?>) {
			@SuppressWarnings("rawtypes")
			List pageList = (List)object;
			boolean borderless = (Boolean)param;
			job.applyConfiguration(new PageLayout(pageList, borderless), ContentType.Photo);
			job.setContentType(DocumentFormat.IMAGE);
			
		} else if (object instanceof Uri) {
			if (param != null) {
				if (param.equals("application/pdf")) {
					job.setContentType(DocumentFormat.PDF);
				} else if (param.equals("application/xdw") || param.equals("application/vnd.beltelio.docuworks") || param.equals("application/vnd.fujifilm.fb.docuworks")) {
					job.setContentType(DocumentFormat.XDW);
				} else if (param.equals("application/xbd") || param.equals("application/vnd.beltelio.docuworks.binder") || param.equals("application/vnd.fujifilm.fb.docuworks.binder")) {
					job.setContentType(DocumentFormat.XBD);
				}
				
				job.refresh();
			}
		}
	}
	
	/**
	 * Returns false for a null intent, missing extras or a missing type; otherwise the type must
	 * match exactly.
	 */
	private static boolean hasTypeExtra(String wantedType, Intent intent) {
		if (intent == null) {
			return false;
		}
		
		Bundle args = intent.getExtras();
		if (args == null) {
			return false;
		}
		
		// Ignore the type if it's not the expected one
		String type = args.getString("type");
		if (type == null) {
			// Undefined
			return false;
		}
		
		if (type.equals(wantedType)) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isDocIntent(Intent intent) {
		return hasTypeExtra("doc", intent);
	}
	
	public static boolean isPicIntent(Intent intent) {
		return hasTypeExtra("pic", intent);
	}
	
	/**
	 * Uses the same id and -1 rule as startPrint, but always creates a source-file job.
	 */
	public static int startPrintWithoutDialog(Context context, Object srcInfo, Object fileType) {
		// Check for */* or application/* mime types
		PrintUtilApp ctx = (PrintUtilApp) context;
		
		if ((fileType.equals("application/*")) || (fileType.equals("*/*"))) {
			fileType = getMimeType(srcInfo);
			if (fileType == null) {
				return -1;
			}
		}
		
		// Always a source-file job, whatever the document type.
		PrinterSettingsLoader job = ctx.createSourceFilePrintJob();
		
		int jobId = ctx.registerPrintJob(job);
		
		setupJob(job, srcInfo, fileType);
		
		return jobId;
	}
	
	/**
	 * Releases the print job whose id is carried by the intent
	 * which started the given activity.
	 * @param activity Current activity
	 */
	public static void releaseJobFromIntent(Activity activity) {
		Intent intent = activity.getIntent();
		int jobId = getJobId(intent);
		releaseJob((PrintUtilApp) activity.getApplication(), jobId);
	}
	
	public static void releaseJob(PrintUtilApp app, int jobId) {
		app.unregisterPrintJob(jobId);
	}
	
	/**
	 * Exact string match only, so "application/PDF" or a type carrying parameters is not
	 * supported.
	 */
	private static boolean isSupportedDocType(Object fileType) {
		if ((fileType.equals("application/pdf")) || 
			(fileType.equals("application/xdw")) || 
			(fileType.equals("application/xbd")) || 
			(fileType.equals("application/vnd.beltelio.docuworks")) || 
			(fileType.equals("application/vnd.beltelio.docuworks.binder")) || 
			(fileType.equals("application/vnd.fujifilm.fb.docuworks")) || 
			(fileType.equals("application/vnd.fujifilm.fb.docuworks.binder"))) {
			return true;
		}
		return false;
	}
}
