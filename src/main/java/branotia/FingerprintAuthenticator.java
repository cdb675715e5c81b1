package branotia;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.Signature;

import branotia.core.data.SdkException;

/**
 * Completes a payment at the bank: the payment payload is signed with the customer's private key,
 * or with the fingerprint's Signature when there is no key, and posted to the bank's first payment
 * URL for the payment mode.
 */
public final class FingerprintAuthenticator {
    /** True while a payment is being completed; the flow's timeout does nothing then. */
    public static volatile boolean paymentInProgress = false;

    private FingerprintAuthenticator() {
    }

    public static AuthResult completePayment(Activity activity, PreferenceStore store, String sessionId, String transactionId, String vpa,
                                             String jwt, String amount, PaymentConfig config, String privateKey, Signature signature,
                                             String accessToken, String verifyMode, JSONObject extras, String pinUid, String newMode) {
        paymentInProgress = true;
        try {
            String bankUrl;
            try {
                JSONArray urls = new JSONObject(config.getBankDetails().getPaymentUrls()).getJSONArray(String.valueOf(config.getPaymentMode().getCode()));
                bankUrl = urls.getString(0);
            } catch (JSONException | NullPointerException e) {
                return new AuthResult(4, null, null, 0);
            }
            JSONObject payload = new JSONObject().put("transaction_id", transactionId).put("payment_id", config.getPaymentId())
                    .put("customer_id", config.getCustomerId()).put("vpa", vpa).put("amount", config.getAmount()).put("currency", config.getCurrency())
                    .put("payable_amount", amount).put("verify_mode", verifyMode).put("new_mode", newMode).put("pin_uid", pinUid)
                    .put("payment_data", config.getPaymentData()).put("timestamp", System.currentTimeMillis());
            String signed;
            try {
                if (SdkUtils.isNotEmpty(privateKey)) {
                    signed = KeyUtils.signData(payload.toString(), KeyUtils.toPrivateKey(Base64Utils.decode(privateKey)));
                } else if (signature != null) {
                    signed = KeyUtils.sign(signature, payload.toString());
                } else {
                    return new AuthResult(1, null, null, 22);
                }
            } catch (SdkException | GeneralSecurityException | IllegalArgumentException e) {
                SdkUtils.logException("FingerprintAuthenticator", e);
                return new AuthResult(1, null, null, 22);
            }
            JSONObject request = new JSONObject().put("payload", payload.toString()).put("signature", signed).put("session_id", sessionId)
                    .put("access_token", accessToken).put("jwt", jwt).put("merchant_signature", config.getSignature()).put("extras", extras);
            // Key material that is new with this payment: a fingerprint key being enrolled, or a PIN
            // key moved from the older path.
            if ("F".equals(verifyMode) && "P".equals(newMode)) request.put("biometric_public_key", config.getBiometricPublicKey());
            String newFragment = store.getString("branotia_pk_server_fragment_new", null);
            if (newFragment != null) request.put("private_key_server_fragment", newFragment);
            AuthResult result = ApiClient.toResult(bankUrl, request);
            if (result.getStatus() == 0 && newFragment != null) store.remove("branotia_pk_server_fragment_new");
            if (result.getStatus() == 1 && result.getErrorInfo().getCode() == 2520) {
                return new AuthResult(1, null, result.getErrorInfo(), 23);
            }
            return result;
        } catch (JSONException e) {
            return new AuthResult(3, null, null, 0);
        } finally {
            paymentInProgress = false;
        }
    }
}
