/*
 * Builds the JSON bodies for the verify-PIN, balance and forgot-PIN calls. Each builder gets a
 * base object from base and then adds its own fields. A later put replaces an earlier one with the
 * same name, so a builder's fields win over extras and extras win over the base fields. JSON
 * errors are only logged, so callers get a partly filled object, never null.
 */
package branotia;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** The JSON bodies of the calls that the authentication screen makes. */
public final class RequestBuilder {
    private RequestBuilder() {
    }

    public static JSONObject buildVerifyPinRequest(Activity activity, PreferenceStore store, PaymentConfig config, String transactionId,
                                                   String accessToken, JSONObject extras, String otp, JSONObject biometricInfo) {
        JSONObject request = base(activity, store, accessToken, extras);
        try {
            // org.json's put removes a name whose value is null, so a null otp or biometricInfo
            // leaves that field out; config must be non-null.
            request.put("transaction_id", transactionId).put("customer_id", config.getCustomerId()).put("otp", otp)
                    .put("biometric", biometricInfo).put("customer_pin", "");
        } catch (JSONException e) {
            SdkUtils.logException("RequestBuilder", e);
        }
        return request;
    }

    public static JSONObject buildBalanceRequest(Activity activity, PreferenceStore store, String accountNumber, String amount, String currency,
                                                 boolean canChangeAccount, JSONObject extras, String orderInfo, String paymentData, String sdkInfo) {
        // Passing null as the token means this body carries no access_token key unless an extra
        // supplies one.
        JSONObject request = base(activity, store, null, extras);
        try {
            // Example: extras {"amount":"1"} with amount "250" sends "250", since this put runs
            // after base has copied the extras.
            request.put("account_number", accountNumber).put("amount", amount).put("currency", currency)
                    .put("can_change_account", canChangeAccount).put("order_info", orderInfo).put("payment_data", paymentData).put("sdk_info", sdkInfo);
        } catch (JSONException e) {
            SdkUtils.logException("RequestBuilder", e);
        }
        return request;
    }

    public static JSONObject buildForgotPinRequest(Activity activity, PreferenceStore store, String transactionId, String accessToken, String sdkInfo) {
        JSONObject request = base(activity, store, accessToken, null);
        try {
            request.put("transaction_id", transactionId).put("sdk_info", sdkInfo);
        } catch (JSONException e) {
            SdkUtils.logException("RequestBuilder", e);
        }
        return request;
    }

    /** What every request carries: the app, the tokens, and the extras of the screen. */
    private static JSONObject base(Activity activity, PreferenceStore store, String accessToken, JSONObject extras) {
        JSONObject request = new JSONObject();
        try {
            // A null activity, a null access token or no stored registration token leaves that key
            // out, since putting null removes it; store itself must be non-null.
            request.put("app_id", activity == null ? null : activity.getPackageName()).put("access_token", accessToken)
                    .put("registration_token", store.getString("branotia_mk_accesstoken_reg", null));
            // The iterator is null when extras is null, so the loop runs zero times; an extra with
            // the same name as a base key, such as access_token, replaces that key.
            for (Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                request.put(key, extras.get(key));
            }
        } catch (JSONException e) {
            SdkUtils.logException("RequestBuilder", e);
        }
        return request;
    }
}
