/*
 * Static helpers for an NFC-driven flow. They show and dismiss a guide dialog on an
 * AppCompatActivity, recognise NFC discovery intents, and turn an intent's NDEF messages into a
 * PrintJobInfo. parseNfcIntent walks every record of every message and dispatches on its MIME
 * type. Each recognised type fills some PrintJobInfo fields and bumps one counter, and an
 * unrecognised type bumps the cancel counter. The pairing types carry length-prefixed byte ranges,
 * cut out by copyPayloadRange, and encrypted fields. decryptPayload turns these into text using an
 * AES key that is the SHA-256 of a key source plus a fixed seed.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.beltelio.prt.PrintUtil.PrintJobInfo;

public class NfcUtil {
    /**
     * Used only by aesDecrypt's error log.
     */
    private static String logTag = "NFCUtil";

    /**
     * Precondition: context must be an AppCompatActivity, or the cast throws ClassCastException.
     * The message and the drawable resource id reach the dialog as fragment arguments.
     */
    public static void showNfcGuide(String message, int imageResId, Context context) {
        androidx.fragment.app.FragmentManager fragmentManager = ((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager();
        // Once the activity has saved its state, a fragment transaction would throw
        // IllegalStateException, so the call then does nothing.
        if (!fragmentManager.isStateSaved()) {
            // Removes a guide already showing under the same tag before the new one is added.
            dismissNfcGuide(context);
            NfcGuideDialog nfcGuideDialog = new NfcGuideDialog();
            Bundle bundle = new Bundle();
            bundle.putString("arg_nfc_guide_message", message);
            bundle.putInt("arg_nfc_guide_image", imageResId);
            nfcGuideDialog.setArguments(bundle);
            // show can still throw IllegalStateException; the exception is only printed, and no
            // guide appears.
            try {
                nfcGuideDialog.show(fragmentManager, "tag_nfc_guide_dialog");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has the same AppCompatActivity cast precondition as showNfcGuide. Does nothing when no guide
     * fragment is found or its dialog is null.
     */
    public static void dismissNfcGuide(Context context) {
        androidx.fragment.app.FragmentManager fragmentManager = ((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager();
        androidx.fragment.app.Fragment fragment = fragmentManager.findFragmentByTag("tag_nfc_guide_dialog");
        if (fragment != null && (fragment instanceof NfcGuideDialog)) {
            NfcGuideDialog nfcGuideDialog = (NfcGuideDialog) fragment;
            Dialog dialog = nfcGuideDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                // Runs the removal at once, so a following findFragmentByTag or show no longer
                // sees the old fragment.
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * intent must be non-null, and a null or empty action returns false. The three strings are the
     * platform's tag, NDEF and tech discovered actions.
     */
    public static boolean isNfcDiscoveryIntent(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        return action.equals("android.nfc.action.TAG_DISCOVERED") || action.equals("android.nfc.action.NDEF_DISCOVERED") || action.equals("android.nfc.action.TECH_DISCOVERED");
    }

    public static boolean hasNdefTech(Intent intent) {
        // Returns false when the intent has no tag extra or the tag lists no Ndef technology.
        Tag tag = (Tag) intent.getParcelableExtra("android.nfc.extra.TAG");
        if (tag != null) {
            for (String tech : tag.getTechList()) {
                if (tech.equals("android.nfc.tech.Ndef")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null only for a null intent. Otherwise it returns a PrintJobInfo, left untouched if
     * there are no NDEF messages. Records are read in order and the setters overwrite, so a later
     * record of the same type wins.
     */
    public static PrintJobInfo parseNfcIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        PrintJobInfo printJobInfo = new PrintJobInfo();
        Parcelable[] parcelableArrayExtra = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
        if (parcelableArrayExtra != null) {
            NdefMessage[] messages = new NdefMessage[parcelableArrayExtra.length];
            for (int i = 0; i < parcelableArrayExtra.length; i++) {
                messages[i] = (NdefMessage) parcelableArrayExtra[i];
                for (NdefRecord ndefRecord : messages[i].getRecords()) {
                    // Records whose toMimeType is null are skipped without touching any counter.
                    if (ndefRecord.toMimeType() != null) {
                        if (ndefRecord.toMimeType().equalsIgnoreCase("application/vnd.ms-windows.wsd.oob")) {
                            String text = extractAsciiText(ndefRecord);
                            // Flag 2 is Pattern.CASE_INSENSITIVE. The regex runs over the payload
                            // reduced to printable ASCII characters.
                            Matcher matcher = Pattern.compile("http://[0-9a-z:\\.]+/StableWSDiscoveryEndpoint", 2).matcher(text);
                            // Only the first endpoint whose host is an IPv4 address is taken
                            while (matcher.find()) {
                                String group = matcher.group();
                                String host = group.substring("http://".length(), group.length() - "/StableWSDiscoveryEndpoint".length());
                                if (isIpv4Host(host)) {
                                    printJobInfo.addPage(host);
                                    printJobInfo.incrementPagesPrinted();
                                    break;
                                }
                            }
                        } else if (ndefRecord.toMimeType().equalsIgnoreCase("application/vnd.ms-windows.devicepairing")) {
                            // The whole printable-ASCII payload becomes the job name.
                            printJobInfo.setJobName(extractAsciiText(ndefRecord));
                            printJobInfo.incrementRetries();
                        } else if (ndefRecord.toMimeType().equalsIgnoreCase("application/vnd.beltelio.wifipairing")) {
                            byte[] payload = ndefRecord.getPayload();
                            // Layout: bytes 4 to 9 form a six-byte field, bytes 10 and 11 give the
                            // encrypted length, and the encrypted data starts at 12. Payloads
                            // shorter than 12 bytes are skipped.
                            if (payload == null || payload.length < 12) {
                                continue;
                            }
                            // The two length bytes are printed in decimal and joined: bytes 0 and
                            // 16 give "016", so 16, and bytes 1 and 2 give "12". Any negative byte
                            // yields a negative or unparseable text, hence a negative length, and
                            // copyPayloadRange then rejects the record.
                            int length = parseDecimalLength(String.format("%d%d", Byte.valueOf(payload[10]), Byte.valueOf(payload[11])));
                            byte[] encrypted = copyPayloadRange(payload, 12, length);
                            if (encrypted == null) {
                                continue;
                            }
                            // The six bytes become colon-separated two-digit hex. Bit 1 of the
                            // first byte is set and the top bit of the fifth is flipped, so 00 and
                            // 00 print as 02 and 80.
                            printJobInfo.setFilePath(String.format("%02x", Byte.valueOf((byte) (payload[4] | 2))) + ":" + String.format("%02x", Byte.valueOf(payload[5])) + ":" + String.format("%02x", Byte.valueOf(payload[6])) + ":" + String.format("%02x", Byte.valueOf(payload[7])) + ":" + String.format("%02x", Byte.valueOf((byte) (payload[8] ^ 128))) + ":" + String.format("%02x", Byte.valueOf(payload[9])));
                            // The key source is the unmodified six bytes as twelve lowercase hex
                            // digits, not the altered text stored above.
                            printJobInfo.setPassword(decryptPayload(encrypted, String.format("%02x%02x%02x%02x%02x%02x", Byte.valueOf(payload[4]), Byte.valueOf(payload[5]), Byte.valueOf(payload[6]), Byte.valueOf(payload[7]), Byte.valueOf(payload[8]), Byte.valueOf(payload[9])), "opsprinter"));
                            printJobInfo.incrementJobsStarted();
                        } else if (ndefRecord.toMimeType().equalsIgnoreCase("application/vnd.orgdesign.wifipairing")) {
                            // Same layout and checks as the branch above, but the six bytes are
                            // stored unmodified and a different seed is used.
                            byte[] payload = ndefRecord.getPayload();
                            if (payload == null || payload.length < 12) {
                                continue;
                            }
                            int length = parseDecimalLength(String.format("%d%d", Byte.valueOf(payload[10]), Byte.valueOf(payload[11])));
                            byte[] encrypted = copyPayloadRange(payload, 12, length);
                            if (encrypted == null) {
                                continue;
                            }
                            printJobInfo.setFilePath(String.format("%02x", Byte.valueOf(payload[4])) + ":" + String.format("%02x", Byte.valueOf(payload[5])) + ":" + String.format("%02x", Byte.valueOf(payload[6])) + ":" + String.format("%02x", Byte.valueOf(payload[7])) + ":" + String.format("%02x", Byte.valueOf(payload[8])) + ":" + String.format("%02x", Byte.valueOf(payload[9])));
                            printJobInfo.setPassword(decryptPayload(encrypted, String.format("%02x%02x%02x%02x%02x%02x", Byte.valueOf(payload[4]), Byte.valueOf(payload[5]), Byte.valueOf(payload[6]), Byte.valueOf(payload[7]), Byte.valueOf(payload[8]), Byte.valueOf(payload[9])), "odmsecseed"));
                            printJobInfo.incrementJobsStarted();
                        } else if (ndefRecord.toMimeType().equalsIgnoreCase("application/vnd.beltelio.wifipairing.wlan") || ndefRecord.toMimeType().equalsIgnoreCase("application/vnd.orgdesign.wifipairing.wlan")) {
                            // The version 1.0 layout has two-byte major and minor versions, then
                            // three fields, each led by a two-byte length: output path, encrypted
                            // password, source name. Payloads under 6 bytes are skipped.
                            byte[] payload = ndefRecord.getPayload();
                            if (payload == null || payload.length < 6) {
                                continue;
                            }
                            // Each two-byte number is its bytes printed as unpadded hex, joined
                            // and parsed as hex: 00 01 gives "01", so 1, and 00 0c gives "0c", so
                            // 12. Any version other than 1.0 is ignored without changing a
                            // counter.
                            int versionMajor = Integer.valueOf(String.format("%x%x", Byte.valueOf(payload[0]), Byte.valueOf(payload[1])), 16).intValue();
                            int versionMinor = Integer.valueOf(String.format("%x%x", Byte.valueOf(payload[2]), Byte.valueOf(payload[3])), 16).intValue();
                            if (versionMajor == 1 && versionMinor == 0) {
                                int outputPathStart = 6;
                                int outputPathLength = Integer.valueOf(String.format("%x%x", Byte.valueOf(payload[4]), Byte.valueOf(payload[5])), 16).intValue();
                                byte[] outputPathBytes = copyPayloadRange(payload, outputPathStart, outputPathLength);
                                int passwordLengthPos = outputPathStart + outputPathLength;
                                // Ensures the two password length bytes exist before they are
                                // read.
                                if (outputPathBytes == null || payload.length - passwordLengthPos < 2) {
                                    continue;
                                }
                                int passwordLength = Integer.valueOf(String.format("%x%x", Byte.valueOf(payload[passwordLengthPos]), Byte.valueOf(payload[passwordLengthPos + 1])), 16).intValue();
                                int passwordStart = passwordLengthPos + 2;
                                byte[] encryptedPassword = copyPayloadRange(payload, passwordStart, passwordLength);
                                // Also requires the two source-name length bytes to be present,
                                // which keeps the reads below in bounds.
                                if (encryptedPassword == null || payload.length - (passwordStart + passwordLength) < 2) {
                                    continue;
                                }
                                // Output path and password are set before the source name is
                                // checked. A record with a bad source name still changes them, but
                                // not the copies counter.
                                printJobInfo.setOutputPath(new String(outputPathBytes));
                                String seed;
                                if (ndefRecord.toMimeType().equalsIgnoreCase("application/vnd.beltelio.wifipairing.wlan")) {
                                    seed = "opsprinter";
                                } else {
                                    seed = "odmsecseed";
                                }
                                // Here the key source is the decoded output path text, and the
                                // seed follows the MIME type.
                                printJobInfo.setPassword(decryptPayload(encryptedPassword, printJobInfo.getOutputPath(), seed));
                                int sourceNameLengthPos = passwordStart + passwordLength;
                                int sourceNameLength = Integer.valueOf(String.format("%x%x", Byte.valueOf(payload[sourceNameLengthPos]), Byte.valueOf(payload[sourceNameLengthPos + 1])), 16).intValue();
                                int sourceNameStart = sourceNameLengthPos + 2;
                                byte[] sourceNameBytes = copyPayloadRange(payload, sourceNameStart, sourceNameLength);
                                if (sourceNameBytes == null) {
                                    continue;
                                }
                                printJobInfo.setSourceName(new String(sourceNameBytes));
                                printJobInfo.incrementCopies();
                            }
                        } else {
                            // Any other MIME type only bumps this counter.
                            printJobInfo.incrementCancels();
                        }
                    }
                }
            }
        }
        return printJobInfo;
    }

    /**
     * Returns -1 for unparseable text, which copyPayloadRange treats as invalid.
     */
    private static int parseDecimalLength(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns null for a null array, a negative start or length, or a range running past the end;
     * a zero length gives an empty array. For example, a 20-byte payload with start 12 allows
     * lengths 0 to 8.
     */
    private static byte[] copyPayloadRange(byte[] payload, int start, int length) {
        if (payload == null || start < 0 || length < 0 || start > payload.length || length > payload.length - start) {
            return null;
        }
        byte[] range = new byte[length];
        System.arraycopy(payload, start, range, 0, length);
        return range;
    }

    /**
     * Keeps only bytes 32 to 126. Control bytes and all bytes from 0x80 up, which are negative as
     * Java bytes, are dropped. A null payload yields an empty string.
     */
    private static String extractAsciiText(NdefRecord ndefRecord) {
        byte[] payload = ndefRecord.getPayload();
        if (payload == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer("");
        for (byte b : payload) {
            if (b >= 32 && b < Byte.MAX_VALUE) {
                stringBuffer.append(String.format("%c", Byte.valueOf(b)));
            }
        }
        return stringBuffer.toString();
    }

    private static boolean isIpv4Host(String host) {
        try {
            // getByName parses a literal address directly but may try name resolution for other
            // text. Any failure counts as not IPv4.
            if (InetAddress.getByName(host) instanceof Inet4Address) {
                return true;
            }
            return false;
        } catch (UnknownHostException unused) {
            return false;
        }
    }

    /**
     * The key is the SHA-256 of keySource followed by seed: 32 bytes, so an AES-256 key. Returns
     * an empty string if SHA-256 is unavailable and null if decryption fails.
     */
    private static String decryptPayload(byte[] encrypted, String keySource, String seed) {
        byte[] sha256 = sha256(keySource, seed);
        if (sha256 != null) {
            return aesDecrypt(sha256, encrypted);
        }
        return "";
    }

    private static String aesDecrypt(byte[] key, byte[] encrypted) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is the bytes of a fixed 16-character string in
            // the platform default charset.
            cipher.init(2, secretKeySpec, new IvParameterSpec("AdhocTagVersion1".getBytes()));
            // A padding or block-size error lands in the catch and yields null. The plaintext is
            // decoded with the default charset.
            return new String(cipher.doFinal(encrypted));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, e.getMessage());
            return null;
        }
    }

    /**
     * Hashes the concatenation, encoded with the default charset. Returns null only if SHA-256 is
     * missing.
     */
    private static byte[] sha256(String first, String second) {
        String joined = first + second;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(joined.getBytes());
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
