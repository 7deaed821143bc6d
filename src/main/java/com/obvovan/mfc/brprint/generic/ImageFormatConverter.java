/*
 * Converts between image files. A BMP is decoded with Android's BitmapFactory, can be turned 180
 * degrees, and is written back as a JPEG at quality 100. The reverse JPEG-to-BMP conversion goes
 * to a native routine from a library loaded when the class is first used. Both public conversions
 * report SUCCESS or FAILURE as ints. Low memory is handled in two ways: by retrying with a smaller
 * pixel format, or by retrying after a garbage-collection pause of M_N_TIME_SLEEP milliseconds,
 * which is multiplied by MN_SLEEP_CNT on the second try.
 */
package com.obvovan.mfc.brprint.generic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.obvovan.mfc.brprint.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFormatConverter
{
    static
    {
        // Runs once at class initialisation; if the native library cannot be found, loading this
        // class fails, so convertJpeg2Bmp is never reachable without it.
        System.loadLibrary( "ImageFormatConverter" );
    }

    /**
     * Status codes returned by both conversions; convertJPEG2BMP compares the native result
     * against SUCCESS, so the native side has to return 1 for success.
     */
    public static int FAILURE = 0x00000000;
    public static int SUCCESS = 0x00000001;

    /**
     * Native conversion taking the input path, output path and target size; its int result is
     * mapped to SUCCESS or FAILURE by convertJPEG2BMP.
     */
    private native int convertJpeg2Bmp( String in, String out, int width, int height );

    /**
     * Multiplier applied to M_N_TIME_SLEEP for the second, longer pause before retrying a rotation
     * that ran out of memory: 10 ms times 5 gives a 50 ms wait.
     */
    public static int MN_SLEEP_CNT = 5 ;
    public static int M_N_TIME_SLEEP = 10 ; //コピー再にエラーだった場合のスリープ回数と時間

    public ImageFormatConverter()
    {

    }

    /**
     * BMPファイルからJPEGファイルを生成
     * @param out 生成されるJPEGファイル名
     * @param in 入力であるBMPファイル名
     * @param Rotate 回転するかどうか
     * @return SUCCESS:成功 / FAILURE:失敗
     */
    public int convertBMP2JPEG( String out, String in, boolean Rotate )
    {
        try {
            BitmapFactory.Options in_options = new BitmapFactory.Options();

            Bitmap bitmap = null;
            Bitmap bitmap_out = null;

            if( Rotate == false ) {
                /*****************************************************
                 * ROTATE:非対応
                 ****************************************************/
                try {
                    // ARGB_8888 is tried first for full quality; at 4 bytes per pixel it is the
                    // largest format, which is why an OutOfMemoryError falls back below.
                    in_options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeFile(in, in_options);

                    bitmap_out = bitmap;

                }
                catch(java.lang.OutOfMemoryError e) {
                    in_options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // RGB_565 uses 2 bytes per pixel, halving the decode size; if this second
                    // decode also runs out of memory the error leaves the method uncaught, and if
                    // decodeFile returns null the method returns FAILURE.
                    bitmap_out = BitmapFactory.decodeFile(in, in_options);
                }
            } else { // 回転要求(RGB_565)
                /*****************************************************
                 * ROTATE:対応
                 ****************************************************/
                // rotate control
                try {

                    // The rotation path decodes straight to RGB_565 because a second, rotated
                    // bitmap must fit beside it; an OutOfMemoryError here leaves bitmap null and
                    // the method returns FAILURE.
                    in_options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeFile(in, in_options);

                }
                catch(java.lang.OutOfMemoryError e) {
                    bitmap = null;
                }

                if( bitmap != null ) {

                    //gc実行のための一時停止
                    System.gc() ;
                    Thread.sleep( M_N_TIME_SLEEP ) ;


                    Matrix mat = new Matrix() ;
                    // A 180-degree turn keeps width and height unchanged, so the rotated copy has
                    // the source's dimensions; passing true to createBitmap enables filtering
                    // while resampling.
                    mat.postRotate( 180 );

                    int height = bitmap.getHeight() ;
                    int width = bitmap.getWidth() ;

                    try
                    {
                        bitmap_out = Bitmap.createBitmap( bitmap, 0, 0, width, height, mat, true);
                    }
                    catch(java.lang.OutOfMemoryError e) {

                        bitmap_out = null;

                        Logger.w("brPrintAndScan", "Low memory: Can't use Bitmap.copy1");

                        // gc実行+スリープ後にもう一度実行
                        System.gc() ;
                        // The retry waits five times as long as the first pause; if this second
                        // attempt also runs out of memory, bitmap_out stays null and FAILURE is
                        // returned.
                        Thread.sleep( M_N_TIME_SLEEP * MN_SLEEP_CNT  ) ;

                        //コピー実行
                        try{
                            bitmap_out = Bitmap.createBitmap( bitmap, 0, 0, width, height, mat ,true);
                        }
                        catch(java.lang.OutOfMemoryError e1){
                            bitmap_out = null;

                            Logger.w("brPrintAndScan", "Low memory: Can't use Bitmap.copy2");
                        }
                    }

                    // createBitmap can hand back the source itself, so the source is recycled only
                    // when a distinct copy was made or when the copy failed and bitmap_out is
                    // null.
                    if( bitmap != bitmap_out )
                    {
                        bitmap.recycle() ;
                    }

                }
            }

            FileOutputStream fileOutputStream = null;
            // Without a bitmap to write no file is created and FAILURE is returned. A
            // FileNotFoundException when creating the file also yields FAILURE.
            if (bitmap_out == null) {
                return FAILURE;
            }
            fileOutputStream = new FileOutputStream( out );

            if (bitmap_out != null) {
                // Quality 100 keeps the JPEG as close to the decoded pixels as the format allows;
                // the bitmap is recycled right after to free its pixel memory before the stream is
                // closed.
                bitmap_out.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                bitmap_out.recycle();
                bitmap_out = null;
            }

            // A failure while flushing or closing is only printed, and the method still returns
            // SUCCESS.
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }

            if( bitmap_out != null )
            {
                bitmap_out.recycle() ;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return FAILURE;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return SUCCESS;
    }

    /**
     * JPEGファイルからBMPファイルを生成
     * @param in 入力であるJPEGファイル名
     * @param out 生成されるBMPファイル名
     * @param Width 生成されるBMPファイルの幅
     * @param Height 生成されるBMPファイルの高さ
     * @return SUCCESS:成功 / FAILURE:失敗
     */
    public int convertJPEG2BMP( String in, String out, int Width, int Height ) {
        // Any native result other than exactly SUCCESS, such as 2 or -1, is reported as FAILURE.
        int ret = convertJpeg2Bmp( in, out, Width, Height );

        if( ret == SUCCESS ) {
            return SUCCESS;
        }

        return FAILURE;
    }
}
