/*
 * Stand-in for the SDK's backend and the bank, which cannot be had here: a small HTTP server
 * (the JDK's com.sun.net.httpserver) on 127.0.0.1 with a free port. Its URL reaches the SDK only
 * through PaymentConfig's payment URL and the bank payment URLs that its init answer carries. The
 * starter gives its data as JSON:
 *   {"merchants": {key: {"status", "blocked": {bank or "-1": [modes]}, "remove_bank_ids": [...]}},
 *    "banks": {code: {"name", "modes": [...], "payment_urls": {mode: [urls]}, "blocked_modes": [...]}},
 *    "customers": {id: {"pin_hash", "public_key", "private_key_server_fragment" or "encryption_key",
 *                       "balance", "pin_uid", "biometric_public_key"}}}
 * "{base}" in a URL stands for this server's URL; a bank without payment_urls pays at {base}/pay.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Reads each request body as JSON and routes it by path while holding this object's lock, so the
 * routes, customer(), errorLog() and payments() all work on the starter's own data object and
 * change it in place, and the two lists are handed out only as copies; an unknown path gets 404
 * with no body, while every other answer, including any exception turned into error 1100, is sent
 * as JSON with status 200.
 */
public final class StubBackend implements AutoCloseable {
    public static final int MAX_PIN_TRIES = 3;

    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> errorLog = new ArrayList<>();
    private final List<JSONObject> payments = new ArrayList<>();

    private StubBackend(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubBackend start(JSONObject data) throws IOException {
        return new StubBackend(data);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<JSONObject> errorLog() {
        return new ArrayList<>(errorLog);
    }

    public synchronized List<JSONObject> payments() {
        return new ArrayList<>(payments);
    }

    /** The customer's record, as the server holds it now. */
    public synchronized JSONObject customer(String id) {
        return data.optJSONObject("customers") == null ? null : data.optJSONObject("customers").optJSONObject(id);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                answer = route(exchange.getRequestURI().getPath(), request);
            }
        } catch (Exception e) {
            answer = error(1100, "Bad request: " + e.getMessage());
        }
        byte[] body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject route(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/init": return init(request);
            case "/verify-pin": return verifyPin(request);
            case "/balance": return balance(request);
            case "/forgot-pin": return forgotPin(request);
            case "/pay": return pay(request);
            case "/error-log":
                errorLog.add(request);
                return new JSONObject().put("status", "success");
            default: return null;
        }
    }

    private JSONObject init(JSONObject request) throws JSONException {
        JSONObject merchant = section("merchants").optJSONObject(request.optString("merchant_key"));
        if (merchant == null) return new JSONObject().put("status", "failed");
        JSONObject urlsByBank = new JSONObject();
        JSONObject blockedByMode = new JSONObject();
        JSONObject banks = section("banks");
        for (Iterator<String> codes = banks.keys(); codes.hasNext(); ) {
            String code = codes.next();
            JSONObject bank = banks.getJSONObject(code);
            JSONObject entry = new JSONObject().put("bank_name", bank.optString("name"));
            JSONArray modes = bank.optJSONArray("modes") != null ? bank.optJSONArray("modes") : new JSONArray("[1,2,3]");
            JSONObject paymentUrls = new JSONObject();
            for (int i = 0; i < modes.length(); i++) {
                String mode = String.valueOf(modes.getInt(i));
                entry.put(mode, new JSONObject().put("consent_string_version", 1).put("auth_api_version", 1));
                JSONArray urls = bank.optJSONObject("payment_urls") == null ? null : bank.optJSONObject("payment_urls").optJSONArray(mode);
                paymentUrls.put(mode, new JSONArray(urls == null ? "[\"" + url() + "/pay\"]" : urls.toString().replace("{base}", url())));
            }
            urlsByBank.put(code, entry.put("web_payment_urls", paymentUrls.toString()));
            if (bank.has("blocked_modes")) blockedByMode.put(code, bank.getJSONArray("blocked_modes"));
        }
        return new JSONObject().put("status", merchant.optString("status", "synced")).put("access_token", UUID.randomUUID().toString())
                .put("payment_id", UUID.randomUUID().toString()).put("otp_length", 6).put("pin_length", 4)
                .put("urls_by_bank", urlsByBank).put("blocked_by_merchant", merchant.optJSONObject("blocked"))
                .put("blocked_by_mode", blockedByMode).put("remove_bank_ids", merchant.optJSONArray("remove_bank_ids"));
    }

    /** Checks the PIN hash; a wrong PIN uses up one of MAX_PIN_TRIES, after which the PIN is locked (2501). */
    private JSONObject verifyPin(JSONObject request) throws JSONException {
        JSONObject customer = customer(request.optString("vpa"));
        if (customer == null) return error(2511, "Customer not active");
        int tries = customer.optInt("failed_tries");
        if (tries >= MAX_PIN_TRIES || customer.optBoolean("pin_reset")) return error(2501, "PIN locked");
        if (!customer.optString("pin_hash").equalsIgnoreCase(request.optString("customer_pin"))) {
            customer.put("failed_tries", ++tries);
            return tries >= MAX_PIN_TRIES ? error(2501, "PIN locked") : error(2500, "Wrong PIN");
        }
        customer.put("failed_tries", 0);
        JSONObject result = new JSONObject().put("pin_uid", customer.optString("pin_uid", "pin-" + request.optString("vpa")));
        if (customer.has("private_key_server_fragment")) result.put("private_key_server_fragment", customer.getString("private_key_server_fragment"));
        if (customer.has("encryption_key")) result.put("encryption_key", customer.getString("encryption_key"));
        return success(result);
    }

    private JSONObject balance(JSONObject request) throws JSONException {
        JSONObject customer = customer(request.optString("vpa"));
        if (customer == null) return error(2511, "Customer not active");
        return success(new JSONObject().put("balance", customer.optLong("balance")).put("currency", request.optString("currency")));
    }

    /** The PIN is reset: it is locked until the customer sets a new one. */
    private JSONObject forgotPin(JSONObject request) throws JSONException {
        JSONObject customer = customer(request.optString("vpa"));
        if (customer == null) return error(2511, "Customer not active");
        customer.put("pin_reset", true);
        return success(new JSONObject());
    }

    /**
     * The bank completes a payment whose payload carries a valid signature: SHA256withECDSA with the
     * customer's fingerprint key for verify mode F with new mode B, else SHA256withRSA with the
     * customer's key. A fingerprint payment of a customer without a registered fingerprint key is
     * 2604, a bad signature 2520, a balance below the amount 2514.
     */
    private JSONObject pay(JSONObject request) throws Exception {
        JSONObject payload = new JSONObject(request.getString("payload"));
        JSONObject customer = customer(payload.optString("customer_id"));
        if (customer == null) return error(2511, "Customer not active");
        boolean biometric = "F".equals(payload.optString("verify_mode")) && "B".equals(payload.optString("new_mode"));
        String key = customer.optString(biometric ? "biometric_public_key" : "public_key", "");
        if (biometric && key.isEmpty()) return error(2604, "No fingerprint key registered");
        if (key.isEmpty() || !verify(biometric ? "EC" : "RSA", key, request.getString("payload"), request.optString("signature"))) {
            return error(2520, "Signature not valid");
        }
        long amount = payload.optLong("amount");
        if (customer.optLong("balance") < amount) return error(2514, "Insufficient balance");
        customer.put("balance", customer.optLong("balance") - amount);
        if (request.has("biometric_public_key")) customer.put("biometric_public_key", request.getString("biometric_public_key"));
        if (request.has("private_key_server_fragment")) {
            customer.put("private_key_server_fragment", request.getString("private_key_server_fragment")).remove("encryption_key");
        }
        JSONObject transaction = new JSONObject().put("transaction_id", payload.optString("transaction_id"))
                .put("payment_id", payload.optString("payment_id")).put("amount", String.valueOf(amount))
                .put("bank_reference", UUID.randomUUID().toString()).put("status", "captured");
        payments.add(transaction);
        return success(transaction);
    }

    private static boolean verify(String algorithm, String publicKey, String payload, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Signature verifier = Signature.getInstance(algorithm.equals("EC") ? "SHA256withECDSA" : "SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(payload.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private JSONObject section(String name) throws JSONException {
        if (!data.has(name)) data.put(name, new JSONObject());
        return data.getJSONObject(name);
    }

    private static JSONObject success(JSONObject result) throws JSONException {
        return new JSONObject().put("status", "success").put("data", result);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("status", "error").put("error_code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
