/*
 * Builds a list of JPEG images from three media collections on a background thread, sorts it
 * newest first, then writes a cached thumbnail for each entry. The caller's list is filled in
 * place, so the thread and whoever gets the callbacks share it. Callbacks reach the listener
 * through a Handler in this order: list changed once, then one call per thumbnail written, then
 * done. Interrupting the thread stops either phase and reports done with interrupted set.
 */
package com.obvovan.mfc.brprint.ifiler;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.obvovan.mfc.brprint.BrLibApp;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.ExifProperty;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

/**
 * サムネイルを作成するスレッド。
 *
 */
public class ThumbnailThread extends Thread {

	private final String TAG = ThumbnailThread.class.getSimpleName();
	private final List mImageList;
	private final int mThumbPix;
	private final LocalEventListener mEvent;
	private final ContentResolver mContentResolver = BrLibApp.getInstance().getContext().getContentResolver();
	/**
	 * Created during construction, so it binds to the Looper of the constructing thread, which
	 * must have one; every listener call runs there.
	 */
	private final Handler mHandler = new Handler();
	private final String mCachePrefix;

	public ThumbnailThread(List imageList, int thumbPix, LocalEventListener event, String cachePrefix) {

		mImageList = imageList;
		mThumbPix = thumbPix;
		mEvent = event;
		mCachePrefix = cachePrefix;

	}


	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.myTid(), android.os.Process.THREAD_PRIORITY_BACKGROUND);

		try {
			// The list must be complete and sorted before the change notice, since thumbnail
			// callbacks report indices into it.
			addUriList();

			dispatchOnListDataSetChanged();

			createThumbnails();
			
			// Also reached when createThumbnails stops on ArrayIndexOutOfBoundsException, so
			// done(false) does not mean every entry was tried.
			dispatchOnThreadDone(false);
			
		} catch (InterruptedException e) {
			
			dispatchOnThreadDone(true);
		}
		
	}

	/**
	 * [add already registed uri list ]
	 */
	private void addUriList() throws InterruptedException {

		// clear first
		mImageList.clear();

		// ストレージ
		addUriListDo(mImageList, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// 内部ストレージ
		addUriListDo(mImageList, MediaStore.Images.Media.getContentUri("phoneStorage"));

		addUriListDo(mImageList, MediaStore.Images.Media.getContentUri("internaldata"));
		
		// sort 
		try {
			// Rows from three collections are merged, so the final order comes from date taken,
			// not from each query's date_modified order.
			Collections.sort(mImageList, new ImageInfo.DataComparator());
		} catch(IllegalArgumentException e){
			Logger.w(TAG,  "ImageAdapter#init() Collections.sort err", e);
		}
	}

	/**
	 * 指定されたContentUriのJPEG画像をリストへ追加する。
	 */
	private void addUriListDo(List list, Uri contentUri) throws InterruptedException {

		final String FILTER = "mime_type = 'image/jpeg'";
		final String SORT_ORDER = "date_modified ASC";

		Cursor cursor = null;

		// DB操作
		try {
			// A disk error or a rejected URI skips only this collection; the scan goes on.
			cursor = mContentResolver.query( contentUri, null, FILTER, null, SORT_ORDER );
		}
		catch ( SQLiteDiskIOException e ){

			Logger.w(TAG,  "addUriListDo() excepted skip", e);
			return;
		}
		catch ( IllegalArgumentException e ){

			Logger.w(TAG,  "addUriListDo() excepted skip", e);
			return;
		}

		if ( cursor == null ) {
			return;
		}

		try {
			// get first cursor 
			if ( ! cursor.moveToFirst() )
				return;

			// moveToFirst has already returned on an empty result, and finally still closes the
			// cursor; count drives the loop.
			int count = cursor.getCount();
			final int timestampColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
			final int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			final int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

			for( int i = 0;  i < count;  ++i ){

				// キャンセルの確認
				if (isInterrupted()) {
					// Checked on every row so that a long scan can be cancelled; the exception
					// passes up to run.
					throw new InterruptedException();
				}

				long id = cursor.getLong(
						cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				long timestamp	 = cursor.getLong(timestampColumn);
				String path	 = cursor.getString(dataColumn);
				int fileSize = cursor.getInt(sizeColumn);
				
				// ファイルの存在を確認
				if ( path != null && new File( path ).exists() ){
					// Rows with no path, or whose file no longer exists, are left out.
					list.add( new ImageInfo( contentUri, id, timestamp, path, fileSize , mCachePrefix) );
				}

				// next data
				cursor.moveToNext();
			}

		}
		catch ( SQLiteDiskIOException e ){

			Logger.w(TAG,  "addUriListDo() excepted skip", e);
		}
		finally {
			if ( cursor != null )
				cursor.close();
		}
	}



	/**
	 * サムネイルの作成( thread loop )
	 * @throws InterruptedException
	 */
	private void createThumbnails() throws InterruptedException {

		try {
			for ( int i = 0;  i < mImageList.size();  ++i )  {

				// キャンセルの確認
				if (isInterrupted()){
					throw new InterruptedException();
				}

				createThumbnailDo(i);
			}
		}
		catch( ArrayIndexOutOfBoundsException e ){

			// ArrayIndexOutOfBoundsExceptionエラーのチェック
			Logger.w(TAG,  "createThumbnails break", e);
		}
	}
	
	
	private void createThumbnailDo(final int i ) {

		final ImageInfo item  = (ImageInfo)mImageList.get( i );

		// 既存あるの確認
		File file;
		file = new File( item.getThumbPath() );
		// An existing cached file is kept, and no callback is sent for it.
		if ( file.exists() )
		{
			return;
		}

		// try exif thumnail 
		try{

			ExifProperty exif = new ExifProperty(new File(item.filePath));
			// The EXIF thumbnail is tried first; an IOException falls through to decoding the full
			// image.
			exif.getThumbnail(file); // @throws IOException 

		}catch(IOException e){
			// break
		}

		// exif exist
		if ( file.exists() )
		{
			dispatchOnThumbnailDataChanged(i);
			return;
		}

		// alternative retrieve thumbnails
		Uri content_uri = Uri.parse(
				item.contentUri.buildUpon().appendPath(String.valueOf( item.id )).toString()
				.replaceFirst("thumbnails", "media")
				);

		// The row URI has its first "thumbnails" swapped for "media", then is decoded with
		// mThumbPix as the minimum side and no pixel cap.
		Bitmap bm = ThumbnailUtil.makeBitmap( mThumbPix, ThumbnailUtil.UNCONSTRAINED, content_uri );
		if ( bm != null ){
			ThumbnailUtil.storeThumbnail( file, bm );
			// cannot reuse.
			bm.recycle();
		}
		// A callback fires only if a file now exists; when both routes fail, nothing is reported
		// for this index.
		if ( file.exists() )
		{
			dispatchOnThumbnailDataChanged(i);
			return;
		}

		
	}

	private void dispatchOnListDataSetChanged() {

		mHandler.post(new Runnable() {
			public void run() {

				mEvent.onListDataSetChanged();
			}
		});
	}

	private void dispatchOnThumbnailDataChanged(final int loc) {

		mHandler.post(new Runnable() {
			public void run() {

				mEvent.onThumbnailDataChanged(loc);
			}
		});
	}

	private void dispatchOnThreadDone(final boolean interrupted) {

		mHandler.post(new Runnable() {
			public void run() {

				mEvent.onThreadDone(interrupted);
			}
		});
	}


	/**
	 * loc is an index into the sorted shared list.
	 */
	public interface LocalEventListener extends EventListener {

		void onListDataSetChanged();
		void onThumbnailDataChanged(int loc);
		void onThreadDone(boolean interrupted);

	}

}
