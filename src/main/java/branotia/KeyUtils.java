package branotia;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import branotia.core.data.SdkException;

/** The customer's RSA key: PKCS#8 bytes to a key, and SHA256withRSA signatures in Base64. */
public final class KeyUtils {
    private KeyUtils() {
    }

    public static PrivateKey toPrivateKey(byte[] pkcs8) throws SdkException {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (GeneralSecurityException e) {
            throw new SdkException("INVALID_PRIVATE_KEY", e);
        }
    }

    public static String signData(String data, PrivateKey key) throws SdkException {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            return sign(signature, data);
        } catch (GeneralSecurityException e) {
            throw new SdkException("SIGNING_FAILED", e);
        }
    }

    /** Signs with a Signature that is already initialised for signing, such as a biometric one. */
    public static String sign(Signature signature, String data) throws GeneralSecurityException {
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64Utils.encode(signature.sign());
    }
}
