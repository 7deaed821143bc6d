/*
 * Worker thread that saves scanned images to the external scan folder, either as numbered JPEG
 * files or as one PDF, and then posts the listener on the handler. The preview value list is read
 * by the same index as the source array, so entry i must describe source file i. In JPEG mode each
 * source file whose name contains ".jpq" gets its own output file, which is either copied
 * unchanged, cropped and rotated, or decoded and re-encoded. In PDF mode every source becomes a
 * page of one PDF built through BrImgPDFCreate. Callers read getUriList and getException from the
 * posted listener.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.SortJpgFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 画像ファイルをストレージに保存するスレッド
 */
public class ThreadShareScanData extends Thread implements BrEnvironment {

	/**
	 * JPEG quality passed to Bitmap.compress, where 100 is the highest quality.
	 */
	private final static int mnJPEG_COMPRESS_RATE = 100;
	public static final int INT_1024 = 1024;
	/**
	 * Together with INT_1024 this sizes the copy buffer at 12 * 1024 = 12288 bytes.
	 */
	public static final int INT_12 = 12;
	private final Handler handler;
	private final Runnable listener;
	private final File[] mfSrcfiles;
	/**
	 * Set only in the PDF branch when opening, writing a page or closing fails; it stays null in
	 * JPEG mode and on success.
	 */
	private Exception exception = null;
	/**
	 * Holds one Uri per saved ".jpq" source in JPEG mode, or the single PDF in PDF mode.
	 */
	private ArrayList uriList;
	/**
	 * Compared only with BrJpeg, so any other value takes the PDF path.
	 */
	int nJpegOrPDF = 0;
	/**
	 * Resolution handed to BrImgPdfFileWrite for each page; the JPEG branch does not use it.
	 */
	int nRes = 300;
	/**
	 * In JPEG mode, true decodes and re-encodes each image instead of copying or cropping it.
	 */
	boolean bBW = false;
	BrImgPDFCreate mcBrImgPDFCreate = new BrImgPDFCreate();
	SortJpgFile mcSortJpgFile = new SortJpgFile();
	public static final int BrJpeg = 0;
	public static final int BrPDF = 1;
	List mlpreviewImageValue = new ArrayList();
	ScanImageCropAndRotate mcScanImageCropAndRotate = new ScanImageCropAndRotate();

	public ThreadShareScanData(final Handler handler, final Runnable listener,
			final File[] srcfiles, int Type, int dpi, boolean bBW, List previewImageValue) {
		this.handler = handler;
		this.listener = listener;
		this.mfSrcfiles = srcfiles;
		this.nJpegOrPDF = Type;
		this.nRes = dpi;
		this.bBW = bBW;
		this.mlpreviewImageValue = previewImageValue;
	}
	
	/**
	 * Builds a timestamp prefix from the locale's short date and medium time pattern.
	 * Single-letter fields are widened, yy becomes yyyy, 12-hour fields become HH and the AM/PM
	 * letter is dropped. Separators are then stripped. For example, the pattern "M/d/yy h:mm:ss a"
	 * becomes "MM/dd/yyyy HH:mm:ss ", which formats to 14 bare digits.
	 */
	String GetPrefix(){
		Date mCDate = new Date();
    	String strPrefix = new String();
    	String strTmp = new String();
    	SimpleDateFormat mcSimpleDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
    			SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM);
    	strTmp = mcSimpleDateFormat.toPattern();//年月日時間フォーマットを取得する
    	if( false == strTmp.contains("MM")) strTmp = strTmp.replace("M", "MM");
    	if( false == strTmp.contains("dd")) strTmp = strTmp.replace("d", "dd");
    	if( false == strTmp.contains("yyyy")) strTmp = strTmp.replace("yy", "yyyy");
    	if( false == strTmp.contains("hh")) strTmp = strTmp.replace("h", "HH");
    	if( true == strTmp.contains("hh")) strTmp = strTmp.replace("hh", "HH");
    	if( false == strTmp.contains("HH")) strTmp = strTmp.replace("H", "HH");
    	if( false == strTmp.contains("kk")) strTmp = strTmp.replace("k", "kk");
    	if( false == strTmp.contains("KK")) strTmp = strTmp.replace("K", "KK");
    	strTmp = strTmp.replace("a", "");
    	mcSimpleDateFormat.applyPattern(strTmp);
    	strPrefix = mcSimpleDateFormat.format(mCDate);
    	strPrefix = strPrefix.replace("/", "");
    	strPrefix = strPrefix.replace("-", "");
    	strPrefix = strPrefix.replace(":", "");
    	strPrefix = strPrefix.replace(" ", "");
    	Logger.d("brPrintAndScan", strPrefix);
		return strPrefix;
	}
	/**
	 * Read after the listener runs; only the PDF branch sets it.
	 */
	public Exception getException() {
		return exception;
	}

	public ArrayList getUriList() {
		return uriList;
	}

	@Override
	public void run() {
		// Counts only saved ".jpq" files, so the output numbers run 001, 002 and so on with no
		// gaps, even when other sources are skipped.
		int nFileNumber = 1;
		int nLoop;
		if(nJpegOrPDF == BrJpeg){
			FileInputStream mcFileInputStream = null;
			FileOutputStream mcFileOutputStream = null;
			String strTmp = new String();
			byte[] mbBuffer = new byte[INT_12*INT_1024];
			String strDstFile="" ;
	
			this.uriList = new ArrayList();
			
			// Computed once, so every JPEG from this run shares one prefix.
			String strPrefix = GetPrefix();
	
			File mfDstFile = BrFolder.mExternalScanFolder;
			if ( ! mfDstFile.exists()){
				mfDstFile.mkdirs();
			}
	
			if(mfSrcfiles != null){
				for(nLoop=0; nLoop < mfSrcfiles.length ; nLoop++){
					// Skipped files still use up their index, because the preview list is read at
					// nLoop and not at the output number.
					if(mfSrcfiles[nLoop].getName().contains(".jpq")){	// JPQファイルのみ保存する
						// For example, the third saved file with prefix P is named
						// "/ScanP_003.jpg".
						strTmp = "/Scan" + strPrefix + "_" + String.format("%03d", nFileNumber) + ".jpg";
						nFileNumber++;
						if(bBW == false){
							Rect rcTesutrect = ((PreviewImageValue)mlpreviewImageValue.get(nLoop)).GetBaseImageRect();//プレビューはBaseRectに従っている
							Rect rcTesutrect5 = ((PreviewImageValue)mlpreviewImageValue.get(nLoop)).TranslateAndReturnFromPreviewImageRectToRealImageRect();
							int nPara = ((PreviewImageValue)mlpreviewImageValue.get(nLoop)).GetRotate();
							File mfDst;
							// When the real-image rectangle has the same size as the base
							// rectangle and the rotation is 0, the source bytes are copied
							// unchanged; otherwise the image is cropped.
							if((rcTesutrect.height() == rcTesutrect5.height())&&(rcTesutrect.width() ==  rcTesutrect5.width()) && nPara == 0){
								// ファイルを読み込む
								try {
									mcFileInputStream = new FileInputStream(mfSrcfiles[nLoop].getPath());
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
	
								// ファイルを書き込む
								mfDst = new File(mfDstFile, strTmp); 
								// An existing destination is deleted and recreated empty, so the
								// new content replaces it.
								if (mfDst.exists()) {
									mfDst.delete();
									try {
										mfDst.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
	
								// This checks that the scan folder is writable, not the file
								// itself.
								if(mfDstFile.canWrite()) {
									strDstFile = mfDst.getPath() ;
									try {
										mcFileOutputStream = new FileOutputStream(strDstFile);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
	
									if((mcFileInputStream != null) && (mcFileOutputStream != null)) {
										int nReadBytes ;
	
										try {
											// read returns -1 at end of stream, so the loop stops
											// on any value that is not positive.
											while((nReadBytes=mcFileInputStream.read(mbBuffer,0,mbBuffer.length)) > 0){
												mcFileOutputStream.write(mbBuffer, 0, nReadBytes);
											}
										} catch (IOException e) {
											e.printStackTrace();
										}
	
										try {
											mcFileInputStream.close();
											mcFileOutputStream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}else{
								if(nLoop < mlpreviewImageValue.size()){
									mfDst = new File(mfDstFile, strTmp);
									if (mfDst.exists()) {
										mfDst.delete();
										try {
											mfDst.createNewFile();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									strDstFile = mfDst.getPath();

									// CropImage writes the cropped and rotated image, as described
									// by the preview value, to strDstFile.
									mcScanImageCropAndRotate.CropImage(mfSrcfiles[nLoop],
											((PreviewImageValue)mlpreviewImageValue.get(nLoop)), strDstFile);
								}else{
									mfDst = null;
								}
							}
							this.uriList.add(Uri.fromFile(mfDst));
						}else{
							// Black-and-white path: the source is decoded as RGB_565, which uses 2
							// bytes per pixel, and written back as JPEG at quality 100.
							BitmapFactory.Options options = new BitmapFactory.Options(); // BitmapFactoryオプション
							Bitmap bmp = null;
							options.inJustDecodeBounds = false;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inDither = false;
							try {
								bmp = BitmapFactory.decodeFile(mfSrcfiles[nLoop].getPath().toString(), options);
							} catch (OutOfMemoryError e) {
								System.gc() ;
								// The retry decodes at half width and half height, a quarter of
								// the pixels; if that also runs out of memory, the error is
								// rethrown and the listener is never posted.
								options.inSampleSize = 2 ;
								try{
									bmp = BitmapFactory.decodeFile(mfSrcfiles[nLoop].getPath().toString(), options);
								}catch (OutOfMemoryError e2) {
									Logger.w("brPrintAndScan", "Low memory: Can't use Bitmap.copy3");
									throw e2;
								}
							}
							File mfDst = new File(mfDstFile, strTmp); 
							if (mfDst.exists()){
								mfDst.delete();
								try {
									mfDst.createNewFile();
								} catch ( IOException e ) {
									e.printStackTrace();
								}
							}
							strDstFile = mfDst.getPath() ;
							try {
								mcFileOutputStream = new FileOutputStream(strDstFile);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							if(mcFileOutputStream != null) {
								// A file that cannot be decoded gives null here, and then nothing
								// is compressed.
								if(bmp != null) {
									bmp.compress(Bitmap.CompressFormat.JPEG, mnJPEG_COMPRESS_RATE, mcFileOutputStream);
								}
								
								try {
									mcFileOutputStream.flush();
									mcFileOutputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if(bmp != null) {
									// Recycling frees the pixel memory before the next image is
									// decoded.
									bmp.recycle();
								}
								bmp = null;
								// Clearing the stream makes the null check at the next file
								// reflect only that file's open attempt.
								mcFileOutputStream = null;
							}
							this.uriList.add(Uri.fromFile(mfDst));
						}
					}
				}
			}
		}else{
			// PDF branch: every source file becomes one page of a single PDF in the scan folder,
			// and cropped pages pass through one temporary file.
			File mfJpegDstFile = BrFolder.mExternalScanFolder;
			File mfPrivateTMPPDFFile = BrFolder.mExternalScanPDFSaveTMPFolder;
			File mfJpegTmpFile;
			String srcfile =  new String();
			String pdffile = new String();
			String strFilePath = new String();
			
			// 保存フォルダがあるかどうかを判定、なければフォルダを作成する
			if ( ! BrFolder.mExternalScanFolder.exists()){
				BrFolder.mExternalScanFolder.mkdirs();
			}
			
			if( !BrFolder.mExternalScanPDFSaveTMPFolder.exists() ) {
				BrFolder.mExternalScanPDFSaveTMPFolder.mkdirs();
			}

			
			// Clears the temporary folder so that files from earlier runs do not remain.
			File tmp[] = BrFolder.mExternalScanPDFSaveTMPFolder.listFiles();	// 一時フォルダ内のファイルを削除しておく
			if(tmp != null){
				for(int i =0;i<tmp.length;i++){
					tmp[i].delete();
				}
			}

			pdffile = "/Scan" + GetPrefix() + ".pdf";
			// strFilePath is still empty here, so srcfile is just "/Scan<prefix>.jpq" and resolves
			// inside the temporary folder.
			srcfile = strFilePath + "/Scan" + GetPrefix() + ".jpq";
			if((pdffile != null) && (srcfile!= null)){
				File mfDstFile = new File(mfJpegDstFile, pdffile);
				strFilePath = mfDstFile.getPath();
				mfJpegTmpFile = new File(mfPrivateTMPPDFFile, srcfile);
				pdffile = new String();
					
				if(mfSrcfiles != null){
					// Pages are written only after a successful open, and close runs once after
					// the last page.
					if(mcBrImgPDFCreate.BrImgPdfOpen(strFilePath)){// PDF作成スタート
						for(nLoop=0; nLoop < mfSrcfiles.length ; nLoop++){
							// The temporary file is recreated empty for every page.
							if ( ! mfJpegTmpFile.exists() ) {
								try {
									mfJpegTmpFile.createNewFile();
								} catch ( IOException e ) {
									exception = new Exception("PDFSVFLED");
								}
							// 既存のファイルは一旦消す
							} else {
								mfJpegTmpFile.delete();
								try {
									mfJpegTmpFile.createNewFile();
								} catch ( IOException e ) {
									exception = new Exception("PDFSVFLED");
								}
							}
							
							Rect rcTesutrect = ((PreviewImageValue)mlpreviewImageValue.get(nLoop)).GetBaseImageRect();//プレビューはBaseRectに従っている
							Rect rcTesutrect2 = ((PreviewImageValue)mlpreviewImageValue.get(nLoop)).TranslateAndReturnFromPreviewImageRectToRealImageRect();
							int nPara = ((PreviewImageValue)mlpreviewImageValue.get(nLoop)).GetRotate();
							String strJpegfile = new String();
							// Unlike the JPEG branch, this uses <=, so the original file is used
							// whenever the real rectangle is at least as large in both dimensions
							// and the rotation is 0.
							if((rcTesutrect.height() <= rcTesutrect2.height())
									&&(rcTesutrect.width() <=  rcTesutrect2.width()) && nPara == 0){
								strJpegfile = mfSrcfiles[nLoop].getPath();
							}else{
								mcScanImageCropAndRotate.CropImage(mfSrcfiles[nLoop],
										((PreviewImageValue)mlpreviewImageValue.get(nLoop)), mfJpegTmpFile.getPath());
								strJpegfile = mfJpegTmpFile.getPath();
							}
							// A failed page records the exception, but the loop still writes the
							// later pages.
							if (!mcBrImgPDFCreate.BrImgPdfFileWrite( strJpegfile, nRes)) {
								exception = new Exception("PDFSVFLED");
							}
						}
						if( !mcBrImgPDFCreate.BrImgPdfClose() ) {
							exception = new Exception("PDFSVFLED");
						}
					}else{
						exception = new Exception("PDFSVFLED");
					}
				}
				
				// 全ての処理が完了したら一旦削除する
				if ( mfJpegTmpFile.exists() ){
					mfJpegTmpFile.delete();
				}
	
				// The PDF Uri is returned even when an exception was recorded.
				this.uriList = new ArrayList();
				this.uriList.add(Uri.fromFile(mfDstFile));
			}
		}
		// Posted only after uriList is set, so the listener sees the final list and exception.
		handler.post(listener);
	}

	/**
	 * Stops the thread with Thread.stop and ignores UnsupportedOperationException on runtimes that
	 * do not support it.
	 */
	public void stopMyself() {
		try {
			stop();
		} catch (UnsupportedOperationException e) {
			// 停止できない環境では無視する
		}
	}
}
