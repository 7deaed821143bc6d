/*
 * Builds a signed RS256 JSON Web Token from a private key that it first imports from a bundled
 * PKCS#12 asset into device storage. savePK reads the asset named by TARGET and decodes it, along
 * with the store password, through the DCFAModule loaded in the constructor. It copies the first
 * entry that has both a key and a certificate chain into the Android keystore on API 18 and later,
 * or into an app-private PKCS#12 file on earlier versions. restorePK reads the key back from the
 * same place under the decoded alias, and getJWT needs that key, so savePK must have succeeded
 * earlier or getJWT returns null. Every encoded name and the password pass through dcByte, which
 * seeds the decoding with the lower-cased package name.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Locale;

import jp.co.beltelio.prt.PrintUtil.Printing.DCFAModule;

import org.json.JSONObject;

/**
 * PKManager
 */
public class PKManager {

    /**
     * TAG
     */
    public static final String TAG = "PKManager";

    /**
     * ターゲット
     */
    private static final String TARGET = "ECK";

    /**
     * パスワード暗号化文字列
     */
    private static final byte[] ENC_PASSWORD = new byte[] {
            (byte)0xa1, (byte)0x99, 0x61, 0x25, (byte)0x95, (byte)0x8c,
            0x38, (byte)0xce, (byte)0xf2, (byte)0xf9, 0x7b, (byte)0xd6,
            (byte)0xc2, (byte)0x87, 0x7c, 0x00, 0x59, (byte)0xfe, 0x2a, 0x1e,
            0x50, 0x14, 0x01, (byte)0xb3, (byte)0xf4, (byte)0xe1, 0x04, 0x00,
            (byte)0xd0, (byte)0x93, (byte)0xb5, 0x74, (byte)0xca, 0x00,
            (byte)0xf0, (byte)0xc5, 0x34, 0x49, (byte)0xf7, 0x45, 0x7e,
            (byte)0x8c, (byte)0x93, 0x38, 0x66, 0x05, 0x31, 0x0e, 0x23,
            (byte)0x86, (byte)0xd6, (byte)0xea, (byte)0x87,
            0x13, (byte)0xa1, (byte)0xdc, 0x49, (byte)0xfc, (byte)0xbc,
            (byte)0x99, (byte)0x91, (byte)0xfe, 0x28, (byte)0xde, 0x1e
    };

    /**
     * alias暗号化文字列
     */
    private static final byte[] ENC_ALIAS = new byte[] {
            (byte)0xa1, (byte)0xbd, (byte)0xd2, 0x3e, (byte)0x90, 0x5d,
            (byte)0x87, 0x7d, 0x5f, 0x6e, (byte)0x88, (byte)0xe7, (byte)0xf1,
            (byte)0xc6, 0x41, 0x67, (byte)0x82, (byte)0xc2, 0x70, (byte)0xb2,
            (byte)0xc5, 0x3d, 0x3f, (byte)0xe9, 0x22, (byte)0x9a, 0x77, 0x09,
            0x28, 0x48, 0x0e, (byte)0x97, (byte)0x89, (byte)0x8c, 0x29, 0x0f,
            (byte)0xa9, (byte)0x8e, (byte)0x82, 0x31, 0x05, 0x41, 0x68,
            (byte)0xc8, (byte)0xf9, 0x5d, 0x5c, 0x6e, 0x3b, (byte)0x84,
            (byte)0xb9, (byte)0xfb, (byte)0xf7, 0x66, (byte)0xbf, 0x2c,
            (byte)0xc3, (byte)0xa4, (byte)0x8e, (byte)0xe6, 0x31, 0x0b,
            0x06, 0x43, (byte)0xea
    };

    /**
     * ディレクトリ暗号化文字列
     */
    private static final byte[] ENC_DIR = new byte[] {
            (byte)0xa1, (byte)0xd4, 0x26, (byte)0xba, 0x3c, (byte)0xa6,
            0x7b, (byte)0x8c, 0x56, (byte)0xde, (byte)0xd0, 0x11, (byte)0xea,
            0x21, (byte)0xad, (byte)0xc6, 0x51, 0x6a, (byte)0x84, (byte)0xa8,
            (byte)0xed, (byte)0xe2, (byte)0xe7, (byte)0xac, 0x17, 0x4a,
            (byte)0xdd, 0x10, 0x43, (byte)0x9f, (byte)0xe4, (byte)0xef,
            0x2b, (byte)0xb3, (byte)0xc2, (byte)0xf0, (byte)0xc4, (byte)0x84,
            (byte)0xd4, (byte)0xbe, 0x64, (byte)0xc9, (byte)0xdf, (byte)0x88,
            0x71, 0x5d, (byte)0xc0, 0x41, (byte)0xfe, 0x7b, (byte)0xde, 0x34,
            0x72, (byte)0xcb, 0x61, (byte)0x97, (byte)0xb6, (byte)0xb0, 0x0a,
            (byte)0xdb, (byte)0xe1, 0x04, 0x60, (byte)0xc0, (byte)0xd0
    };

    /**
     * ファイル名暗号化文字列
     */
    private static final byte[] ENC_FILE_NAME = new byte[] {
            (byte)0xa1, 0x0f, 0x22, (byte)0x91, 0x64, 0x7a, (byte)0xad,
            0x0c, 0x21, (byte)0xfd, (byte)0xe3, (byte)0xc2, 0x10, 0x7e,
            0x7a, (byte)0xed, 0x06, 0x2c, (byte)0xa0, 0x6c, (byte)0xa0, 0x4e,
            0x5f, 0x70, (byte)0xa0, (byte)0x89, (byte)0xed, 0x24, (byte)0xc2,
            (byte)0xff, 0x5c, 0x18, (byte)0xe5, 0x4b, (byte)0x83, 0x36,
            (byte)0xf4, 0x1c, (byte)0x92, 0x41, (byte)0x9c, (byte)0xcd, 0x52,
            0x16, 0x27, 0x5e, (byte)0x8d, 0x63, 0x7b, (byte)0xd7, 0x58,
            (byte)0xf7, (byte)0x9a, (byte)0xf3, (byte)0xf1, (byte)0x93,
            0x0c, (byte)0xd9, 0x22, (byte)0xc3, 0x7c, (byte)0xa7, 0x18, 0x17,
            (byte)0xf4
    };


    /**
     * Context
     */
    private Context mContext;

    /**
     * DCFAModule
     */
    private DCFAModule dcfaModule;

    /**
     * コンストラクタ.
     *
     * @param context
     */
    public PKManager(Context context) {
        mContext = context;
        // The module is created and loaded once here, before savePK, restorePK or the token
        // methods can reach dcByte, which calls pSize and dataDC on this instance.
        dcfaModule = new DCFAModule(mContext);
        dcfaModule.load();
    }

    /**
     * getJWT.
     *
     * @return jwt
     */
    public String getJWT() {
        String jwt = null;
        // Null is returned when no stored key is found or when any step of building the token
        // throws; the exception is only printed.
        PrivateKey pk = restorePK();
        if (pk != null) {
            try {
                String header = this.createHeader();
                String payload = this.createPayload();
                String signature = this.createSignature(header, payload, pk);
                // Joins the three base64url parts with dots into the compact
                // header.payload.signature form.
                jwt = new StringBuilder(header).append(".")
                    .append(payload).append(".").append(signature).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jwt;
    }

    /**
     * createHeader.
     *
     * @return header
     *
     * @throws Exception
     */
    private String createHeader() throws Exception {
        JSONObject jObject = new JSONObject();
        jObject.put("typ", "JWT");
        // RS256 here matches the SHA256withRSA algorithm that createSignature uses, so a verifier
        // reading the header picks the right check.
        jObject.put("alg", "RS256");

        // URL_SAFE swaps '+' and '/' for '-' and '_', and NO_WRAP keeps the output on one line so
        // it can sit inside a single dotted token.
        return Base64.encodeToString(
                jObject.toString().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * createPayload.
     *
     * @return payload
     *
     * @throws Exception
     */
    private String createPayload() throws Exception {
        JSONObject jObject = new JSONObject();
        long timeL = System.currentTimeMillis();
        // exp is in seconds, not milliseconds: for example 1700000000123 ms becomes 1700000000,
        // and adding 300 gives an expiry five minutes later.
        timeL = timeL / 1000;
        jObject.put("exp", timeL + 300);
        // The subject, audience and issuer claims are fixed strings, so only exp changes between
        // calls.
        jObject.put("sub", "CLIENT_ID_PLACEHOLDER");
        jObject.put("aud", "https://account.printvendor.example:443/amserver/oauth2/access_token");
        jObject.put("iss", "http://localhost");

        return Base64.encodeToString(
                jObject.toString().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * createSignature.
     *
     * @param header
     * @param payload
     * @param pk
     *
     * @return signatureStr
     *
     * @throws Exception
     */
    private String createSignature(String header, String payload, PrivateKey pk) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        PrivateKey priv = restorePK();
        signature.initSign(priv);
        // The signed bytes are exactly the dot-joined encoded header and payload that getJWT later
        // prefixes to the signature, so any change to either part must happen before this step.
        signature.update(new StringBuilder(header).append(".").append(payload).toString().getBytes("UTF-8"));
        byte[] signatureBytes = signature.sign();

        return Base64.encodeToString(
                signatureBytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * 秘密鍵保存.
     *
     * @return true=成功、false=失敗.
     */
    public boolean savePK() {
        InputStream fi = null;
        FileOutputStream fo = null;
        boolean ret = false;
        try {
            // A missing asset or a decoding failure is caught by the outer handler, and the method
            // then returns false.
            fi = new ByteArrayInputStream(dcByte(readTarget()));

            KeyStore p12 = null;
            try {
                p12 = KeyStore.getInstance("PKCS12");
                // The decoded password must match the one restorePK uses for the PKCS#12 file on
                // older devices.
                p12.load(fi, dcStr(ENC_PASSWORD).toCharArray());

                // The Android keystore provider exists only from API 18, so earlier versions keep
                // the key in a password-protected file instead.
                if (Build.VERSION.SDK_INT >= 18) {
                    KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                    // load(null) initializes the provider's store and must come before aliases or
                    // setKeyEntry are called.
                    ks.load(null);
                    Enumeration<String> aliases = p12.aliases();
                    // Only the first alias that has both a key and a chain is copied, after which
                    // the loop breaks; if no alias qualifies, ret stays false.
                    while (aliases.hasMoreElements()) {
                        String aliase = aliases.nextElement();
                        PrivateKey key = (PrivateKey)p12.getKey(aliase, "".toCharArray());
                        Certificate[] chain = p12.getCertificateChain(aliase);
                        if (key != null && chain != null) {
                            // The entry is saved under the decoded ENC_ALIAS rather than the alias
                            // it had in the asset, because restorePK looks it up by that name.
                            ks.setKeyEntry(dcStr(ENC_ALIAS), key, null, chain);
                            ret = true;
                            break;
                        }
                    }
                } else {
                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    // An empty in-memory PKCS#12 store is created here and then written out in one
                    // step with store.
                    ks.load(null);
                    Enumeration<String> aliases = p12.aliases();
                    while (aliases.hasMoreElements()) {
                        String aliase = aliases.nextElement();
                        PrivateKey key = (PrivateKey)p12.getKey(aliase, "".toCharArray());
                        Certificate[] chain = p12.getCertificateChain(aliase);
                        if (key != null && chain != null) {
                            // The directory and file names are decoded at run time and must build
                            // the same path that restorePK opens.
                            File file = new File(mContext.getDir(dcStr(ENC_DIR), Context.MODE_PRIVATE), dcStr(ENC_FILE_NAME));
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            fo = new FileOutputStream(file);
                            ks.setKeyEntry(dcStr(ENC_ALIAS), key, null, chain);
                            // store writes the whole keystore to the file, replacing any earlier
                            // contents, under the same decoded password.
                            ks.store(fo, dcStr(ENC_PASSWORD).toCharArray());
                            ret = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not the import succeeded; errors while closing
            // are only printed.
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * 秘密鍵復元.
     *
     * @return 秘密鍵.
     */
    public PrivateKey restorePK() {
        FileInputStream fi = null;
        try {
            // The branch must follow the same API-level split as savePK, or the key is looked for
            // where it was never written.
            if (Build.VERSION.SDK_INT >= 18) {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);
                Enumeration<String> aliases = ks.aliases();
                while (aliases.hasMoreElements()) {
                    String aliase = aliases.nextElement();
                    // Entries under any other alias are skipped; the first matching alias with a
                    // non-null key is returned at once.
                    if (dcStr(ENC_ALIAS).equals(aliase)) {
                        PrivateKey key = (PrivateKey)ks.getKey(aliase, "".toCharArray());
                        if (key != null) {
                            return key;
                        }
                    }
                }
            } else {
                try {
                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    File file = new File(mContext.getDir(dcStr(ENC_DIR), Context.MODE_PRIVATE), dcStr(ENC_FILE_NAME));
                    // On a device where savePK never ran, the file is missing, and the inner
                    // handler prints the error so the method returns null.
                    fi = new FileInputStream(file);
                    ks.load(fi, dcStr(ENC_PASSWORD).toCharArray());
                    Enumeration<String> aliases = ks.aliases();
                    while (aliases.hasMoreElements()) {
                        String aliase = aliases.nextElement();
                        if (dcStr(ENC_ALIAS).equals(aliase)) {
                            PrivateKey key = (PrivateKey) ks.getKey(aliase, "".toCharArray());
                            if (key != null) {
                                return key;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This close also runs after an early return from inside the loop, because the finally
            // block always executes.
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 秘密鍵削除.
     */
    public void deleteAllPK() {
        try {
            // Every alias in this app's Android keystore is deleted, not only the one savePK
            // writes.
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String aliase = aliases.nextElement();
                ks.deleteEntry(aliase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ターゲット読込.
     *
     * @throws Exception.
     */
    private byte[] readTarget() throws Exception {
        // ターゲット読込
        byte[] b = new byte[1024];
        AssetManager assets = mContext.getAssets();
        // The whole asset is read into memory in 1024-byte chunks.
        InputStream fi = assets.open(TARGET);
        ByteArrayOutputStream bops = new ByteArrayOutputStream();
        int i = 0;
        while (true) {
            i = fi.read(b);
            // read returns -1 at the end of the stream, which ends the loop.
            if (i <= 0) {
                break;
            }
            bops.write(b, 0, i);
        }
        bops.close();
        fi.close();
        return bops.toByteArray();
    }

    /**
     * 文字列復号化.
     *
     * @param ebyta 暗号化文字列.
     * @return 復号化文字列.
     * @throws Exception.
     */
    private String dcStr(byte[] ebyta) throws Exception {
        byte[] dByta = dcByte(ebyta);
        // The buffer from dcByte is sized by pSize rather than by the content, so it goes through
        // DCFAModule.trimByte before being read as UTF-8.
        return new String(DCFAModule.trimByte(dByta), "UTF-8");
    }

    /**
     * バイト列復号化.
     *
     * @param ebyta 暗号化バイト列.
     * @return 復号化バイト列.
     * @throws Exception.
     */
    private byte[] dcByte(byte[] ebyta) throws Exception {
        // パッケージ名を復号化のシードとして使用
        byte[] psbyta = new byte[dcfaModule.pSize(ebyta.length)];
        // Lower-casing with Locale.ENGLISH keeps the seed the same under any device locale, such
        // as one with a dotless i. A different package name yields different decoded values for
        // every encoded field.
        byte[] sd = mContext.getPackageName().toLowerCase(Locale.ENGLISH).getBytes("UTF-8");
        // dataDC writes its output into psbyta, which this method then returns.
        dcfaModule.dataDC(sd, ebyta, psbyta);

        return psbyta;
    }
}
