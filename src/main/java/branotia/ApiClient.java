/*
 * init posts to /init and wraps the answer in an InitResponse, letting I/O and JSON errors
 * propagate. verifyPin, getBalance and forgotPin go through call(), which writes the session, VPA
 * and merchant into the caller's JSONObject and then hands it to toResult. toResult turns every
 * outcome of post into an AuthResult status rather than throwing.
 */
package branotia;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's backend, at the config's payment URL. Each call posts JSON and reads JSON back:
 * {"status": "success", "data": {...}} or {"status": "error", "error_code": n, "message": "..."}.
 * The session id, the customer's VPA and the merchant id go with each call.
 */
public class ApiClient {
    /**
     * Paths such as "/init" are appended to this directly.
     */
    private final String baseUrl;

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public InitResponse init(PaymentConfig config, String globalSessionId, String sessionId) throws IOException, JSONException {
        // A missing bank id or payment mode is sent as -1.
        JSONObject request = new JSONObject().put("merchant_key", config.getMerchantKey()).put("customer_id", config.getCustomerId())
                .put("bank_id", config.getBankId() == null ? -1 : config.getBankId().getCode())
                .put("payment_mode", config.getPaymentMode() == null ? -1 : config.getPaymentMode().getCode())
                .put("amount", config.getAmount()).put("transaction_ref", config.getTransactionRef())
                .put("global_session_id", globalSessionId).put("session_id", sessionId);
        return new InitResponse(post(baseUrl + "/init", request));
    }

    /** The PIN goes as the SHA-256 hex of its characters, in the request's customer_pin. */
    public AuthResult verifyPin(String sessionId, JSONObject request, char[] pin, String deviceId, String vpa, String merchantId) {
        try {
            // Any failure here turns into status 3 before a request is sent.
            request.put("customer_pin", SdkUtils.computeBankPhoneHash(new String(pin), "", "SHA-256"));
            if (deviceId != null) request.put("device_id", deviceId);
        } catch (Exception e) {
            return new AuthResult(3, null, null, 0);
        }
        return call("/verify-pin", sessionId, request, vpa, merchantId);
    }

    public AuthResult getBalance(String sessionId, JSONObject request, String vpa, String merchantId) {
        return call("/balance", sessionId, request, vpa, merchantId);
    }

    public AuthResult forgotPin(String sessionId, JSONObject request, String vpa, String merchantId) {
        return call("/forgot-pin", sessionId, request, vpa, merchantId);
    }

    private AuthResult call(String path, String sessionId, JSONObject request, String vpa, String merchantId) {
        try {
            // Writes into the caller's object and overwrites keys of the same name already there.
            request.put("session_id", sessionId).put("vpa", vpa).put("merchant_id", merchantId);
        } catch (JSONException e) {
            return new AuthResult(3, null, null, 0);
        }
        return toResult(baseUrl + path, request);
    }

    public static AuthResult toResult(String url, JSONObject request) {
        try {
            JSONObject answer = post(url, request);
            // Only the exact string "success" counts; any other or missing status is read as an
            // error.
            if ("success".equals(answer.optString("status"))) {
                return new AuthResult(0, toMap(answer.optJSONObject("data")), null, 0);
            }
            // For example {"status":"error","error_code":2501} gives status 1 with code 2501,
            // which BaseFragment.handleVerifyPinError treats as ending the payment. A missing code
            // becomes -1.
            return new AuthResult(1, null, new ErrorInfo(answer.optInt("error_code", -1), answer.optString("message")), 0);
        } catch (IOException e) {
            // This includes the IOException that post raises for a 5xx or empty body.
            return new AuthResult(2, null, null, 0);
        } catch (JSONException e) {
            return new AuthResult(3, null, null, 0);
        }
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        // A success without data gives an empty map, not null.
        if (json == null) return map;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, SdkUtils.optStringOrNull(json, key, null));
        }
        return map;
    }

    public static JSONObject post(String url, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15 s to connect and 30 s to read; a timeout surfaces as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Below 400 the body comes from the input stream, otherwise from the error stream, so
            // a 4xx JSON error body is still parsed.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // A null error stream leaves the text empty, which the next check turns into an
                // IOException.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                String text = bytes.toString("UTF-8");
                // For example, a 404 with a JSON body returns that body, while a 503 or an empty
                // answer throws.
                if (code >= 500 || text.isEmpty()) throw new IOException("HTTP " + code);
                return new JSONObject(text);
            }
        } finally {
            // Runs even when writing, reading or parsing throws.
            connection.disconnect();
        }
    }
}
