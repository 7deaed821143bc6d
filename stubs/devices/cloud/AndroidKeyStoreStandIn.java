/*
 * Stand-in for Android's "AndroidKeyStore" key store, which the Robolectric host does not have:
 * a JCA provider holding key entries in memory for the life of the process. The cloud sign-in
 * stand-in installs it and puts the app's client key into it.
 */
package cloud;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AndroidKeyStoreStandIn extends KeyStoreSpi {
    private static final Map<String, Key> keys = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, Certificate[]> chains = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Registers the provider once per process. */
    static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Provider provider = new Provider("AndroidKeyStore", "1.0", "in-memory Android key store") {
            };
            provider.put("KeyStore.AndroidKeyStore", AndroidKeyStoreStandIn.class.getName());
            Security.addProvider(provider);
        }
    }

    /** Puts a key entry as the platform would after a key import. */
    static void putKey(String alias, Key key) {
        keys.put(alias, key);
        chains.remove(alias);
    }

    @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return chains.get(alias); }
    @Override public Certificate engineGetCertificate(String alias) {
        Certificate[] chain = chains.get(alias);
        return chain == null || chain.length == 0 ? null : chain[0];
    }
    /**
     * Gives the current time on every call for any stored alias, unlike Android's key store, which
     * reports when the entry was actually created.
     */
    @Override public Date engineGetCreationDate(String alias) { return keys.containsKey(alias) ? new Date() : null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        keys.put(alias, key);
        chains.put(alias, chain);
    }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException();
    }
    /**
     * Throws here, unlike Android's key store, which stores a trusted certificate entry under the
     * alias; for the same reason engineIsCertificateEntry is always false.
     */
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException();
    }
    @Override public void engineDeleteEntry(String alias) {
        keys.remove(alias);
        chains.remove(alias);
    }
    @Override public Enumeration<String> engineAliases() {
        synchronized (keys) {
            return Collections.enumeration(new java.util.ArrayList<>(keys.keySet()));
        }
    }
    @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
    @Override public int engineSize() { return keys.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException();
    }
    /**
     * Ignores the stream, unlike Android's key store, which throws IllegalArgumentException when a
     * non-null stream is passed to load.
     */
    @Override public void engineLoad(InputStream stream, char[] password) {
    }
}
