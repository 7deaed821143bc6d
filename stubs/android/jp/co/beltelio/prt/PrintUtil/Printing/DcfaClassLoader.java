/*
 * Stand-in for the app's string codec, whose methods the real class loads at run time from an
 * encrypted dex that is not part of these sources. The codec cannot be had, and the strings it
 * hides are not decoded here: decryptData leaves the output buffer as it is (all zero bytes), so
 * every hidden string reads as an empty string.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;

public class DcfaClassLoader {
    private final Context context;

    public DcfaClassLoader(Context context) {
        this.context = context;
    }

    /** The dex holding the codec is not shipped, so there is nothing to load. */
    public void loadDexMethods() {
    }

    /** The output buffer is as long as the input. */
    public int getPaddedSize(int length) {
        return length;
    }

    /** Decodes nothing: the output buffer is left untouched. */
    public void decryptData(byte[] password, byte[] input, byte[] output) {
    }

    /** Returns the bytes without the zero bytes at their end. */
    public static byte[] stripTrailingZeros(byte[] data) {
        int length = data.length;
        while (length > 0 && data[length - 1] == 0) {
            length--;
        }
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);
        return result;
    }
}
