/*
 * Saves a batch of scanned source files on its own thread, either as numbered JPEG files or as one
 * PDF, both in the scan save folder. Each source is matched by index with a PreviewImageValue,
 * whose base rect, translated rect and rotation decide whether the source is used as is or passed
 * through ScanImageCropAndRotate. JPEG results are added to MediaStore and sent to the media
 * scanner, while PDF pages are written through BrImgPDFCreate between an open and a close. Output
 * sizes go into file_size, PDF failures are kept for getExcieption, and the handler posts the
 * listener when run ends.
 */
package com.obvovan.mfc.brprint.scan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.SortJpgFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThreadSaveScanData extends Thread implements BrEnvironment
{
	private final String TAG = "ThreadSaveScanData";
	private final Handler handler;
	private final Runnable listener;
	/**
	 * Read by index in step with mlpreviewImageValue; when null, nothing is written but the
	 * listener is still posted.
	 */
	private final File[] mfSrcfiles;
	private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * 1 MiB, that is 1,048,576 bytes, used as the chunk size for plain JPEG copies.
	 */
	public static final int M_BUF_SIZE = (1024 * 1024);
	public static final int M_NOPEN_OK = 4;
	ContentResolver mcr;
	Context mcntxt;
	/**
	 * The constructor replaces this empty list with the caller's list, which needs an entry for
	 * every index run visits in mfSrcfiles.
	 */
	List<PreviewImageValue> mlpreviewImageValue = new ArrayList<PreviewImageValue>();
	/**
	 * Set only in the PDF branch and left null otherwise.
	 */
	private Exception exception = null;
	public static final int M_NDEGREE_0 = 0;
	public static final int M_NDEGREE_90 = 90;
	public static final int M_NDEGREE_180= 180;
	public static final int M_NDEGREE_270= 270;
	/**
	 * BrJpeg selects the JPEG branch of run; any other value goes to the PDF branch.
	 */
	int nJpegOrPDF = 0/*BrJpeg*/;
	int nRes = 300;
	boolean bBW = false;
	BrImgPDFCreate mcBrImgPDFCreate = new BrImgPDFCreate();
	SortJpgFile mcSortJpgFile = new SortJpgFile();
	ScanImageCropAndRotate mcScanImageCropAndRotate = new ScanImageCropAndRotate();
	/**
	 * Holds byte sizes of saved outputs; run clears it first, so read it after the listener has
	 * run.
	 */
	public List file_size = new ArrayList();
	public String file_type = "";
	
	public static final int BrJpeg = 0;
	public static final int BrPDF = 1;
	
	/**
	 * Only stores its arguments; the work happens in run once the thread is started.
	 */
	public ThreadSaveScanData(Handler h, Runnable r, File[] files, ContentResolver cr, Context cntxt, int nType, int nResolution ,boolean bItsBW, List List ){
		this.handler = h;
		this.listener = r;
		this.mfSrcfiles = files;
		this.mcr = cr;
		this.mcntxt = cntxt;
		this.nJpegOrPDF = nType;
		this.nRes = nResolution;
		this.bBW = bItsBW;
		this.mlpreviewImageValue = List;
	}

	/**
	 * Widens the locale's short date and default time pattern to fixed-width fields and strips
	 * separators. Example: M/d/yy h:mm:ss a becomes MM/dd/yy h:mm:ss a, then MM/dd/yyyy, then h
	 * turns into HH, and removing a leaves MM/dd/yyyy HH:mm:ss, so formatting gives fourteen
	 * digits.
	 */
	String GetPrefix(){
        Date now = new Date();
        String strDate = new String();
        String format = new String();
        SimpleDateFormat formatter = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.DEFAULT);
        format = formatter.toPattern();
        if (format.contains("MM") == false) {
            format = format.replace("M", "MM");
        }
        if (format.contains("dd") == false) {
            format = format.replace("d", "dd");
        }
        if (format.contains("yyyy") == false) {
            format = format.replace("yy", "yyyy");
        }
        if (format.contains("hh") == false) {
            format = format.replace("h", "HH");
        }

        if (format.contains("hh") == true) {
            format = format.replace("hh", "HH");
        }

        if (format.contains("HH") == false) {
            format = format.replace("H", "HH");
        }
        if (format.contains("kk") == false) {
            format = format.replace("k", "kk");
        }

        if (format.contains("KK") == false) {
            format = format.replace("K", "KK");
        }

        // Drops the am/pm field, which is no longer needed once the hour uses HH.
        format = format.replace("a", "");

        formatter.applyPattern(format);

        strDate = formatter.format(now);
        // Removing separators and spaces leaves only digits for use inside a file name.
        strDate = strDate.replace("/", "");
        strDate = strDate.replace("-", "");
        strDate = strDate.replace(":", "");
        strDate = strDate.replace(" ", "");
        Logger.d("brPrintAndScan", strDate);

        return strDate;
	}
	

	/**
	 * Returns null unless the PDF branch recorded a failure.
	 */
	public Exception getExcieption(){
		return exception;
	}
	
	@Override
	public void run(){
		file_size.clear();
		
		if(nJpegOrPDF == BrJpeg){
			file_type = "JPEG";
			File file = BrFolder.mExternalScanSaveFolder;

			// Builds the same digit-only timestamp as GetPrefix, using the same steps inline.
			Date now = new Date();
			String strDate = new String();
			String format = new String();
			// Allocated once per run and reused for every source copied.
			byte[] buf = new byte[M_BUF_SIZE];
			SimpleDateFormat formatter = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.DEFAULT);
			format = formatter.toPattern();
			if (format.contains("MM") == false) {
				format = format.replace("M", "MM");
			}
			if (format.contains("dd") == false) {
				format = format.replace("d", "dd");
			}
			if (format.contains("yyyy") == false) {
				format = format.replace("yy", "yyyy");
			}
			if (format.contains("hh") == false) {
				format = format.replace("h", "HH");
			}

			if (format.contains("hh") == true) {
				format = format.replace("hh", "HH");
			}

			if (format.contains("HH") == false) {
				format = format.replace("H", "HH");
			}
			if (format.contains("kk") == false) {
				format = format.replace("k", "kk");
			}

			if (format.contains("KK") == false) {
				format = format.replace("K", "KK");
			}

			format = format.replace("a", "");

			formatter.applyPattern(format);

			strDate = formatter.format(now);
			strDate = strDate.replace("/", "");
			strDate = strDate.replace("-", "");
			strDate = strDate.replace(":", "");
			strDate = strDate.replace(" ", "");
			Logger.d("brPrintAndScan", strDate);

			if(BrFolder.mExternalScanSaveFolder.exists() == false ){
				BrFolder.mExternalScanSaveFolder.mkdirs();
			}

			// Each JPEG starts from the _001 name, and the loop below moves that suffix on when
			// the name is already taken.
			String filename_base = "/Scan" + strDate + "_001.jpg";
			File mfDstFile2 = null;
			String dir_name = "";
			String strFileNameWithApth = null;
			String[] String_Path = null;
			String[] String_Type = null;

			if(mfSrcfiles != null){
				String_Path = new String[mfSrcfiles.length];
				String_Type = new String[mfSrcfiles.length];
				FileInputStream in = null;
				FileOutputStream out = null;
				for(int nLoop = 0; nLoop < mfSrcfiles.length; nLoop++){
					// Only sources whose names contain .jpq are saved; the rest leave null slots
					// in String_Path and String_Type.
					if( mfSrcfiles[nLoop].getName().contains(".jpq") ){

						mfDstFile2 = new File(file, filename_base);
						dir_name = mfDstFile2.getPath();

						// If the folder is not writable, the source is skipped with no MediaStore
						// row and no size entry.
						if(BrFolder.mExternalScanSaveFolder.canWrite() ){
							try {
								int nLast = 0;
								// Bump the numeric suffix until an unused file name is found
								while(!mfDstFile2.createNewFile()){
									// createNewFile returns false for a taken name. The first
									// retry looks for _000, finds none and keeps _001. Later
									// retries step _001 to _002, _002 to _003 and so on, and from
									// nLast 1000 the four-digit pattern moves _1000 to _1001.
									if((nLast) < 1000){
										dir_name = dir_name.replaceFirst("_"+String.format("%03d", nLast), "_"+String.format("%03d",(nLast+1)));
										mfDstFile2 = new File( dir_name);
										nLast += 1;
									}
									else{
										dir_name = dir_name.replaceFirst("_"+String.format("%04d", nLast), "_"+String.format("%04d",(nLast+1)));
										mfDstFile2 = new File( dir_name);
										nLast += 1;
									}
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							// This path is used for the write, the MediaStore row and the scanner
							// list.
							strFileNameWithApth = mfDstFile2.getPath();
						}
						else{
							continue;
						}

						Rect r = mlpreviewImageValue.get(nLoop).GetBaseImageRect();
						Rect r2 = mlpreviewImageValue.get(nLoop).TranslateAndReturnFromPreviewImageRectToRealImageRect();
						int nDegree = mlpreviewImageValue.get(nLoop).GetRotate();

						// Equal width and height with rotation 0 selects a byte-for-byte copy; any
						// other case is written by CropImage to the same destination path.
						if( (r.height() == r2.height() && r.width() == r2.width())
								&& nDegree == M_NDEGREE_0){
							try {
								in = new FileInputStream(mfSrcfiles[nLoop].getPath());
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}

							try {
								out = new FileOutputStream(strFileNameWithApth);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}

							int nRead = 0;
							if(in != null && out != null){
								try {
									// Copies in chunks of up to M_BUF_SIZE bytes and stops once
									// read returns 0 or -1.
									while ((nRead = in.read(buf, 0, buf.length)) > 0) {
										out.write(buf, 0, nRead);
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								try {
									in.close();
									out.flush();
									out.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}

						}
						else{
							mcScanImageCropAndRotate.CropImage(mfSrcfiles[nLoop],mlpreviewImageValue.get(nLoop), strFileNameWithApth);
						}

						// Records the file name as title and display name, the current time as
						// date taken, and the full path in the DATA column.
						ContentValues values = new ContentValues(7);
						values.put(MediaStore.Images.Media.TITLE, strFileNameWithApth.substring(strFileNameWithApth.lastIndexOf("/") + 1));
						values.put(MediaStore.Images.Media.DISPLAY_NAME, strFileNameWithApth.substring(strFileNameWithApth.lastIndexOf("/") + 1));
						values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						values.put(MediaStore.Images.ImageColumns.DATA, strFileNameWithApth);
						mcr.insert(IMAGE_URI, values);
						// Uses the source index, so the arrays line up with mfSrcfiles.
						String_Path[nLoop] = strFileNameWithApth;
						String_Type[nLoop] = "image/jpeg";
						try {
							FileInputStream in_file;
							int available_size;
							in_file = new FileInputStream(new File(strFileNameWithApth));
							// Takes available() on a newly opened local file as its byte size.
							available_size = in_file.available();
							file_size.add(Integer.valueOf(available_size));
							in_file.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// The callback only logs each scanned path and its content URI.
				MediaScannerConnection.OnScanCompletedListener ode = new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path,Uri uri) {
						Logger.d(TAG, "Scanned " + path + ":");
						Logger.d(TAG, "-> uri=" + uri);
					}
				};
				MediaScannerConnection.scanFile(mcntxt, String_Path,String_Type, ode);
			}
		}
		else{
			// Builds one PDF from all sources, using a single .jpq file in the temp folder for any
			// page that has to be cropped or rotated.
			file_type = "PDF"; 
			File FileScan = BrFolder.mExternalScanSaveFolder;
			File FilePDFToTMPWriteFolder =  BrFolder.mExternalScanPDFSaveTMPFolder;
			String filename_base = new String();
			String filename_base2 = new String();

			if(BrFolder.mExternalScanSaveFolder.exists() == false ){
				BrFolder.mExternalScanSaveFolder.mkdirs();
			}

			if(BrFolder.mExternalScanPDFSaveTMPFolder.exists() == false ){
				BrFolder.mExternalScanPDFSaveTMPFolder.mkdirs();
			}
			File file = BrFolder.mExternalScanPDFSaveTMPFolder;
			// Deletes files left in the temp folder before anything new is written there.
			File[] fileList = file.listFiles();
			if(fileList != null){
				for(int nLoop = 0; nLoop < fileList.length; nLoop++){
					fileList[nLoop].delete();
				}
			}
			filename_base = filename_base +"/"+ "Scan" + GetPrefix() + ".pdf";
			filename_base2 = filename_base2+ "/" + "Scan" + GetPrefix() + ".jpq";

			if(filename_base != null && filename_base2 != null){
				File mfDstFile = new File(FileScan, filename_base);
				String strDir = mfDstFile.getPath();
				File mfDstFile2 = new File(FilePDFToTMPWriteFolder, filename_base2);
				String strDir2  = new String();
				if(mfSrcfiles != null){
					if(mcBrImgPDFCreate.BrImgPdfOpen(strDir) == true){
						for(int nLoop = 0; nLoop < mfSrcfiles.length; nLoop++){
							// Recreates the temp file empty for each page, so each cropped page
							// replaces the one before it; if creation fails, the exception is
							// recorded and the page is still attempted.
							if(mfDstFile2.exists() == true){
								mfDstFile2.delete();
								try {
									mfDstFile2.createNewFile();
								} catch (IOException e) {
									exception = new Exception("PDFSVFLED");
								}
							}
							else{
								try {
									mfDstFile2.createNewFile();
								} catch (IOException e) {
									exception = new Exception("PDFSVFLED");
								}
							}
							Rect r = mlpreviewImageValue.get(nLoop).GetBaseImageRect();
							Rect r2 = mlpreviewImageValue.get(nLoop).TranslateAndReturnFromPreviewImageRectToRealImageRect();
							int nDegree = mlpreviewImageValue.get(nLoop).GetRotate();
							String savefilename = "";

							// Crops when the translated rect is smaller than the base rect in
							// either dimension or when any rotation is set; otherwise the source
							// path goes to the writer unchanged.
							if( (r.height() > r2.height() || r.width() > r2.width())
									|| nDegree != M_NDEGREE_0){
								mcScanImageCropAndRotate.CropImage(mfSrcfiles[nLoop],mlpreviewImageValue.get(nLoop), mfDstFile2.getPath());
								savefilename = mfDstFile2.getPath();
							}
							else{
								savefilename = mfSrcfiles[nLoop].getPath();
							}
							// A failed page records the exception and deletes the PDF, yet the
							// loop goes on with the remaining pages.
							if(mcBrImgPDFCreate.BrImgPdfFileWrite(savefilename, nRes) == false){
								exception = new Exception("PDFSVFLED");
								mfDstFile.delete();//remove
							}
						}
						if(mcBrImgPDFCreate.BrImgPdfClose() == false){
							exception = new Exception("PDFSVFLED");
							mfDstFile.delete();//remove
						}
						try {
							FileInputStream in_file;
							int available_size;
							// Adds one size entry for the whole PDF; if the PDF was deleted, the
							// open fails and only a stack trace is printed.
							in_file = new FileInputStream(mfDstFile);
							available_size = in_file.available();
							file_size.add(Integer.valueOf(available_size));
							in_file.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else{
						exception = new Exception("PDFSVFLED");
						mfDstFile.delete();//remove
					}
				}
				// Removes the temp page file whether or not the PDF was written.
				if(mfDstFile2.exists() == true){
					mfDstFile2.delete();
				}
			}
		}
		// Runs on every path through run, so the listener also fires after failures and can read
		// getExcieption and file_size.
		handler.post(listener);// tell UI thread, we're done
	}
	
	/**
	 * Calls Thread.stop and ignores the UnsupportedOperationException that stop can throw.
	 */
	public void stopMyself(){
		try {
			this.stop();
		} catch (UnsupportedOperationException e) {
			// ignore exception because there are thrown when thread stopped.
		}
	}
		
}
