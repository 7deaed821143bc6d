/*
 * Couples a bitmap decoded from a file with that file, so one release call both recycles the
 * bitmap and deletes the file; finalize calls release as a fallback.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapWithBackingStore {
  private static final String TAG = "Printing.BitmapWithBackingStore";
  private Bitmap _bitmap;
  private File _backingStore;


  /**
   * Returns null without throwing when decoding throws or yields no bitmap; the file is left in
   * place in that case.
   */
  public static BitmapWithBackingStore create(File backingStoreWithData) {
    BitmapWithBackingStore ret = null;
    BitmapFactory.Options option = new BitmapFactory.Options();
    option.inPurgeable = true;

    Bitmap bitmap = null;
    try {
      bitmap = BitmapFactory.decodeFile(backingStoreWithData.getAbsolutePath(), option);
    } catch (Throwable t) {
      return ret;
    }
    if (bitmap != null) {
      ret = new BitmapWithBackingStore(bitmap, backingStoreWithData);
    }

    return ret;
  }

  @Override
  protected void finalize() {
    release();
  }

  private BitmapWithBackingStore(Bitmap bitmap, File backingStore) {
    _bitmap = bitmap;
    _backingStore = backingStore;
  }

  /**
   * Each field is nulled after use, so repeated calls, including the one from finalize, do nothing
   * more.
   */
  public void release() {
    if (_bitmap != null) {
      _bitmap.recycle();
      _bitmap = null;
    }

    if (_backingStore != null) {
      _backingStore.delete();
      _backingStore = null;
    }

  }

  public Bitmap getBitmap() {
    return _bitmap;
  }

  /**
   * Returns 0 once released.
   */
  public int getWidth() {
    return (_bitmap != null)? _bitmap.getWidth(): 0;
  }

  public int getHeight() {
    return (_bitmap != null)? _bitmap.getHeight(): 0;
  }
}
