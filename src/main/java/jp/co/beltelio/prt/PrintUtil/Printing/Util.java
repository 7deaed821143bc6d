/*
 * Provides static helpers for a printing app. Wrappers around I/O, reflection, sockets and native
 * image routines log failures and return null, false or -2 instead of throwing, and dialog,
 * permission, preference and file-type helpers sit beside them. The native routines come from the
 * Util-jni library, loaded once when the class initializes; each native-backed wrapper checks
 * libraryLoaded and then either skips the work or runs a Java loop instead. The reflection helpers
 * pass through classOf, typesOf, findMethod and the invoke methods, and treat a Class receiver as
 * a static target. The alert-dialog helpers share the positiveListener and negativeListener static
 * fields and the fragment tag "alert_dialog", so each show call replaces the stored listeners and
 * the Wi-Fi dialogs are skipped while a fragment with that tag exists.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import jp.co.beltelio.prt.PrintUtil.MainActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;
import jp.co.beltelio.prt.PrintUtil.WifiCallback;

import moral.CWSDPlugin;

public class Util {
    private static final String TAG = "PrintUtil.Util";
    /**
     * Set only when the static block's load succeeds, and read by every native-backed wrapper,
     * because calling a native method whose library never loaded throws UnsatisfiedLinkError.
     */
    private static boolean libraryLoaded = false;

    static {
        // Catching Throwable keeps an UnsatisfiedLinkError from failing class initialization, so
        // the Java helpers and Java fallbacks stay usable without the library.
        try {
            System.loadLibrary("Util-jni");
            libraryLoaded = true;
        } catch (Throwable e) {
            Log.e(TAG, "System.loadLibrary(\"Util-jni\") failed. " + e);
        }
        Log.i(TAG, "libUtil-jni.so loaded.");
    }

    /**
     * Calls a method by name through invokeMethodValue and unboxes the result. A failed lookup, an
     * exception inside the call or a null result all give defaultValue, while a result that is not
     * a Float makes the cast throw ClassCastException.
     */
    public static float invokeForFloat(Object receiver, String methodName, float defaultValue, Object... args) {
        Float value = (Float)Util.invokeMethodValue(receiver, methodName, args);
        return value != null ? value : defaultValue;
    }

    /**
     * Rounds dpToPixelsFloat to the nearest pixel; for example, 3 dp at density 1.5 gives 4.5,
     * which Math.round turns into 5.
     */
    public static int dpToPixels(Context context, double dp) {
        return (int)Math.round(dpToPixelsFloat(context, dp));
    }

    /**
     * Returns the byte count, or -1 at end of stream as InputStream.read does, and -2 when the
     * read throws, so callers can tell a failure from a normal end.
     */
    public static int readBuffer(InputStream stream, byte[] buffer) {
        try {
            return stream.read(buffer);
        } catch (Throwable e) {
            Log.e(TAG, "InputStream#read(buffer) failed. " + e);
            return -2;
        }
    }

    /**
     * Uses the same -1/-2 convention as readBuffer for the given slice; copyStreamWithProgress
     * compares this count with the requested length to detect short reads.
     */
    public static int readBufferRange(InputStream stream, byte[] buffer, int offset, int length) {
        try {
            return stream.read(buffer, offset, length);
        } catch (Throwable e) {
            Log.e(TAG, "InputStream#read(buffer) failed. " + e);
            return -2;
        }
    }

    /**
     * Integer counterpart of invokeForFloat, with the same default rule and the same
     * ClassCastException for a result of another type.
     */
    public static int invokeForInt(Object receiver, String methodName, int defaultValue, Object... args) {
        Integer value = (Integer)Util.invokeMethodValue(receiver, methodName, args);
        return value != null ? value : defaultValue;
    }

    /**
     * Without the native library nothing is encoded and 0 is returned; otherwise the native result
     * is passed back unchanged.
     */
    public static int jbigEncode(ByteBuffer inBuffer, ByteBuffer outBuffer, int inWidth, int inHeight, Progress progress) {
        if (!libraryLoaded) {
            Log.e(TAG, "JBIGEncode: Can't encode. no native code.");
            return 0;
        }
        return nativeJBIGEncode(inBuffer, outBuffer, inWidth, inHeight, progress);
    }

    /**
     * Returns -2 on any failure, which keeps -1 free to mean end of file as FileChannel.read
     * reports it.
     */
    public static int readChannel(FileChannel channel, ByteBuffer dst) {
        try {
            return channel.read(dst);
        } catch (Throwable e) {
            Log.e(TAG, "FileChannel#read(ByteBuffer) failed. " + e);
            return -2;
        }
    }

    /**
     * Shared by every dialog this class opens. Each show call overwrites both fields, so the
     * listeners of an earlier dialog are no longer held here.
     */
    static DialogInterface.OnClickListener positiveListener = null;
    /**
     * Stays null when the caller passes no negative listener.
     */
    static DialogInterface.OnClickListener negativeListener = null;

    /**
     * Reports negMessage to the print helper as a message id and stores the listeners in the
     * static fields, turning a null posListener into a DismissOnClickListener. It then puts the
     * texts and the cancelable flag into the fragment arguments and shows the fragment under the
     * tag "alert_dialog". context must be an Activity, and button labels are added only when they
     * are non-null.
     */
    public static DialogFragment showAlertDialogWithButtons(Context context, String title, String message, String negMessage, String posMessage, String negButton, boolean cancelable, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        ((PrintUtilApp) ((Activity) context).getApplication()).getPrintHelper().sendMessageId(negMessage);
        DialogFragment newFragment = new AlertDialogFragment();

        if (posListener != null)
            positiveListener = posListener;
        else
            positiveListener = new DismissOnClickListener();
        negativeListener = negListener;

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        if (posMessage != null)
            args.putString("pos_btn_msg", posMessage);
        if (negButton != null)
            args.putString("neg_btn_msg", negButton);
        args.putBoolean("cancelable", cancelable);
        newFragment.setArguments(args);
        FragmentManager fm = ((Activity) context).getFragmentManager();
        // Skips show once the activity's fragment manager is destroyed; the fragment is still
        // returned but never appears.
        if (!fm.isDestroyed()) {
            newFragment.show(fm, "alert_dialog");
        }
        return newFragment;
    }

    /**
     * Same as showAlertDialogWithButtons, but with no button labels placed in the arguments.
     */
    public static DialogFragment showAlertDialog(Context context, String title, String message, String negMessage, boolean cancelable, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        return showAlertDialogWithButtons(context, title, message, negMessage, null, null, cancelable, posListener, negListener);
    }

    /**
     * Builds an auto-cancelling notification. A tap opens resultIntent through a PendingIntent
     * with request code 0 and no flags, and without an intent the notification has no tap action.
     */
    public static Notification buildNotification(int iconId, CharSequence ticker, CharSequence title, CharSequence text, Intent resultIntent, Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setSmallIcon(iconId)
                .setAutoCancel(true);
        if (resultIntent != null)
            builder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, 0));

        return builder.build();
    }

    /**
     * Copies the content behind uri into the printDirName folder of the external cache, under the
     * name path, and replaces any file already there. A FileNotFoundException from opening the uri
     * propagates to the caller, any failure during the copy returns null, and both streams are
     * closed in every case.
     */
    public static File copyUriToCache(Context context, Uri uri, String path) throws FileNotFoundException {
        File cacheFile = new File(context.getExternalCacheDir(), MainActivity.printDirName);
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }
        ContentResolver cr = context.getContentResolver();
        InputStream inStream = cr.openInputStream(uri);
        File tmpFile = new File(context.getExternalCacheDir() + "/" + MainActivity.printDirName, path);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        Log.d(TAG, "save tmp file:" + tmpFile.getAbsolutePath());

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[1024];
            int size;
            // Copies in 1 KB chunks and writes only the size bytes actually read, because the last
            // chunk is usually partial; read returns -1 only at end of stream.
            while ((size = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, size);
            }

            Log.d(TAG, "copy end");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            Log.d(TAG, "copy complete");
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {}
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {}
            }
        }

        return tmpFile;
    }

    /**
     * Returns null instead of throwing on any failure, so callers must check the result.
     */
    public static File createTempFile(String prefix, String suffix, File directory) {
        try {
            return File.createTempFile(prefix, suffix, directory);
        } catch (Throwable e) {
            Log.e(TAG, "File.createTempFile() failed. " + e);
            return null;
        }
    }

    /**
     * Returns null when the file cannot be opened.
     */
    public static FileInputStream openFileInput(File file) {
        try {
            return new FileInputStream(file);
        } catch (Throwable e) {
            Log.e(TAG, "new FileInputStream(file) failed. " + e);
            return null;
        }
    }

    /**
     * Returns null when the resolver cannot open the uri, and logs the uri.
     */
    public static InputStream openUriStream(ContentResolver contentResolver, Uri uri) {
        try {
            return contentResolver.openInputStream(uri);
        } catch (Throwable e) {
            Log.e(TAG, "contentResolver.openInputStream(" + uri + ") failed. " + e);
            return null;
        }
    }

    /**
     * Passes mode through unchanged, for example "r" or "rw"; an invalid mode or a file that
     * cannot be opened gives null.
     */
    public static RandomAccessFile openRandomAccess(File file, String mode) {
        try {
            return new RandomAccessFile(file, mode);
        } catch (Throwable e) {
            Log.e(TAG, "new RandomAccessFile(file, " + mode + ") failed. " + e);
            return null;
        }
    }

    /**
     * Treats a Class argument as static access to that class and any other object as its runtime
     * class. getFieldValueOf, invokeMethodOn and invokeMethodValue then pass a null receiver in
     * the static case. A null receiver throws NullPointerException.
     */
    public static Class classOf(Object receiver) {
        return (receiver instanceof Class) ? (Class)receiver : receiver.getClass();
    }

    /**
     * Returns null on any load failure, including a missing class and an error in a static
     * initializer.
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Reads a public field, declared or inherited, by name; receiver is ignored for static fields.
     * A missing field, a wrong receiver and an access error all give null, which cannot be told
     * apart from a field that holds null.
     */
    public static Object getFieldValue(Class clazz, Object receiver, String name) {
        Field field = getPublicField(clazz, name);
        if (field == null) return null;

        try {
            return field.get(receiver);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Passes null as the receiver when receiver is a Class, so getFieldValueOf(SomeClass.class,
     * "X") reads the static field X.
     */
    public static Object getFieldValueOf(Object receiver, String name) {
        Class clazz = classOf(receiver);
        return getFieldValue(clazz, (clazz != receiver) ? receiver : null, name);
    }

    /**
     * Returns null when the class cannot be loaded or the field cannot be read.
     */
    public static Object getStaticFieldValue(String className, String fieldName) {
        Class clazz = loadClass(className);
        return clazz != null ? getFieldValueOf(clazz, fieldName) : null;
    }

    /**
     * An explicit null array asks for the no-argument constructor. Otherwise the constructor is
     * matched through typesOf, so an Integer argument matches an int parameter but not an Integer
     * one. Every failure yields null.
     */
    public static Object newInstanceOf(String className, Object... args) {
        Class clazz = loadClass(className);
        if (clazz == null) return null;

        if (args == null) {
            try {
                return clazz.newInstance();
            } catch (Throwable e) {
                return null;
            }
        }

        try {
            return clazz.getConstructor(typesOf(args)).newInstance(args);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * For example, (1.5f, 2f) gives "(1.5,2.0)".
     */
    public static String formatPoint(float x, float y) {
        return "(" + x + "," + y + ")";
    }

    /**
     * Reads a raw resource as text, line by line, with the platform default charset, and ends
     * every line, the last one included, with "\n". On a read error the lines read so far are
     * returned, and the reader is closed either way.
     */
    public static String readRawResource(int id, Context context) {
        BufferedReader reader = null;
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        try {
            InputStream inputStream = res.openRawResource(id);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "getMessage failed. " + e);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Log.e(TAG, "getMessage failed. " + e);
            }
        }
        return sb.toString();
    }

    /**
     * Rotates the image by degree, saves it as JPEG at quality 100 in fileDir, and returns the
     * saved path. The name is the last path segment with each "." replaced by "-degree.", so
     * /pics/photo.jpg at 90 becomes photo-90.jpg. A second call with the same image and angle
     * therefore returns the existing path without decoding. Returns null if the output file cannot
     * be opened.
     */
    public static String rotateAndSaveImage(int degree, String imagePath, String fileDir) {
        String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1).replace(".", "-" + String.valueOf(degree) + ".");
        File saveFile = new File(fileDir + "/" + fileName);
        if (saveFile.exists()) {
            return saveFile.getAbsolutePath();
        } else {
            String returnPath = null;
            Bitmap sourceBitMap = BitmapFactory.decodeFile(imagePath);
            Matrix m = new Matrix();
            // With filtering on, the image is resampled smoothly, and the new bitmap takes the
            // rotated bounds; for example, 400x300 at 90 degrees gives 300x400.
            m.postRotate(degree);
            Bitmap rotatedImage = Bitmap.createBitmap(sourceBitMap, 0, 0, sourceBitMap.getWidth(), sourceBitMap.getHeight(), m, true);


            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(saveFile);
                rotatedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                returnPath = saveFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Frees both bitmaps right after saving, because full-size decodes hold large pixel
            // buffers.
            rotatedImage.recycle();
            sourceBitMap.recycle();

            return returnPath;
        }
    }

    /**
     * Returns the scan function id constant from CWSDPlugin; context is not read.
     */
    public static String getScanFunctionId(Context context) {
        return  CWSDPlugin.SCAN_FUNCTION_ID;
    }

    /**
     * Copies the content behind uri into a new temp file in the external cache and returns its
     * path, or null when the uri cannot be opened. The temp name is "Convert_Cache", then a
     * generated part, then the last segment of the uri path as the suffix, so an original name
     * such as scan.pdf keeps its extension.
     */
    public static String convertToTempFile(Context context, Uri uri) {
        String filePath = null;

        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            String fileName[] = uri.getPath().split("/");
            File tmpFile = createTempFile("Convert_Cache", fileName[fileName.length-1], context.getExternalCacheDir());
            out = Util.openFileOutput(tmpFile);
            Util.copyStream(out, in, 1024, null);
            filePath = tmpFile.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePath;
    }

    /**
     * getColumnIndex returns -1 for an unknown column; this turns that case into null instead of
     * letting getString fail.
     */
    public static String getColumnString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index < 0) return null;

        return cursor.getString(index);
    }

    /**
     * Hashes buf with SHA-256 and returns 64 uppercase hex digits. Each byte is formatted as two
     * unsigned digits, so byte -1 gives "FF". If SHA-256 is unavailable the result is the empty
     * string.
     */
    public static String sha256Hex(byte[] buf){
        String encodeHex = "";
        try{
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(buf);
            byte[] digest = messageDigest.digest();
            int digestLength = messageDigest.getDigestLength();
            for(int i = 0; i < digestLength; i++){
                encodeHex += String.format("%02X", digest[i]);
            }
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return encodeHex;
    }

    /**
     * getField finds public fields only, inherited ones included; any failure gives null.
     */
    public static Field getPublicField(Class clazz, String name) {
        try {
            return clazz.getField(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Finds public methods only, inherited ones included. parameterTypes must match exactly, which
     * is why callers pass the primitive types produced by typesOf. getMethod treats a null
     * parameterTypes array as no parameters.
     */
    public static Method findMethod(Object receiver, String methodName, Class... parameterTypes) {
        Class clazz = classOf(receiver);
        try {
            return clazz.getMethod(methodName, parameterTypes);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns null when channel is null or map throws, for example when READ_WRITE is asked of a
     * channel opened only for reading.
     */
    public static MappedByteBuffer mapChannel(FileChannel channel, FileChannel.MapMode mode, long position, long size) {
        MappedByteBuffer mappedBuffer = null;
        if (channel != null) {
            try {
                mappedBuffer = channel.map(mode, position, size);
            } catch(Throwable e) {
                Log.e(TAG, "channel.map() failed. " + e);
            }
        }
        return mappedBuffer;
    }

    /**
     * Returns null when the channel cannot be opened.
     */
    public static SocketChannel openSocketChannel() {
        try {
            return SocketChannel.open();
        } catch (Throwable e) {
            Log.e(TAG, "SocketChannel.open() failed. " + e);
            return null;
        }
    }

    /**
     * Tests in a fixed order: PDF, then any type starting with "image/", then two vendor types,
     * then the Word, Excel and PowerPoint types read from string resources. The "image/" prefix
     * test is case-sensitive, unlike the exact case-insensitive tests. Anything else is Unknown,
     * and a null mimeType throws.
     */
    public static DocumentType fileTypeFromMime(Context context, String mimeType) {
        if (mimeType.equalsIgnoreCase("application/pdf")) {
            return DocumentType.PDF;
        } else if (mimeType.startsWith("image/")) {
            return DocumentType.Image;
        } else if (mimeType.equalsIgnoreCase("application/vnd.beltelio.docuworks")) {
            return DocumentType.XDW;
        } else if (mimeType.equalsIgnoreCase("application/vnd.beltelio.docuworks.binder")) {
            return DocumentType.XBD;
        } else if (mimeType.equalsIgnoreCase(context.getString(R.string.cmn_txt_mime_doc)) || mimeType.equalsIgnoreCase(context.getString(R.string.cmn_txt_mime_docx))) {
            return DocumentType.Word;
        } else if (mimeType.equalsIgnoreCase(context.getString(R.string.cmn_txt_mime_xls)) || mimeType.equalsIgnoreCase(context.getString(R.string.cmn_txt_mime_xlsx))) {
            return DocumentType.Excel;
        } else if (mimeType.equalsIgnoreCase(context.getString(R.string.cmn_txt_mime_ppt)) || mimeType.equalsIgnoreCase(context.getString(R.string.cmn_txt_mime_pptx))) {
            return DocumentType.PowerPoint;
        } else {
            return DocumentType.Unknown;
        }
    }

    /**
     * Uses the text after the last "." of the uri path, compared without case, so /x/Report.PDF is
     * PDF. With no dot the whole path is compared and usually gives Unknown. Only jpeg, jpg and
     * png count as images here.
     */
    public static DocumentType fileTypeFromUri(Uri uri) {
        String ext = uri.getPath().substring(uri.getPath().lastIndexOf(".") + 1);
        if (ext.equalsIgnoreCase("pdf")) {
            return DocumentType.PDF;
        } else if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg")|| ext.equalsIgnoreCase("png")) {
            return DocumentType.Image;
        } else if (ext.equalsIgnoreCase("xdw")) {
            return DocumentType.XDW;
        } else if (ext.equalsIgnoreCase("xbd")) {
            return DocumentType.XBD;
        } else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
            return DocumentType.Word;
        } else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
            return DocumentType.Excel;
        } else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")) {
            return DocumentType.PowerPoint;
        } else {
            return DocumentType.Unknown;
        }
    }

    /**
     * time is in milliseconds; an interrupt or any other error ends the sleep early without any
     * report.
     */
    public static void sleepQuietly(int time) {
        try {
            Thread.sleep(time);
        } catch (Throwable e) {
        }
    }

    /**
     * Locking keeps the current orientation, and unlocking hands control back to the sensor and
     * user settings. API 18 and later have SCREEN_ORIENTATION_LOCKED. Older versions build an
     * explicit orientation from the display rotation together with the reported orientation, which
     * covers devices whose natural orientation is portrait as well as landscape. A null lock
     * throws when unboxed.
     */
    public static void setOrientationLock(Activity activity, Boolean lock) {
        if (lock) {
            if (Build.VERSION.SDK_INT >= 18) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                int currentOrientation = activity.getResources().getConfiguration().orientation;
                Display display = ((WindowManager) activity.getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay();
                // For example, ROTATION_90 reported as landscape is a portrait-natural device
                // turned sideways and gives LANDSCAPE; the same rotation reported as portrait is a
                // landscape-natural device and gives REVERSE_PORTRAIT.
                switch (display.getRotation()) {
                    case Surface.ROTATION_90:
                        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        break;
                    case Surface.ROTATION_180:
                        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } else {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        }
                        break;
                    case Surface.ROTATION_270:
                        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                        break;
                    default:
                        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        break;
                }
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Acts only on Android 6.0 and later: it checks whether the user chose never to ask again and
     * then reports the message id "PERMISSION_DENIED" to the print helper. Earlier versions do
     * nothing.
     */
    public static void logPermissionDenied(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String logMsgPermission;
            if (Util.isPermissionPermanentlyDenied(activity, permission)) {
                logMsgPermission = "Permission denied with Never Ask Again : " + permission;
            } else {
                logMsgPermission = "Permission denied : " + permission;
            }
            PrintUtilApp application = (PrintUtilApp) activity.getApplication();
            application.getPrintHelper().sendMessageId("PERMISSION_DENIED");
        }
    }

    /**
     * Runtime requests exist from API 23, and the answer reaches the activity's
     * onRequestPermissionsResult with id as the request code. Older versions request nothing,
     * which matches hasPermission reporting true there.
     */
    public static void requestPermission(Activity activity, String permission, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            androidx.core.app.ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    id);
        }
    }

    /**
     * Opens a yes/no dialog asking to turn Wi-Fi on, with WifiEnableListener and
     * WifiCancelListener sharing the callback. Nothing happens while any fragment tagged
     * "alert_dialog" exists, so repeated calls do not stack dialogs.
     */
    public static void showWifiEnableDialog(Context context, WifiCallback wifiCallback) {
        Fragment fragment = ((Activity) context).getFragmentManager().findFragmentByTag("alert_dialog");
        if (fragment == null) {
            Util.positiveListener = new WifiEnableListener(context, wifiCallback);
            Util.negativeListener = new WifiCancelListener(wifiCallback);
            Util.showAlertDialogWithButtons(context, null, context.getString(R.string.cmn_msg_wifi_askOn),
                    "cmn_msg_wifi_askOn",
                    context.getString(R.string.item_yes), context.getString(R.string.item_no), true,
                    Util.positiveListener, Util.negativeListener);
        }
    }

    /**
     * The SRC transfer mode replaces the pixels inside bounds with opaque white, alpha included,
     * instead of blending, so transparent areas of a bitmap-backed canvas also become white.
     */
    public static void fillWhite(Canvas canvas, PaperBox bounds) {
        Paint paint = new Paint();
        paint.setARGB(255,255,255,255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawRect(bounds.toRectF(), paint);
    }

    /**
     * Shows the current text or the selected entry as the summary; other preference types and null
     * are left unchanged.
     */
    public static void updateSummary(Preference preference) {
        if (preference == null)
            return;

        if (preference instanceof EditTextPreference) {
            preference.setSummary(((EditTextPreference) preference).getText());
        } else if (preference instanceof ListPreference) {
            preference.setSummary(((ListPreference) preference).getEntry());
        }
    }

    /**
     * Walks only the direct children of screen, resolves each one by key through manager, and
     * closes the open dialog of any DialogPreference; nested screens are not visited.
     */
    public static void dismissPreferenceDialogs(PreferenceManager manager, PreferenceScreen screen) {
        for (int index = 0; index < screen.getPreferenceCount(); ++index) {
            Preference preference = manager.findPreference(screen.getPreference(index).getKey());
            if (!(preference instanceof DialogPreference))
                continue;

            DialogPreference dialogPreference = (DialogPreference)preference;

            Dialog dialog = dialogPreference.getDialog();
            if (dialog != null) {
                dialog.dismiss();
                dialog.cancel();
            }
        }
    }

    /**
     * Covers direct children only, as in dismissPreferenceDialogs.
     */
    public static void updateSummaries(PreferenceScreen screen) {
        for (int index = 0; index < screen.getPreferenceCount(); ++index) {
            updateSummary(screen.getPreference(index));
        }
    }

    /**
     * Waits for thread to finish. null is a no-op, and an interrupt ends the wait early with only
     * a log entry.
     */
    public static void joinThread(Thread thread) {
        if (thread != null) {
            try {
                thread.join();
            } catch (Throwable e) {
                Log.e(TAG, "thread.join() failed. " + e);
            }
        }
    }

    /**
     * Has no Java fallback: without the native library outBuffer is left untouched and only an
     * error is logged.
     */
    public static void screening(ByteBuffer inBuffer, ByteBuffer outBuffer, int width, int height, int power, Progress progress) {
        if (!libraryLoaded) {
            Log.e(TAG, "JBIGEncode: Can't encode. no native code.");
        } else {
            nativeScreening(inBuffer, outBuffer, width, height, power, progress);
        }
    }

    /**
     * Also native-only; without the library none of the five buffers is written.
     */
    public static void dlutDouble(ByteBuffer outB, ByteBuffer outC, ByteBuffer outM, ByteBuffer outY, ByteBuffer outK, int width, int height, boolean colorSmooth) {
        if (!libraryLoaded) {
            Log.e(TAG, "dlutDoubler: no native code.");
        } else {
            nativeDlutDoubler(outB, outC, outM, outY, outK, width, height, colorSmooth);
        }
    }

    /**
     * Fills v from b's current position, and on both paths leaves the position advanced by
     * v.length. The native call receives the position explicitly, and the position is then moved
     * here. The Java path throws BufferUnderflowException when fewer than v.length bytes remain.
     */
    public static void getBytesFromBuffer(ByteBuffer b, byte[] v){
        if (!libraryLoaded) {
            b.get(v);
        } else {
            nativeByteBufferGet(b, b.position(), v);
            b.position(b.position() + v.length);
        }
    }

    /**
     * Treats each element as a Uri that names a local path, and deletes that file or directory
     * plus its "-collect" variant from insertCollectSuffix; a null list is ignored.
     */
    public static void deleteUriFiles(ArrayList uris) {
        if (uris != null) {
            for (Iterator<Uri> i = uris.iterator(); i.hasNext(); ) {
                Uri uri = i.next();

                File original = new File(uri.getPath());
                Util.deleteRecursively(original);

                String collectFilePath = Util.insertCollectSuffix(uri.getPath());
                File collectFile = new File(collectFilePath);
                Util.deleteRecursively(collectFile);
            }
        }
    }

    /**
     * Packs 2-bit values, held one per byte, into four per byte in place, with the first value in
     * the top two bits. For example, inputs 1, 2, 3, 0 give (1<<6)|(2<<4)|(3<<2)|0 = 108. Writing
     * in place works because the output index never gets ahead of the input index being read.
     * Inputs need only their low two bits set, since higher bits spill into neighbouring fields.
     */
    public static void packBits(byte[] buff, int buffByteWidth, boolean rightEnd) {
        if (!libraryLoaded) {
            byte toByte = 0;
            int toShift = 6;
            int toIndex = 0;
            for (int i = 0; i < buffByteWidth; ++i) {
                toByte |= (byte)(buff[i] << toShift);
                if (toShift == 0) {
                    buff[toIndex++] = toByte;
                    toByte = 0;
                    toShift = 6;
                } else {
                    toShift -= 2;
                }
            }
            // A width not divisible by four leaves values in toByte, which are stored as a final
            // byte only when rightEnd is set; width 6, for example, puts the last two values in
            // the top half of byte 1. With a multiple of four, toByte is 0 here, so rightEnd adds
            // a zero byte.
            if (rightEnd) {
                buff[toIndex++] = toByte;
            }
        } else {
            nativePacking(buff, buffByteWidth, rightEnd);
        }
    }

    /**
     * Converts one pixel row into four CMYK planes and repeats each pixel rateWidth times, so each
     * plane needs inRawWidth * rateWidth bytes; 100 pixels at rate 2 fill 200 bytes per plane.
     * Fully transparent pixels become all-zero CMYK without calling ColorConverter.
     */
    public static void rgbToCmyk(int[] rgbRow, byte[] buffCyan, byte[] buffMagenta, byte[] buffYellow, byte[] buffBlack, int inRawWidth, int rateWidth, boolean toAlpha) {
        if (!libraryLoaded) {
            int[] cmyk = new int[4];
            int toIndex = 0;
            for (int rgbIndex = 0; rgbIndex < inRawWidth; rgbIndex++) {
                int rgb = rgbRow[rgbIndex];
                int alpha = (rgb >> 24) & 0xff;
                if (alpha == 0) {
                    cmyk[0] = 0;
                    cmyk[1] = 0;
                    cmyk[2] = 0;
                    cmyk[3] = 0;
                } else {
                    int red = (rgb >> 0) & 0xff;
                    int green = (rgb >> 8) & 0xff;
                    int blue = (rgb >> 16) & 0xff;
                    ColorConverter.convertToCmyk(cmyk, (byte)red, (byte)green, (byte)blue);
                }
                for (int rateIndex = 0; rateIndex < rateWidth; ++rateIndex) {
                    buffCyan[toIndex] = (byte)(cmyk[0]);
                    buffMagenta[toIndex] = (byte)(cmyk[1]);
                    buffYellow[toIndex] = (byte) (cmyk[2]);
                    buffBlack[toIndex] = (byte)(cmyk[3]);
                    ++toIndex;
                }
            }
        } else {
            nativeRgbToCmyk(rgbRow, buffCyan, buffMagenta, buffYellow, buffBlack, inRawWidth, rateWidth, toAlpha);
        }
    }

    /**
     * Counts null as success; returns false only when close throws.
     */
    public static boolean closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Throwable e) {
            Log.e(TAG, "closeable.close() failed. " + e);
            return false;
        }
        return true;
    }

    /**
     * Opens or creates file read-write, sets its length to exactly size (truncating or extending
     * it), maps the whole range and hands the buffer to writer, returning the writer's result.
     * Each step returns false on failure, and the file is closed in all cases once writer has
     * returned.
     */
    public static boolean writeMappedFile(File file, long size, ByteBufferProcessor writer) {
        RandomAccessFile randomAccessFile = Util.openRandomAccess(file, "rw");
        try {
            if (randomAccessFile == null) {
                Log.e(TAG, "createRandomAccessFile() failed.");
                return false;
            }
            if (!Util.setFileLength(randomAccessFile, size)) {
                Log.e(TAG, "setLength() failed.");
                return false;
            }
            MappedByteBuffer mappedBuffer = Util.mapChannel(randomAccessFile.getChannel(), FileChannel.MapMode.READ_WRITE, 0, size);
            if (mappedBuffer == null) {
                Log.e(TAG, "map() failed.");
                return false;
            }
            return writer.doProc(mappedBuffer);
        } finally {
            Util.closeQuietly(randomAccessFile);
        }
    }

    /**
     * Copies to end of stream through a buffer of bufferSize bytes and returns false on any
     * exception. Neither stream is closed; that is left to the caller.
     */
    private static boolean copyStream(OutputStream output, InputStream input, int bufferSize, Progress progress) {
        try {
            byte[] buffer = new byte[bufferSize];
            int length;
            while((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            Log.d(TAG, "copy end");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Copies exactly length bytes in chunks of at most bufferSize, checking cancellation and
     * reporting progress before each chunk. length 0 switches to copyStream, which copies to end
     * of stream without progress. For example, length 2500 with bufferSize 1024 gives chunks of
     * 1024, 1024 and 452, with progress 0, 0.4096 and 0.8192. progress must be non-null on this
     * path.
     */
    public static boolean copyStreamWithProgress(OutputStream output, InputStream input, long length, int bufferSize, Progress progress) {
        if (length == 0)
            return copyStream(output, input, bufferSize, progress);

        long offset = length;
        byte[] buffer = new byte[bufferSize];
        while (offset > 0) {
            if (progress.isCancelled())
                return false;

            progress.setProgress((float) (length - offset) / length);

            // Shrinks the final chunk to what remains, so no bytes beyond length are read.
            if (bufferSize > offset)
                bufferSize = (int) offset;

            // Fewer bytes than asked, end of stream, or -2 from a failure all end the copy with
            // false.
            if (Util.readBufferRange(input, buffer, 0, bufferSize) != bufferSize)
                return false;

            if (!Util.writeBytesRange(output, buffer, 0, bufferSize))
                return false;

            offset -= bufferSize;
        }

        return true;
    }

    /**
     * Returns true on success, or false after logging when the write throws.
     */
    public static boolean writeBytes(OutputStream output, byte[] buffer) {
        try {
            output.write(buffer);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "OutputStream#write(buffer) failed. " + e);
            return false;
        }
    }

    /**
     * Same contract as writeBytes, for the given slice of buffer.
     */
    public static boolean writeBytesRange(OutputStream output, byte[] buffer, int offset, int length) {
        try {
            output.write(buffer, offset, length);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "OutputStream#write(buffer, " + offset + ", " + length + ") failed. " + e);
            return false;
        }
    }

    /**
     * Returns false instead of throwing, for example when the file was opened read-only.
     */
    public static boolean setFileLength(RandomAccessFile file, long length) {
        try {
            file.setLength(length);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "file.setLength(" + length + ") failed. " + e);
            return false;
        }
    }

    /**
     * Finds a public method of clazz by name and by the argument types from typesOf, then calls
     * it. true only means the call returned without throwing, whatever the method itself returned.
     * false covers a missing method as well as any exception.
     */
    public static boolean invokeMethod(Class clazz, Object receiver, String methodName, Object... args) {
        Method method = Util.findMethod(clazz, methodName, Util.typesOf(args));
        return method != null ? Util.invokeMethodObject(method, receiver, args) : false;
    }

    /**
     * A Class receiver calls a static method, as in classOf.
     */
    public static boolean invokeMethodOn(Object receiver, String methodName, Object... args) {
        Class clazz = classOf(receiver);
        return invokeMethod(clazz, (clazz != receiver) ? receiver : null, methodName, args);
    }

    /**
     * Native-only; returns false without calling anything when the library is not loaded.
     */
    public static boolean alla5Process(String strInFilename, String strOutFilename, String strColorProfile,
                                       int printOutWidth, int printOutHeight, boolean colorMode, final int[] jobAttrs, Progress progress) {
        if (!libraryLoaded) {
            Log.e(TAG, "alla5Proc: Can't encode. no native code.");
            return false;
        }
        return nativeAlla5Proc(strInFilename, strOutFilename, strColorProfile, printOutWidth, printOutHeight, colorMode, jobAttrs, progress);
    }

    /**
     * Any exception gives false, including one thrown by the method itself, which arrives wrapped
     * in InvocationTargetException.
     */
    public static boolean invokeMethodObject(Method method, Object receiver, Object... args) {
        try {
            method.invoke(receiver, args);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Reachable means a TCP connection opened within connectError's 5 second timeout.
     */
    public static boolean isAddressReachable(InetSocketAddress socketAddress) {
        return connectError(socketAddress) == null;
    }

    /**
     * Returns false when configureBlocking throws, for example on a closed channel.
     */
    public static boolean setBlocking(SelectableChannel channel, boolean blocking) {
        try {
            channel.configureBlocking(blocking);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "channel.configureBlocking() failed. " + e);
            return false;
        }
    }

    /**
     * Maps arguments to the Class array that getMethod and getConstructor expect. Boxed Boolean,
     * Byte, Integer, Long, Float and Double become primitive types, so methods with primitive
     * parameters match; Short and Character stay boxed. Any null argument makes the whole result
     * null, which getMethod reads as no parameters, so the lookup then targets the no-argument
     * overload.
     */
    private static Class[] typesOf(Object... args) {
        int argc = args.length;
        Class[] types = new Class[argc];
        for (int i = 0;i < argc;++i) {
            if (args[i] == null) {
                types = null;
                break;
            }

            Class type = args[i].getClass();
            if (type == Boolean.class) {
                type = Boolean.TYPE;
            } else if (type == Byte.class) {
                type = Byte.TYPE;
            } else if (type == Integer.class) {
                type = Integer.TYPE;
            } else if (type == Long.class) {
                type = Long.TYPE;
            } else if (type == Float.class) {
                type = Float.TYPE;
            } else if (type == Double.class) {
                type = Double.TYPE;
            }
            types[i] = type;
        }
        return types;
    }

    /**
     * Multiplies by the display density; for example, 10 dp on a density-2.0 screen is 20.0 px.
     */
    public static float dpToPixelsFloat(Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (float)dp * density;
    }

    /**
     * Opens the file with PdfConverter, using an EmptyPrintCallback, 300 and the default format,
     * only to read its page count.
     */
    public static int countPdfPages(Context context, String sourceFilename) {
        int pages = 0;

        EmptyPrintCallback p = new EmptyPrintCallback();
        com.TalmeLia.PdfConverter _conv =
                new com.TalmeLia.PdfConverter(p, context, sourceFilename, "", 300, com.TalmeLia.PdfConverter.DEFAULT_FORMAT);
        pages = _conv.getPageCount();

        return pages;
    }

    /**
     * Shows through showAlertDialogWithButtons and then calls setCancelable(false), so the
     * cancelable argument has no effect on the returned dialog.
     */
    public static DialogFragment showNonCancelableAlert(Context context, String title, String message, String negMessage, String posMessage, String negButton, boolean cancelable, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        DialogFragment alert = Util.showAlertDialogWithButtons(context, title, message, negMessage, posMessage, negButton, cancelable, posListener, negListener);
        alert.setCancelable(false);
        return alert;
    }

    /**
     * Returns null when the file cannot be created or opened for writing.
     */
    public static FileOutputStream openFileOutput(File file) {
        try {
            return new FileOutputStream(file);
        } catch (Throwable e) {
            Log.e(TAG, "new FileOutputStream(file) failed. " + e);
            return null;
        }
    }

    /**
     * Returns the method's result, or null when the method is missing, throws, returns null or is
     * void.
     */
    public static Object invokeMethodReturn(Class clazz, Object receiver, String methodName, Object... args) {
        Method method = Util.findMethod(clazz, methodName, Util.typesOf(args));
        return method != null ?
                Util.invokeMethodResult(method, receiver, args) : null;
    }

    /**
     * A Class receiver means a static call, as in classOf.
     */
    public static Object invokeMethodValue(Object receiver, String methodName, Object... args) {
        Class clazz = classOf(receiver);
        return Util.invokeMethodReturn(clazz, (clazz != receiver) ? receiver : null, methodName, args);
    }

    /**
     * Returns null on any exception, so a null result cannot be told apart from a failure.
     */
    public static Object invokeMethodResult(Method method, Object receiver, Object... args) {
        try {
            return method.invoke(receiver, args);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Formats the time of day down to milliseconds, for example "13:05:09.042", through one shared
     * instance.
     */
    public static DateFormat timestampFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * Creates a new formatter on each call and gives 14 digits: a four-digit year, then month,
     * day, hour, minute and second, two digits each.
     */
    public static String currentTimestamp() {
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date());
    }

    /**
     * Tries a TCP connection with a 5000 ms timeout and returns null on success. On failure it
     * returns the cause's toString when the exception has a cause, and otherwise the exception's
     * class name, such as java.net.SocketTimeoutException. The socket is closed in all cases.
     */
    public static String connectError(InetSocketAddress socketAddress) {
        Socket socket = new Socket();
        String errorCause = null;
        try {
            socket.connect(socketAddress, 5 * 1000);
        } catch (Throwable error) {
            Throwable cause = error.getCause();
            if (cause == null) {
                Class clazz = error.getClass();
                errorCause = (clazz != null ? clazz.getName() : "Unknown, cause and className cannot get.");
            } else {
                errorCause = cause.toString();
            }
        } finally {
            try {
                socket.close();
            } catch (Throwable error) {
                Log.e(TAG, "socket.close() failed. " + error);
            }
        }
        return errorCause;
    }

    /**
     * Returns null on failure, such as a negative capacity or no memory left for the buffer.
     */
    public static ByteBuffer allocateDirectBuffer(int capacity) {
        try {
            return ByteBuffer.allocateDirect(capacity);
        } catch (Throwable e) {
            Log.e(TAG, "ByteBuffer.allocateDirect(" + capacity + ") failed. " + e);
            return null;
        }
    }

    /**
     * True whenever the system would not show a rationale, which covers a permission denied with
     * never ask again and also one never requested yet.
     */
    @TargetApi(23)
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        return !activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Only WIFI_STATE_ENABLED counts; the enabling, disabling and unknown states give false.
     */
    public static boolean isWifiEnabled(Context context) {
        int gpsState = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getWifiState();
        return WifiManager.WIFI_STATE_ENABLED == gpsState;
    }

     /**
      * Creates the parent directory if it is missing, recursing upward when one mkdir cannot do
      * it, then creates filePath itself. If that fails, whatever is at filePath is deleted and
      * creation is retried once. So an existing empty directory is recreated and the call returns
      * true, while an existing non-empty directory gives false. A path with no parent throws
      * NullPointerException.
      */
     public static boolean makeDirectories(String filePath) {
        File f = new File(filePath);
        boolean result = false;
        File dir = f.getParentFile();
        if (!dir.exists()){
            if(!dir.mkdir()) {
                makeDirectories(dir.getPath());
            }
            result = f.mkdir();
        } else {
            result = f.mkdir();
        }

        if (!result) {
            f.delete();
            result = f.mkdir();
        }
        return result;
    }

    /**
     * Builds the header in UTF-8, one tab byte, then the uppercase hex SHA-256 of payload encoded
     * as Shift_JIS. For example, header "ab" gives 2 + 1 + 64 = 67 bytes. Returns null if an
     * encoding is unsupported.
     */
    public static byte[] buildHashedPayload(String header, String payload) {
        byte[] bytePayload = null;
        byte[] headerBytes;
        try {
            headerBytes = header.getBytes("UTF-8");
            String hashPayload = Util.sha256Hex(payload.getBytes("SJIS"));
            // The hex digits are ASCII, so getBytes with the default charset yields one byte per
            // digit.
            ByteBuffer buffer = ByteBuffer.allocate(headerBytes.length + 1 + hashPayload.getBytes().length);
            buffer.put(headerBytes);
            buffer.put((byte)0x09);
            buffer.put(hashPayload.getBytes());
            bytePayload = buffer.array();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytePayload;
    }

    /**
     * Decodes in two passes. options, with inJustDecodeBounds set, reads only the size without
     * allocating pixels, and the separate option object carries the sample size for the real
     * decode. A side over 4096 gives 1/8, over 2048 gives 1/4 and over 1024 gives 1/2, so
     * 3000x2000 decodes at about 750x500. After an OutOfMemoryError it runs the garbage collector
     * and tries once more, returning null if that also fails.
     */
    public static Bitmap decodeScaledBitmap(String path) {
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.Options option = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 4096 || options.outHeight > 4096) {
            option.inSampleSize = 8;
        } else if (options.outWidth > 2048 || options.outHeight > 2048) {
            option.inSampleSize = 4;
        } else if (options.outWidth > 1024 || options.outHeight > 1024) {
            option.inSampleSize = 2;
        }

        try {
            bmp = BitmapFactory.decodeFile(path, option);
        } catch (OutOfMemoryError error) {
            System.gc();
            try {
                bmp = BitmapFactory.decodeFile(path, option);
            } catch (OutOfMemoryError outOfMemoryError) {
                bmp = null;
            }
        }
        return bmp;
    }

    /**
     * Asks the user to turn Wi-Fi on in system settings, with one settings button and a dismissing
     * listener as the negative listener; skipped while an "alert_dialog" fragment exists.
     */
    public static void showWifiRequestDialog(Context context) {
        Fragment fragment = ((Activity) context).getFragmentManager().findFragmentByTag("alert_dialog");
        if (fragment == null) {
            Util.positiveListener = new WifiSettingsClickListener(context);
            Util.negativeListener = new DismissOnClickListener();
            Util.showAlertDialogWithButtons(context, null, context.getString(R.string.cmn_msg_wifi_requestOn),
                    "cmn_msg_wifi_requestOn",
                    context.getString(R.string.btn_setting), null, true,
                    Util.positiveListener, Util.negativeListener);
        }
    }

    /**
     * Deletes children before their directory, because a non-empty directory cannot be deleted.
     * Failures are ignored, and a missing item is a no-op.
     */
    public static void deleteRecursively(File item) {
        if (item.exists()) {
            if (item.isFile()) {
                item.delete();
            } else if (item.isDirectory()) {
                File[] files = item.listFiles();
                if (files != null) {
                    int fileLength = files.length;
                    for (int i = 0; i < fileLength; i++) {
                        deleteRecursively(files[i]);
                    }
                }
                item.delete();
            }
        }
    }

    /**
     * Before API 23 permissions are granted at install time, so the check always passes there.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Android 6.0未満
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Compares raw suffixes, case-sensitive and without a dot, so "a.PDF" is Unknown and a name
     * ending in "doc" with no dot is Word.
     */
    public static DocumentType fileTypeFromPath(String sourcePath) {
        if (sourcePath.endsWith("pdf")) {
            return DocumentType.PDF;
        } else if (sourcePath.endsWith("jpeg") || sourcePath.endsWith("jpg")|| sourcePath.endsWith("png")) {
            return DocumentType.Image;
        } else if (sourcePath.endsWith("xdw")) {
            return DocumentType.XDW;
        } else if (sourcePath.endsWith("xbd")) {
            return DocumentType.XBD;
        } else if (sourcePath.endsWith("doc") || sourcePath.endsWith("docx")) {
            return DocumentType.Word;
        } else if (sourcePath.endsWith("xls") || sourcePath.endsWith("xlsx")) {
            return DocumentType.Excel;
        } else if (sourcePath.endsWith("ppt") || sourcePath.endsWith("pptx")) {
            return DocumentType.PowerPoint;
        } else {
            return DocumentType.Unknown;
        }
    }

    /**
     * The text after the last '.' of the file name, or "" when the name has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Case-insensitive, and expects the extension without its dot, as getExtension returns it.
     */
    public static boolean isPdfExtension(String extension) {
        return "pdf".equalsIgnoreCase(extension);
    }

    /**
     * Counts both the document and the binder extension.
     */
    public static boolean isXdwExtension(String extension) {
        return "xdw".equalsIgnoreCase(extension) || "xbd".equalsIgnoreCase(extension);
    }

    // Images that BitmapFactory decodes.
    public static boolean isImageExtension(String extension) {
        return "jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)
                || "png".equalsIgnoreCase(extension) || "bmp".equalsIgnoreCase(extension)
                || "gif".equalsIgnoreCase(extension);
    }

    // Pixel dumps written by BitmapStore.
    public static boolean isRawExtension(String extension) {
        return "raw".equalsIgnoreCase(extension);
    }

    /**
     * Applies the same test as isImageExtension.
     */
    public static boolean isImageFormat(String type) {
        return isImageExtension(type);
    }

    /**
     * Only "raw", in any case, qualifies.
     */
    public static boolean isBitmapFormat(String type) {
        return isRawExtension(type);
    }

    // DocuWorks documents and binders.
    public static boolean isDocumentFormat(String type) {
        // Delegates to isXdwExtension, so both xdw and xbd qualify.
        return isXdwExtension(type);
    }

    // Formats the printer takes as they are.
    public static boolean isDirectPrintFormat(String type) {
        // Only "pdf", in any case, qualifies.
        return isPdfExtension(type);
    }

    /**
     * If the AlertDialogFragment tagged "alert_dialog" has a dialog, closes it, removes the
     * fragment and runs the transaction at once. A following findFragmentByTag, as in
     * showWifiEnableDialog, then already finds nothing.
     */
    public static void dismissAlertDialog(Context context) {
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("alert_dialog");
        if (prev != null && (prev instanceof AlertDialogFragment)) {
            Dialog dialog = ((AlertDialogFragment) prev).getDialog();
            if (dialog != null) {
                dialog.dismiss();
                fragmentManager.beginTransaction().remove(prev).commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * Inserts "-collect" before the last dot of the whole path, so /a/b.pdf becomes
     * /a/b-collect.pdf. A path with no dot throws StringIndexOutOfBoundsException, and a dot that
     * appears only in a folder name puts the suffix there.
     */
    public static String insertCollectSuffix(String path) {
        StringBuilder sb = new StringBuilder(path);
        sb.insert(path.lastIndexOf("."), "-collect");
        return sb.toString();
    }

    /**
     * True only while the GPS provider is switched on.
     */
    public static boolean isGpsEnabled(Context context) {
        final LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Classifies an address: empty gives "Unknown" and IPv4 gives "IPv4"; otherwise IPv6
     * link-local, then site-local (reported as "Unknown"), then global. getByName also resolves
     * host names, so a name can trigger a lookup, and any failure gives "Unknown".
     */
    public static String describeIpAddress(String ipAddress) {
        try {
            String type = "";
            if (ipAddress.isEmpty())
                type = "Unknown";
            else {
                InetAddress address = InetAddress.getByName(ipAddress);
                if (address instanceof Inet4Address)
                    type = "IPv4";
                else if (address.isLinkLocalAddress())
                    type = "IPv6(LinkLocal)";
                else if (address.isSiteLocalAddress())
                    type = "Unknown";
                else
                    type = "IPv6(Global)";
            }
            return type;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * Implemented in Util-jni. Calling any of these when the load failed throws
     * UnsatisfiedLinkError, so only the guarded wrappers above call them.
     */
    private static native int nativeJBIGEncode(ByteBuffer inBuffer, ByteBuffer outBuffer, int inWidth, int inHeaight, Progress progress);
  
	private static native boolean nativeAlla5Proc(String strIn, String strOut, String strColor, int dpiWidth, int dpiHeight, boolean jobAttribute, final int[] jobAttrs, Progress progress);
  
	private static native void nativeScreening(ByteBuffer inBuffer, ByteBuffer outBuffer, int dpiWidth, int dpi, int edgeValue, Progress progress);
    private static native void nativeDlutDoubler(ByteBuffer inBuffer, ByteBuffer outBuffer0, ByteBuffer outBuffer1, ByteBuffer outBuffer2, ByteBuffer outBuffer3, int inRawWidth, int inHeight, boolean jobAttribute);

    private static native void nativeByteBufferGet(ByteBuffer b, int position, byte[] v);

    /**
     * Native counterpart of the Java loop in packBits, taking the same arguments.
     */
    private static native void nativePacking(byte[] buff, int buffByteWidth, boolean rightEnd);

    /**
     * Native counterpart of the Java loop in rgbToCmyk; toAlpha is used only on this path.
     */
    private static native void nativeRgbToCmyk(int[] rgbRow, byte[] buffCyan, byte[] buffMagenta, byte[] buffYellow, byte[] buffBlack, int inRawWidth, int rateWidth, boolean toAlpha);
}
