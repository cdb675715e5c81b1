package branotia;

import java.util.Map;

/**
 * The host app's listener for the outcome of a payment, carried by PaymentConfig. It hears the
 * server's transaction data on success and the error details when the payment fails or is
 * cancelled.
 */
public interface PaymentCallback {
    void onSuccess(Map<String, String> data);

    void onFailure(ErrorDetails error);
}
