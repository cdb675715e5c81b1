/*
 * Stand-in for the customer registration (OTP and PIN set-up) that the SDK does not include: it
 * leaves what registration would. The customer's RSA key pair is made here; the private key's
 * PKCS#8 bytes are split into two fragments whose XOR is the key. The server's record holds the PIN
 * hash, the public key, one fragment and the balance; the device keeps the other fragment and the
 * verified flag.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import branotia.PreferenceStore;

public final class Registration {
    public final KeyPair keys;
    public final String localFragment;
    public final JSONObject serverRecord;

    private Registration(KeyPair keys, String localFragment, JSONObject serverRecord) {
        this.keys = keys;
        this.localFragment = localFragment;
        this.serverRecord = serverRecord;
    }

    public static KeyPair rsaKeys() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static Registration of(String pin, long balance) throws GeneralSecurityException, JSONException {
        KeyPair keys = rsaKeys();
        byte[] key = keys.getPrivate().getEncoded();
        byte[] local = new byte[key.length];
        new SecureRandom().nextBytes(local);
        byte[] server = new byte[key.length];
        for (int i = 0; i < key.length; i++) server[i] = (byte) (key[i] ^ local[i]);
        Base64.Encoder b64 = Base64.getEncoder();
        JSONObject record = new JSONObject().put("pin_hash", sha256(pin)).put("public_key", b64.encodeToString(keys.getPublic().getEncoded()))
                .put("private_key_server_fragment", b64.encodeToString(server)).put("balance", balance);
        return new Registration(keys, b64.encodeToString(local), record);
    }

    public static String sha256(String text) throws GeneralSecurityException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** What registration leaves on the device. */
    public void onDevice(PreferenceStore store) {
        store.putBoolean("branotia_isVerified", true);
        store.putString("branotia_pk_local_fragment", localFragment);
    }
}
