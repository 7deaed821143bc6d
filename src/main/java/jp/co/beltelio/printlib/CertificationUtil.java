/*
 * Converts strings into byte arrays for certification fields and checks that they fit the field's
 * character range and byte limit. Null is the only failure signal: it is returned when encoding
 * fails, a byte is out of range, or the limit is exceeded. Each size-limited method calls
 * toSjisBytes or toAsciiInRange, and both of those go through getBytesOrNull. The two Encrypted
 * variants also pass the checked bytes through encryptBytes. Callers must check every result for
 * null.
 */
package jp.co.beltelio.printlib;

import android.util.Log;

import jp.co.beltelio.print.XspEncrypt;

/**
 * 文字コード変換すると共に、フォーマットに収まっているか検査する。
 * フォーマットに収まっていない場合、返り値はnullになる。
 *
 * フォーマットを下記に記述。
 * ・第一バイト開始値：第二バイト開始値：第一バイト終了値：第二バイト終了値=フォーマット
 *                    0x00は未定義。0xffの場合は00～FF有効になる。
 */
class CertificationUtil {

    /**
     * The limit counts encoded bytes, not characters: a double-byte SJIS character costs 2, so 16
     * full-width characters already fill 32 bytes.
     */
    public static byte[] toSjisMax32(String str) {
        byte[] result = toSjisBytes(str);
        if(result == null)
            return null;
        if(result.length > 32)
            return null;

        return result;
    }

    /**
     * Same byte-count rule as toSjisMax32, so at most 12 full-width characters fit in 24 bytes.
     */
    public static byte[] toSjisMax24(String str) {
        byte[] result = toSjisBytes(str);
        if(result == null)
            return null;
        if(result.length > 24)
            return null;

        return result;
    }

    public static byte[] toAsciiMax32(String str) {
        // 0x00-0x00:0x00-0x00:0x20-0x7e:0x00-0x00=max32byte;

        byte[] result = toAsciiInRange(str, 0x20, 0x7e);
        if(result == null)
            return null;
        // Every accepted byte is one printable ASCII character (0x20-0x7e), so the byte limit
        // equals the character limit.
        if(result.length > 32)
            return null;

        return result;
    }

    public static byte[] toAsciiMax64(String str) {
        // 0x00-0x00:0x00-0x00:0x20-0x7e:0x00-0x00=max64byte;

        byte[] result = toAsciiInRange(str, 0x20, 0x7e);
        if(result == null)
            return null;
        if(result.length > 64)
            return null;

        return result;
    }

    public static byte[] toAsciiMax128Encrypted(String str) {
        // 0x00-0x00:0x00-0x00:0x20-0x7e:0x00-0x00=max128byte;(encrypt)

        byte[] result = toAsciiInRange(str, 0x20, 0x7e);
        if(result == null)
            return null;
        // The 128-byte limit applies to the plain text before encryption, so the returned
        // encrypted bytes are not held to it.
        if(result.length > 128)
            return null;

        return encryptBytes(result);
    }

    public static byte[] toDigitsEncrypted(String str) {
        // 0x00-0x00:0x00-0x00:0x30-0x39:0x00-0x00=max12byte;(encrypt)

        byte[] result = toAsciiInRange(str, 0x30, 0x39);
        if(result == null)
            return null;
        // The range 0x30-0x39 admits only the digits 0-9, so this allows up to 12 digits.
        if(result.length > 12)
            return null;

        return encryptBytes(result);
    }

    private static byte[] encryptBytes(byte[] bytes) {
        XspEncrypt xspe = new XspEncrypt();
        // The bytes are turned back into a String and the encoded result into bytes, both with the
        // platform default charset.
        String tmpStr = xspe.encode(new String(bytes));
        // An empty string from encode is treated as an encryption failure and reported as null,
        // like the range failures.
        if(tmpStr.length() == 0) {
            Log.e("PrintUtil.CertificationUtil", "XspEncrypt#encode failed.");
            return null; // 暗号化に失敗。
        }
        return tmpStr.getBytes();
    }

    /*
     * 指定された文字列をASCIIでエンコードし、全バイトが指定の範囲内に収まっているか検査する。
     * 範囲外の文字を含んでいればnullを返す。
     */
    public static byte[] toAsciiInRange(String str, int min, int max) {
        String acceptName = "ASCII";
        byte[] bytes = getBytesOrNull(str, acceptName);
        if(bytes == null)
            return null;
        for(final byte b : bytes) {
            // Masking turns the signed byte into 0-255 so the range comparison works; for example,
            // byte -1 becomes 255.
            final int c = b & 0xFF;
            if(c < min || c > max)
                return null;
        }
        return bytes;
    }

    /**
     * 指定された文字列をSJISでエンコードし、範囲内に収まっているか検査する。
     * 条件
     * ・制御文字を含まないこと。
     * ・空白以外の文字を一文字以上含むこと。
     * ・2バイト文字は0x8140～0xfcfcの範囲内であること。
     */
    public static byte[] toSjisBytes(String str) {
        // An empty string encodes to no bytes, leaves hasChars false, and therefore yields null.
        byte[] bytes = getBytesOrNull(str, "SJIS");
        if(bytes == null)
            return null;
        boolean hasChars = false;
        // A nonzero value means a lead byte shifted left by 8 is waiting for its trail byte; 0
        // means no pair is pending.
        int lastByte = 0;
        for(final byte b : bytes) {
            final int c = b & 0xFF;
            if(lastByte != 0) {
                // Lead and trail combine into one code; for example, 0x82 followed by 0xA0 gives
                // 0x82A0, which is inside 0x8140-0xfcfc.
                lastByte |= c;
                if(lastByte < 0x8140 || lastByte > 0xfcfc)
                    return null;
                // 0x8140 is the full-width space, so like the ASCII space it does not count as
                // visible content.
                if(lastByte != 0x8140)
                    hasChars = true;
                lastByte = 0;
            } else {
                // Bytes below 0x80 must be printable ASCII; 0xA1-0xDF are single-byte half-width
                // katakana; remaining bytes 0x81-0xFC start a double-byte pair; anything else
                // (0x80, 0xFD-0xFF) is rejected.
                if(c < 0x80) {
                    if(c < 0x20 || c > 0x7e)
                        return null;
                    if(c != 0x20)
                        hasChars = true;
                } else if(c > 0xa0 && c < 0xe0)
                    hasChars = true;
                else if(c >= 0x81 && c <= 0xfc)
                    lastByte = c << 8;
                else
                    return null;
            }
        }
        // Input made only of spaces (half- or full-width) is rejected.
        if(!hasChars)
            return null;
        return bytes;
    }

    /*
     * 指定された文字コードで文字列をバイト列に変換する。
     * 変換に失敗した場合はnullが返る。
     */
    private static byte[] getBytesOrNull(String str, String acceptName) {
        byte[] bytes = null;
        try {
            // Catching Throwable means an unsupported charset name and a null str both end up as a
            // null return.
            bytes = str.getBytes(acceptName);
        } catch(Throwable t) {
            Log.v("PrintUtil.CertificationUtil", "string.getBytes(" + acceptName + ") failed. " + t);
            return null;
        }

        return bytes;
    }

}
