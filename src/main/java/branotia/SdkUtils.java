package branotia;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.drabedor.android.twofa.R;
import com.drabedor.android.twofa.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import branotia.core.data.SdkException;

public final class SdkUtils {
    private static final String TAG = "SdkUtils";
    private static final ExecutorService ERROR_LOG = Executors.newSingleThreadExecutor();

    private SdkUtils() {
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static boolean hasValue(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isEmpty(String value) {
        return !hasValue(value);
    }

    public static boolean isNotEmpty(String value) {
        return hasValue(value);
    }

    public static String optString(JSONObject json, String name, String fallback) {
        return json.optString(name, fallback);
    }

    /** Like optString, but a JSON null or a missing name gives the fallback instead of "null". */
    public static String optStringOrNull(JSONObject json, String name, String fallback) {
        return json.isNull(name) ? fallback : json.optString(name, fallback);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(visibility);
        }
    }

    public static void showKeyboard(Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null) return;
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) return;
        activity.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The fingerprint APIs that the SDK uses exist from API 23. */
    public static boolean isFingerprintSupported() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isPinComplete(char[] pin) {
        for (char c : pin) {
            if (c == '\u0000') return false;
        }
        return true;
    }

    /** Keeps the last four digits: "4111111111111111" becomes "XXXX XXXX XXXX 1111". */
    public static String maskNumber(String number) {
        if (isEmpty(number) || number.length() < 4) return number;
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < number.length() - 4; i++) {
            masked.append(i > 0 && i % 4 == 0 ? " X" : "X");
        }
        return masked.append(masked.length() > 0 ? " " : "").append(number.substring(number.length() - 4)).toString();
    }

    /**
     * The customer's PKCS#8 private key is split in two fragments of the same length, one kept on
     * the device and one by the server. Their XOR is the key, returned in Base64.
     */
    public static String mergeKeyFragments(String serverFragment, String localFragment) {
        byte[] server = Base64Utils.decode(serverFragment);
        byte[] local = Base64Utils.decode(localFragment);
        byte[] key = new byte[Math.min(server.length, local.length)];
        for (int i = 0; i < key.length; i++) key[i] = (byte) (server[i] ^ local[i]);
        return Base64Utils.encode(key);
    }

    /**
     * The older key path: the private key is stored under storeKey as Base64 of a 12-byte IV and
     * its AES/GCM encryption under the key that the server returns as encryptionKey.
     */
    public static String decryptPrivateKey(PreferenceStore store, String storeKey, String encryptionKey) throws SdkException {
        String stored = store.getString(storeKey, "");
        if (isEmpty(stored) || isEmpty(encryptionKey)) throw new SdkException("PRIVATE_KEY_NOT_FOUND");
        try {
            byte[] data = Base64Utils.decode(stored);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64Utils.decode(encryptionKey), "AES"), new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SdkException("PRIVATE_KEY_DECRYPTION_FAILED", e);
        }
    }

    /**
     * Moves a key that came by the older path to the fragment scheme: a new random local
     * fragment is stored, and the matching server fragment waits in "branotia_pk_server_fragment_new"
     * until the next payment hands it to the server.
     */
    public static void savePinPrivateKey(PreferenceStore store, String privateKey, PaymentConfig config) {
        if (isEmpty(privateKey)) return;
        byte[] key = Base64Utils.decode(privateKey);
        byte[] local = new byte[key.length];
        new SecureRandom().nextBytes(local);
        String localFragment = Base64Utils.encode(local);
        store.putString("branotia_pk_local_fragment", localFragment);
        store.putString("branotia_pk_server_fragment_new", mergeKeyFragments(privateKey, localFragment));
        store.remove("branotia_private_key");
    }

    /**
     * Keeps the customer's private key for fingerprint payments: encrypted with AES/GCM under a new
     * "mk_biometric_key" in the AndroidKeyStore, which the fingerprint unlocks next time. Customers
     * migrated to signature keys keep their fingerprint key pair instead.
     */
    public static void saveFingerprintPrivateKey(PreferenceStore store, String privateKey, PaymentConfig config) {
        if (isEmpty(privateKey) || store.getBoolean("branotia_migration_for_rbi", false)) return;
        try {
            Cipher cipher = BiometricUtils.createCipher("mk_biometric_key");
            byte[] encrypted = cipher.doFinal(new JSONObject().put("private_key", privateKey).toString().getBytes(StandardCharsets.UTF_8));
            store.putString("branotia_fingerprint_json", Base64Utils.encode(encrypted));
            store.putString("branotia_bm_iv", Base64Utils.encode(cipher.getIV()));
            store.putBoolean("branotia_AES_GCM_cipher_bm_update", true);
        } catch (SdkException | GeneralSecurityException | JSONException e) {
            logException(TAG, e);
        }
    }

    /** Forgets the customer on this device: verification, keys and fingerprint data. */
    public static void clearCustomerData(PreferenceStore store) {
        for (String key : new String[]{"branotia_isVerified", "branotia_pk_local_fragment", "branotia_pk_server_fragment_new",
                "branotia_private_key", "branotia_use_fingerprint", "branotia_fingerprint_json", "branotia_bm_iv",
                "branotia_AES_GCM_cipher_bm_update", "branotia_mk_accesstoken_reg"}) {
            store.remove(key);
        }
    }

    public static void clearPreferences(PreferenceStore store) {
        store.clear();
    }

    /** Drops the stored net-banking entries of the config's bank. */
    public static void resetBankDetails(PaymentConfig config, PreferenceStore store) {
        String details = store.getString("branotia_netbanking_details", "");
        if (isEmpty(details)) return;
        try {
            Map<BankId, List<NetBankingEntry>> banks = JsonCodec.decodeMap(details);
            if (banks.remove(config.getBankId()) != null) {
                store.putString("branotia_netbanking_details", JsonCodec.encodeMap(banks));
            }
        } catch (JSONException e) {
            store.remove("branotia_netbanking_details");
        }
    }

    /** Moves the customer to the scheme where the PIN key always comes in fragments and fingerprints sign. */
    public static void migrateCustomer(PaymentConfig config, PreferenceStore store) {
        store.putBoolean("branotia_migration_for_rbi", true);
        store.putBoolean("branotia_migration_for_rbi_pin", true);
    }

    /** Whether this app runs the migrated scheme (resource bool branotia_rbi_migration). */
    public static boolean isRbiMigrated(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.branotia_rbi_migration);
    }

    /** Hex digest, in lower case, of the salt followed by the phone number. */
    public static String computeBankPhoneHash(String phoneNumber, String salt, String algorithm) throws SdkException {
        try {
            MessageDigest digest = MessageDigest.getInstance(hasValue(algorithm) ? algorithm : "SHA-256");
            byte[] hash = digest.digest(((salt == null ? "" : salt) + (phoneNumber == null ? "" : phoneNumber)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new SdkException("INVALID_HASH_ALGORITHM", e);
        }
    }

    /** A merchant with a disabled status stays blocked unless it names both its code and region. */
    public static boolean isBlocked(String merchantCode, String merchantRegion) {
        return isEmpty(merchantCode) || isEmpty(merchantRegion);
    }

    public static ErrorDetails createErrorDetails(boolean isNetBanking, boolean flowFlag, ErrorCode code, String message) {
        return new ErrorDetails(code, message, isNetBanking, flowFlag);
    }

    /** Sends the error to the backend's error log, in the background; nothing is sent without a URL. */
    public static void logError(String merchantKey, ErrorDetails error, String paymentUrl, String transactionRef) {
        if (error == null || isEmpty(paymentUrl)) return;
        ERROR_LOG.execute(() -> {
            try {
                ApiClient.post(paymentUrl + "/error-log", new JSONObject().put("merchant_key", merchantKey)
                        .put("code", error.getCode().name()).put("message", error.getMessage()).put("transaction_ref", transactionRef)
                        .put("net_banking", error.isNetBanking()).put("flow_flag", error.getFlowFlag()));
            } catch (Exception e) {
                log(Log.WARN, TAG, "Error log not sent: " + e);
            }
        });
    }

    public static void notifyFailure(PaymentCallback callback, ErrorDetails error, String customerId, String transactionId) {
        log(Log.INFO, TAG, "Payment " + transactionId + " of " + customerId + " failed: " + (error == null ? null : error.getCode()));
        if (callback != null) callback.onFailure(error);
    }

    /** Ends the payment with a failure; counted failures also set the session's state. */
    public static void reportFailure(Activity activity, String sessionId, boolean counted, String status, String source, int code, String message) {
        if (counted) {
            Analytics.getInstance().reportEvent(activity, sessionId, status, null, source, code, message, 2);
        } else {
            Analytics.getInstance().reportEventWithoutCount(activity, sessionId, status, null, source, code, message);
        }
    }

    /** Ends the payment with a failure: the host's callback, then the activity's result. */
    public static void failPayment(Activity activity, PreferenceStore store, String transactionId, PaymentConfig config, ErrorDetails error,
                                   boolean isNetBanking, boolean canChangeAccount, boolean clearData, String status, String source, int code, String message) {
        cancelPayment(activity, store, transactionId, config, error != null ? error : createErrorDetails(isNetBanking, canChangeAccount, ErrorCode.UNKNOWN_ERROR, message),
                clearData, config == null ? null : config.getCallback(), status, source, code, message);
    }

    /** Ends the payment as cancelled by the customer, such as after a forgotten PIN. */
    public static void cancelPayment(Activity activity, PreferenceStore store, String transactionId, PaymentConfig config, ErrorDetails error,
                                     boolean clearData, PaymentCallback callback, String status, String source, int code, String message) {
        if (clearData && store != null) clearCustomerData(store);
        notifyFailure(callback, error, config == null ? null : config.getCustomerId(), transactionId);
        Analytics.getInstance().reportEventWithoutCount(activity, transactionId, status, null, source, code, message);
    }

    /** Shows the error; its button ends the payment. */
    public static void showErrorScreen(FragmentActivity activity, PreferenceStore store, String sessionId, PaymentConfig config, ErrorDetails error) {
        DialogUtils.showAlert(activity, activity.getString(StringResources.branotia_error_title), error.getMessage(), (code, data) -> {
            notifyFailure(config.getCallback(), error, config.getCustomerId(), config.getTransactionId());
            Analytics.getInstance().reportEventWithoutCount(activity, sessionId, "FAILED", null, "SDK", 6503, error.getMessage());
        }, false, null);
    }

    /** Forgets the net-banking account chosen for this bank and ends the payment, so the host can start again with another. */
    public static void changeAccount(Activity activity, PreferenceStore store, PaymentConfig config, PaymentCallback callback) {
        resetBankDetails(config, store);
        String message = activity.getString(StringResources.branotia_account_change);
        if (callback != null) callback.onFailure(createErrorDetails(true, true, ErrorCode.BANK_ACCOUNTID_NOT_FOUND, message));
        Analytics.getInstance().reportSimpleEvent(activity, config.getTransactionId(), "CANCELLED", "SDK", 5502, message);
    }

    /** Runs pending transactions, so the back stack is current before the next one. */
    public static void checkFragmentManager(FragmentManager fragmentManager) {
        if (!fragmentManager.isStateSaved() && !fragmentManager.isDestroyed()) {
            fragmentManager.executePendingTransactions();
        }
    }
}
