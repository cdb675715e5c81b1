/*
 * Stores strings and booleans in a private SharedPreferences file, with each value encrypted by
 * AES/GCM under a single AndroidKeyStore key that open creates on first use. A stored value is
 * Base64 of one IV-length byte, then the IV, then the ciphertext with its tag. Booleans are kept
 * as their string form. A read that fails is logged and returns the caller's default, while a
 * failed encryption throws.
 */
package branotia;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The customer's data on the device. Values are kept in SharedPreferences, each one encrypted with
 * AES/GCM under a key that the AndroidKeyStore holds; a value that cannot be read counts as absent.
 */
public final class PreferenceStore {
    private static final String KEY_ALIAS = "branotia_store_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private final SharedPreferences preferences;
    private final SecretKey key;

    private PreferenceStore(SharedPreferences preferences, SecretKey key) {
        this.preferences = preferences;
        this.key = key;
    }

    public static PreferenceStore open(Context context) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The key is generated only when the alias is missing, so values written earlier stay
        // decryptable on later launches.
        if (!keyStore.containsAlias(KEY_ALIAS)) BiometricUtils.generateAesKey(KEY_ALIAS);
        SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        return new PreferenceStore(context.getSharedPreferences("branotia_secure_store", Context.MODE_PRIVATE), key);
    }

    public String getString(String name, String defaultValue) {
        String stored = preferences.getString(name, null);
        if (stored == null) return defaultValue;
        try {
            ByteBuffer buffer = ByteBuffer.wrap(Base64Utils.decode(stored));
            // The first byte gives the IV length. For example, a 12-byte IV and a 5-byte value
            // take 1 + 12 + 5 + 16 tag bytes, which is 34 bytes before Base64.
            byte[] iv = new byte[buffer.get()];
            buffer.get(iv);
            byte[] encrypted = new byte[buffer.remaining()];
            buffer.get(encrypted);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            SdkUtils.logException("PreferenceStore", e);
            return defaultValue;
        }
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name, null);
        // Any stored text other than "true", ignoring case, parses as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void putString(String name, String value) {
        // A null value deletes the entry, so a later getString returns the caller's default.
        if (value == null) {
            remove(name);
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the provider chooses one for each write; it is stored beside the
            // ciphertext because decryption needs it.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            ByteBuffer buffer = ByteBuffer.allocate(1 + iv.length + encrypted.length);
            // This is the same layout that getString reads back, with the IV length held in a
            // single byte.
            buffer.put((byte) iv.length).put(iv).put(encrypted);
            // apply writes to disk in the background, but reads in this process see the new value
            // at once.
            preferences.edit().putString(name, Base64Utils.encode(buffer.array())).apply();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt " + name, e);
        }
    }

    public void putBoolean(String name, boolean value) {
        putString(name, String.valueOf(value));
    }

    public void remove(String name) {
        preferences.edit().remove(name).apply();
    }

    public void clear() {
        // Clears every entry in this preferences file but leaves the keystore key in place.
        preferences.edit().clear().apply();
    }
}
