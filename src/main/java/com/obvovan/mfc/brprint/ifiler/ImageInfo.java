/*
 * Holds one JPEG row from a media query: its collection URI, row id, date-taken millis, path,
 * size, and a thumbnail cache path built from those. The nested comparator orders entries newest
 * first.
 */
package com.obvovan.mfc.brprint.ifiler;

import android.content.ContentUris;
import android.net.Uri;

import com.obvovan.mfc.brprint.BrLibApp;

/**
 * ImageList内の１エントリを示すデータクラス。
 * TODO: 中にthumPathを持っているためクラスの性質が一貫性に乏しい様子。
 *
 */
public class ImageInfo {

	public Uri contentUri;
	public long id;
	/** Unixtimeのミリ秒。 */
	final long timestamp;
	public String  filePath;
	public int fileSize;
	public final String thumbPath;

	// constructor
	public ImageInfo(Uri contentUri, long id, long timestamp, String path, int size, String thumbnailPrefix) {
		this.contentUri = contentUri;
		this.id = id;
		this.timestamp = timestamp;
		this.filePath = path;
		this.fileSize = size;
		// Example: prefix "p", URI hash 26, path hash 255 and size 2048 give
		// CACHE_FOLDER/p_0000001a_000000ff_2048; a null URI or path throws here.
		this.thumbPath = String.format("%s/%s_%08x_%08x_%d",
				BrLibApp.CACHE_FOLDER,
				thumbnailPrefix, 
				this.contentUri.hashCode(),
				this.filePath.hashCode(),
				this.fileSize);

	}


	// [get thumbnail path]
	public final String getThumbPath(){

		return thumbPath;
	}
	
	// [get content uri]
	public Uri getUri(){

		return  ContentUris.withAppendedId(contentUri,	id);
	}
	
	// custom sort (newest first)
	public static class DataComparator implements java.util.Comparator<ImageInfo>{
		public int compare( ImageInfo item1, ImageInfo item2 ){

			// Null entries compare as equal instead of throwing.
			if ( item1 == null || item2 == null )
				return 0;
			if ( item1 == item2 )
				return 0;

			// Returns 0 for equal timestamps, so the ordering stays consistent for sort.
			return  ( item2.timestamp > item1.timestamp )  ? 1: ( item2.timestamp < item1.timestamp ) ? -1 : 0;

		}
	}

}
