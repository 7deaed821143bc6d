/*
 * Builds RS256-signed JWTs from a private key that is first installed from a bundled asset and
 * later read back. storeKeyStore decrypts the "ECK" asset, loads it as PKCS12 and copies the first
 * entry with both a private key and a certificate chain under one fixed alias. On API 18 and up
 * that copy goes to the Android key store; below that it goes to a PKCS12 file in an app-private
 * directory. loadPrivateKey reads the key back from the same place, and createToken joins the
 * base64url header, claims and signature with dots. The alias, directory, file name and store
 * password are byte arrays that the codec turns into strings; until a key has been stored,
 * createToken returns null.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Locale;

import jp.co.beltelio.prt.PrintUtil.Printing.DcfaClassLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs JWT assertions with a private key kept in a key store.
 */
public class JwtTokenSigner {

    /**
     * Encoded key store password; only its decoded form is used, both to open the bundled asset
     * and to write and read the PKCS12 file.
     */
    private static final byte[] keystorePassword = new byte[] {
            (byte)0xa1, (byte)0x99, (byte)0x61, (byte)0x25, (byte)0x95,
            (byte)0x8c, (byte)0x38, (byte)0xce, (byte)0xf2, (byte)0xf9,
            (byte)0x7b, (byte)0xd6, (byte)0xc2, (byte)0x87, (byte)0x7c,
            (byte)0x00, (byte)0x59, (byte)0xfe, (byte)0x2a, (byte)0x1e,
            (byte)0x50, (byte)0x14, (byte)0x01, (byte)0xb3, (byte)0xf4,
            (byte)0xe1, (byte)0x04, (byte)0x00, (byte)0xd0, (byte)0x93,
            (byte)0xb5, (byte)0x74, (byte)0xca, (byte)0x00, (byte)0xf0,
            (byte)0xc5, (byte)0x34, (byte)0x49, (byte)0xf7, (byte)0x45,
            (byte)0x7e, (byte)0x8c, (byte)0x93, (byte)0x38, (byte)0x66,
            (byte)0x05, (byte)0x31, (byte)0x0e, (byte)0x23, (byte)0x86,
            (byte)0xd6, (byte)0xea, (byte)0x87, (byte)0x13, (byte)0xa1,
            (byte)0xdc, (byte)0x49, (byte)0xfc, (byte)0xbc, (byte)0x99,
            (byte)0x91, (byte)0xfe, (byte)0x28, (byte)0xde, (byte)0x1e
    };

    /**
     * Encoded alias under which the key is stored and looked up; storeKeyStore files the asset's
     * entry under this name whatever alias it had there.
     */
    private static final byte[] keyAlias = new byte[] {
            (byte)0xa1, (byte)0xbd, (byte)0xd2, (byte)0x3e, (byte)0x90,
            (byte)0x5d, (byte)0x87, (byte)0x7d, (byte)0x5f, (byte)0x6e,
            (byte)0x88, (byte)0xe7, (byte)0xf1, (byte)0xc6, (byte)0x41,
            (byte)0x67, (byte)0x82, (byte)0xc2, (byte)0x70, (byte)0xb2,
            (byte)0xc5, (byte)0x3d, (byte)0x3f, (byte)0xe9, (byte)0x22,
            (byte)0x9a, (byte)0x77, (byte)0x09, (byte)0x28, (byte)0x48,
            (byte)0x0e, (byte)0x97, (byte)0x89, (byte)0x8c, (byte)0x29,
            (byte)0x0f, (byte)0xa9, (byte)0x8e, (byte)0x82, (byte)0x31,
            (byte)0x05, (byte)0x41, (byte)0x68, (byte)0xc8, (byte)0xf9,
            (byte)0x5d, (byte)0x5c, (byte)0x6e, (byte)0x3b, (byte)0x84,
            (byte)0xb9, (byte)0xfb, (byte)0xf7, (byte)0x66, (byte)0xbf,
            (byte)0x2c, (byte)0xc3, (byte)0xa4, (byte)0x8e, (byte)0xe6,
            (byte)0x31, (byte)0x0b, (byte)0x06, (byte)0x43, (byte)0xea
    };

    /**
     * Encoded name of the app-private directory that holds the PKCS12 file below API 18.
     */
    private static final byte[] keyDirectoryName = new byte[] {
            (byte)0xa1, (byte)0xd4, (byte)0x26, (byte)0xba, (byte)0x3c,
            (byte)0xa6, (byte)0x7b, (byte)0x8c, (byte)0x56, (byte)0xde,
            (byte)0xd0, (byte)0x11, (byte)0xea, (byte)0x21, (byte)0xad,
            (byte)0xc6, (byte)0x51, (byte)0x6a, (byte)0x84, (byte)0xa8,
            (byte)0xed, (byte)0xe2, (byte)0xe7, (byte)0xac, (byte)0x17,
            (byte)0x4a, (byte)0xdd, (byte)0x10, (byte)0x43, (byte)0x9f,
            (byte)0xe4, (byte)0xef, (byte)0x2b, (byte)0xb3, (byte)0xc2,
            (byte)0xf0, (byte)0xc4, (byte)0x84, (byte)0xd4, (byte)0xbe,
            (byte)0x64, (byte)0xc9, (byte)0xdf, (byte)0x88, (byte)0x71,
            (byte)0x5d, (byte)0xc0, (byte)0x41, (byte)0xfe, (byte)0x7b,
            (byte)0xde, (byte)0x34, (byte)0x72, (byte)0xcb, (byte)0x61,
            (byte)0x97, (byte)0xb6, (byte)0xb0, (byte)0x0a, (byte)0xdb,
            (byte)0xe1, (byte)0x04, (byte)0x60, (byte)0xc0, (byte)0xd0
    };

    /**
     * Encoded name of the PKCS12 file inside that directory.
     */
    private static final byte[] keyFileName = new byte[] {
            (byte)0xa1, (byte)0x0f, (byte)0x22, (byte)0x91, (byte)0x64,
            (byte)0x7a, (byte)0xad, (byte)0x0c, (byte)0x21, (byte)0xfd,
            (byte)0xe3, (byte)0xc2, (byte)0x10, (byte)0x7e, (byte)0x7a,
            (byte)0xed, (byte)0x06, (byte)0x2c, (byte)0xa0, (byte)0x6c,
            (byte)0xa0, (byte)0x4e, (byte)0x5f, (byte)0x70, (byte)0xa0,
            (byte)0x89, (byte)0xed, (byte)0x24, (byte)0xc2, (byte)0xff,
            (byte)0x5c, (byte)0x18, (byte)0xe5, (byte)0x4b, (byte)0x83,
            (byte)0x36, (byte)0xf4, (byte)0x1c, (byte)0x92, (byte)0x41,
            (byte)0x9c, (byte)0xcd, (byte)0x52, (byte)0x16, (byte)0x27,
            (byte)0x5e, (byte)0x8d, (byte)0x63, (byte)0x7b, (byte)0xd7,
            (byte)0x58, (byte)0xf7, (byte)0x9a, (byte)0xf3, (byte)0xf1,
            (byte)0x93, (byte)0x0c, (byte)0xd9, (byte)0x22, (byte)0xc3,
            (byte)0x7c, (byte)0xa7, (byte)0x18, (byte)0x17, (byte)0xf4
    };

    private Context context;
    /**
     * Codec that decrypts the byte arrays and the asset; the constructor creates it and calls
     * loadDexMethods before any other method can use it.
     */
    private DcfaClassLoader codec;

    public JwtTokenSigner(Context context) {
        this.context = context;

        // Done once per signer, before any getPaddedSize, decryptData or stripTrailingZeros call
        // made by the other methods.
        codec = new DcfaClassLoader(this.context);
        codec.loadDexMethods();
    }

    /**
     * Produces the third JWT part: the base64url signature, without padding or line breaks, over
     * the already encoded header and claims.
     */
    private String signToken(final String header,
                             final String payload, PrivateKey key)
            throws java.io.UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, SignatureException {

        // SHA256withRSA is the JCA name for the RS256 algorithm that buildJwtHeader declares.
        Signature signer = java.security.Signature.getInstance("SHA256withRSA");
        key = loadPrivateKey();
        signer.initSign(key);
        // The signing input is the two encoded parts joined by a dot, exactly as they appear at
        // the front of the finished token.
        String target = header + "." + payload;
        signer.update(target.getBytes("UTF-8"));
        byte[] sign = signer.sign();
        // URL_SAFE together with NO_WRAP gives base64url with no line breaks, as JWT needs.
        // NO_PADDING drops the trailing padding characters.
        return Base64.encodeToString(sign, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Runs value through codec.decryptData into an output buffer sized by
     * codec.getPaddedSize(value.length) rather than value.length. Callers that need text must
     * strip the trailing zero bytes themselves, as decodeToString does.
     */
    private byte[] obfuscateBytes(byte[] value)
            throws java.io.UnsupportedEncodingException {
        byte[] ret = new byte[codec.getPaddedSize(value.length)];
        // the lower-cased package name is the key
        byte[] password = context.getPackageName().toLowerCase(Locale.ENGLISH).getBytes("UTF-8");

        codec.decryptData(password, value, ret);

        return ret;
    }

    /**
     * Turns one of the encoded constants into text: decrypt, drop trailing zero bytes, then read
     * as UTF-8. It decrypts again on every call and caches nothing.
     */
    private String decodeToString(byte[] value) throws java.io.UnsupportedEncodingException {
        byte[] target = obfuscateBytes(value);

        return new String(DcfaClassLoader.stripTrailingZeros(target), "UTF-8");
    }

    /**
     * Returns the JSON header with typ JWT and alg RS256, in base64url form without padding or
     * line breaks.
     */
    private String buildJwtHeader()
            throws java.io.UnsupportedEncodingException, JSONException {

        JSONObject headerObj = new JSONObject();
        headerObj.put("typ", "JWT");
        headerObj.put("alg", "RS256");

        String typ = headerObj.toString();

        String header = Base64.encodeToString(typ.getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        return header;
    }

    /**
     * Builds the claim set and encodes it the same way as the header; the local named header
     * actually holds the encoded claims.
     */
    private String buildJwtClaims()
            throws java.io.UnsupportedEncodingException, JSONException {

        JSONObject jwtClaims = new JSONObject();
        // exp is in seconds since the epoch: for example, 1700000000000 ms divided by 1000 plus
        // 300 gives 1700000300.
        jwtClaims.put("exp", System.currentTimeMillis() / 1000 + 5 * 60); // valid for five minutes
        jwtClaims.put("sub", "YOUR_CLIENT_ID");
        jwtClaims.put("aud", "https://auth.example:443/amserver/oauth2/access_token");
        jwtClaims.put("iss", "http://localhost");

        String payload = jwtClaims.toString();

        String header = Base64.encodeToString(payload.getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        return header;
    }

    /**
     * Reads the whole "ECK" asset into memory in 1024-byte chunks until read returns 0 or -1; an
     * empty asset yields an empty array.
     */
    private byte[] readAssetKey() throws IOException {
        int readLength = 0;
        byte[] buffer = new byte[1024];
        InputStream is = context.getAssets().open("ECK");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((readLength = is.read(buffer)) > 0) {
            bos.write(buffer, 0, readLength);
        }

        bos.close();
        is.close();

        return bos.toByteArray();
    }

    /**
     * Deletes every alias in this app's Android key store, not only the one this class writes. It
     * leaves the PKCS12 file used below API 18 in place, and it prints and swallows any failure.
     */
    public void clearKeyStore() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                ks.deleteEntry(alias);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh token on each call, with exp taken from the current time. It returns null
     * when no key can be loaded or when any step throws.
     */
    public String createToken() {
        PrivateKey key = loadPrivateKey();

        if (key != null) {
            try {
                final String header = buildJwtHeader();
                final String payload = buildJwtClaims();
                final String signature = signToken(header, payload, key);
                final String jwt = header + "." + payload + "." + signature;

                return jwt;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the private key stored under the decoded keyAlias. It returns null when that alias
     * is absent, when its key is null, or when anything throws, such as a missing PKCS12 file
     * below API 18.
     */
    public PrivateKey loadPrivateKey() {
        KeyStore ks = null;
        FileInputStream fis = null;

        try {
            // API 18+ keeps the key in the Android key store, older versions in a PKCS12 file
            if (Build.VERSION.SDK_INT >= 18) {
                ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);
                Enumeration<String> aliases = ks.aliases();
                while(aliases.hasMoreElements()){
                    String alias = aliases.nextElement();
                    // keyAlias is decoded again for every alias in the store, so the codec runs
                    // once per entry.
                    if (decodeToString(keyAlias).equals(alias)) {
                        PrivateKey key = (PrivateKey) ks.getKey(alias, "".toCharArray());
                        if (key != null) {
                            return key;
                        }
                    }
                }
            }
            else {
                ks = KeyStore.getInstance("PKCS12");

                File dir = this.context.getDir(decodeToString(keyDirectoryName), Context.MODE_PRIVATE);
                File flKey = new File(dir, decodeToString(keyFileName));
                fis = new FileInputStream(flKey);
                // Opens the file with the same decoded password that storeKeyStore used to write
                // it; a file that will not load throws and ends in null.
                ks.load(fis, decodeToString(keystorePassword).toCharArray());

                Enumeration<String> aliases = ks.aliases();
                while(aliases.hasMoreElements()){
                    String alias = aliases.nextElement();
                    if (decodeToString(keyAlias).equals(alias)) {
                        PrivateKey key = (PrivateKey) ks.getKey(alias, "".toCharArray());
                        if (key != null) {
                            return key;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return of a found key, so the file stream is
            // always closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Installs the bundled key: decrypts the asset, loads it as PKCS12 and copies the first entry
     * that has both a private key and a certificate chain. Returns true as soon as one entry is
     * stored, and false when no entry qualifies or any step throws.
     */
    public boolean storeKeyStore() {
        KeyStore in = null;
        KeyStore out = null;
        FileOutputStream fos = null;
        ByteArrayInputStream is = null;

        try {
            // the bundled key store asset is decrypted before loading
            is = new ByteArrayInputStream(obfuscateBytes(readAssetKey()));
            in = KeyStore.getInstance("PKCS12");
            in.load(is, decodeToString(keystorePassword).toCharArray());

            if (Build.VERSION.SDK_INT >= 18) {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);

                Enumeration<String> aliases = in.aliases();
                while(aliases.hasMoreElements()){
                    final String alias = aliases.nextElement();
                    PrivateKey pkey = (PrivateKey) in.getKey(alias, "".toCharArray());
                    Certificate[] chain = in.getCertificateChain(alias);
                    if (pkey != null && chain != null) {
                        // Under the KeyStore contract, this replaces any entry that already uses
                        // the decoded alias, so running this again overwrites the stored key.
                        ks.setKeyEntry(decodeToString(keyAlias), pkey, null, chain);
                        return true;
                    }
                }
            }
            else {
                // A new empty PKCS12 store is built, so the file written holds only this one entry
                // and replaces the file's earlier contents.
                out = KeyStore.getInstance("PKCS12");
                out.load(null);

                Enumeration<String> aliases = in.aliases();
                while(aliases.hasMoreElements()){
                    final String alias = aliases.nextElement();
                    PrivateKey pkey = (PrivateKey) in.getKey(alias, "".toCharArray());
                    Certificate[] chain = in.getCertificateChain(alias);
                    if (pkey != null && chain != null) {
                        File dir = this.context.getDir(decodeToString(keyDirectoryName), Context.MODE_PRIVATE);
                        File flKey = new File(dir, decodeToString(keyFileName));
                        if (flKey.exists() == false) {
                            flKey.createNewFile();
                        }
                        fos = new FileOutputStream(flKey);
                        out.setKeyEntry(decodeToString(keyAlias), pkey, null, chain);
                        // Written with the decoded keystorePassword, the same password that
                        // loadPrivateKey uses to open the file.
                        out.store(fos, decodeToString(keystorePassword).toCharArray());
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether the store succeeded, returned early or threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return false;
    }
}
