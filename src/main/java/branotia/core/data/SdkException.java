package branotia.core.data;

/**
 * A checked failure of the SDK. The message carries a code such as "INVALID_BIOMETRIC_KEY" that
 * callers compare against.
 */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
