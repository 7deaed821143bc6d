/*
 * Keeps decoded thumbnails in one process-wide map keyed by link, shared by every caller. A stored
 * null reads back the same as a miss.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache
{
	private static HashMap bitmapCache = new HashMap();

	public static Bitmap getBitmap(String link)
	{
		if (link != null && bitmapCache.containsKey(link)) return (Bitmap)bitmapCache.get(link);
		return null;
	}

	public static void putBitmap(String link, Bitmap bitmap)
	{
		bitmapCache.put(link, bitmap);
	}
}
