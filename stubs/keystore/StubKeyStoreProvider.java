/*
 * Stand-in for the device's AndroidKeyStore, which Robolectric does not have: an in-memory JCA
 * provider under the same name, installed by tests and the example only. It serves the calls the
 * SDK makes: KeyStore, KeyGenerator "AES" and KeyPairGenerator "EC" taking a KeyGenParameterSpec,
 * and, for its own keys, Cipher "AES/GCM/NoPadding" and Signature "SHA256withECDSA", which throw
 * KeyPermanentlyInvalidatedException once invalidate() plays a new fingerprint enrolment.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Keeps every key in one static map that all store instances share and that only install() or
 * deleteEntry empties, so a key outlives the KeyStore object that made it. Unlike AndroidKeyStore,
 * it enforces none of the spec's purposes or user-authentication rules, and a key becomes invalid
 * only when invalidate() is called.
 */
public final class StubKeyStoreProvider extends Provider {
    private static final Map<String, StubKey> KEYS = new ConcurrentHashMap<>();

    /** A key that lives in the store: it wraps a JDK key and can be invalidated. */
    public abstract static class StubKey implements Key {
        final Key key;
        volatile boolean invalidated;

        StubKey(Key key) {
            this.key = key;
        }

        @Override public String getAlgorithm() { return key.getAlgorithm(); }
        @Override public String getFormat() { return null; }
        @Override public byte[] getEncoded() { return null; }

        Key unwrap() throws KeyPermanentlyInvalidatedException {
            if (invalidated) throw new KeyPermanentlyInvalidatedException();
            return key;
        }
    }

    static final class StubSecretKey extends StubKey implements SecretKey {
        StubSecretKey(SecretKey key) { super(key); }
    }

    static final class StubPrivateKey extends StubKey implements PrivateKey {
        StubPrivateKey(PrivateKey key) { super(key); }
    }

    public StubKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for AndroidKeyStore");
        add("KeyStore", "AndroidKeyStore", Store::new, false);
        add("KeyGenerator", "AES", AesGenerator::new, false);
        add("KeyPairGenerator", "EC", EcGenerator::new, false);
        add("Cipher", "AES/GCM/NoPadding", GcmCipher::new, true);
        add("Signature", "SHA256withECDSA", EcSignature::new, true);
    }

    private void add(String type, String algorithm, Supplier<Object> factory, boolean ownKeysOnly) {
        putService(new Service(this, type, algorithm, StubKeyStoreProvider.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return factory.get();
            }

            @Override
            public boolean supportsParameter(Object parameter) {
                return !ownKeysOnly || parameter instanceof StubKey;
            }
        });
    }

    /** Puts a fresh, empty store first in line, as the device's own. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        KEYS.clear();
        Security.insertProviderAt(new StubKeyStoreProvider(), 1);
    }

    /** What a new fingerprint enrolment does to a key that requires user authentication. */
    public static void invalidate(String alias) {
        StubKey key = KEYS.get(alias);
        if (key != null) key.invalidated = true;
    }

    /** The JVM's own implementation of a service, to do the work behind this store's keys. */
    private static Provider worker(String service) {
        for (Provider provider : Security.getProviders(service)) {
            if (!"AndroidKeyStore".equals(provider.getName())) return provider;
        }
        throw new IllegalStateException("No provider for " + service);
    }

    private static String aliasOf(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        if (!(spec instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
        return ((KeyGenParameterSpec) spec).getKeystoreAlias();
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        /**
         * Gives null even for an EC key pair, unlike AndroidKeyStore, which keeps a self-signed
         * certificate for each pair so that its public key can be read back from the store.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Gives the time of the call, unlike AndroidKeyStore, which gives the time the entry was
         * made.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        /**
         * Refuses every import, unlike AndroidKeyStore, which can import keys and certificates.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException("KeyGenParameterSpec required"); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException { alias = aliasOf(params); }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw new UnsupportedOperationException("KeyGenParameterSpec required"); }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", worker("KeyGenerator.AES"));
                // Always makes a 256-bit key whatever size the spec asks for, unlike
                // AndroidKeyStore, which uses the spec's key size.
                generator.init(256);
                StubSecretKey key = new StubSecretKey(generator.generateKey());
                KEYS.put(alias, key);
                return key;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class EcGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override public void initialize(int keySize, SecureRandom random) { throw new UnsupportedOperationException("KeyGenParameterSpec required"); }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            aliasOf(params);
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", worker("KeyPairGenerator.EC"));
                generator.initialize(spec.getAlgorithmParameterSpec());
                KeyPair pair = generator.generateKeyPair();
                StubPrivateKey key = new StubPrivateKey(pair.getPrivate());
                KEYS.put(spec.getKeystoreAlias(), key);
                return new KeyPair(pair.getPublic(), key);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class GcmCipher extends CipherSpi {
        private final Cipher cipher;

        public GcmCipher() {
            try {
                cipher = Cipher.getInstance("AES/GCM/NoPadding", worker("Cipher.AES/GCM/NoPadding"));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Key unwrap(Key key) throws InvalidKeyException {
            if (!(key instanceof StubKey)) throw new InvalidKeyException("Not a key of this store");
            return ((StubKey) key).unwrap();
        }

        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return 16; }
        @Override protected int engineGetOutputSize(int inputLen) { return cipher.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return cipher.getIV(); }
        @Override protected AlgorithmParameters engineGetParameters() { return cipher.getParameters(); }
        @Override protected void engineInit(int mode, Key key, SecureRandom random) throws InvalidKeyException { cipher.init(mode, unwrap(key), random); }

        @Override
        protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
            // Accepts an IV that the caller gives for encryption, unlike AndroidKeyStore, which by
            // default refuses a caller-provided IV when encrypting.
            cipher.init(mode, unwrap(key), params, random);
        }

        @Override
        protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(mode, unwrap(key), params, random);
        }

        @Override protected byte[] engineUpdate(byte[] input, int offset, int length) { return cipher.update(input, offset, length); }

        @Override
        protected int engineUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException {
            return cipher.update(input, offset, length, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int length) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input, offset, length);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int length, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input, offset, length, output, outputOffset);
        }
    }

    public static final class EcSignature extends SignatureSpi {
        private final Signature signature;

        public EcSignature() {
            try {
                signature = Signature.getInstance("SHA256withECDSA", worker("Signature.SHA256withECDSA"));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
            if (!(key instanceof StubKey)) throw new InvalidKeyException("Not a key of this store");
            signature.initSign((PrivateKey) ((StubKey) key).unwrap());
        }

        @Override protected void engineInitVerify(PublicKey key) throws InvalidKeyException { signature.initVerify(key); }
        @Override protected void engineUpdate(byte b) throws SignatureException { signature.update(b); }
        @Override protected void engineUpdate(byte[] b, int off, int len) throws SignatureException { signature.update(b, off, len); }
        @Override protected byte[] engineSign() throws SignatureException { return signature.sign(); }
        @Override protected boolean engineVerify(byte[] sig) throws SignatureException { return signature.verify(sig); }
        @Override @SuppressWarnings("deprecation") protected void engineSetParameter(String param, Object value) { throw new UnsupportedOperationException(); }
        @Override @SuppressWarnings("deprecation") protected Object engineGetParameter(String param) { throw new UnsupportedOperationException(); }
    }
}
