/*
 * Runs one payment authentication flow inside a hosting SDK activity. onCreate restores the config
 * and session ids from a saved Bundle or the launch intent, opens the preference store and binds
 * the loading views, then calls startTransaction. startTransaction arms a timeout, validates the
 * merchant and amount, and registers the network and event callbacks. An init response arriving on
 * event type 1 goes through handleInitResponse, which checks status and per-bank/per-mode blocking
 * and copies tokens into config; validateAndRoute then picks the authentication, OTP or error
 * screen. Other components drive the flow through onCallback's numeric codes, and
 * onSaveState/onCreate carry the flags across activity recreation.
 */
package branotia;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drabedor.android.twofa.R;
import com.drabedor.android.twofa.StringResources;
import com.drabedor.android.twofa.enums.ActionType;
import com.drabedor.android.twofa.sdk.DrabedorSDKActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import branotia.core.data.SdkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle entry points arrive from the hosting activity: onCreate first, onAttach and onStop
 * around visibility, onSaveState before recreation, and onDestroy last, which drops the activity
 * reference and all registrations.
 */
public final class PaymentFlowHelper implements SdkLifecycle {
    /**
     * Simple class name plus the suffix, so log lines carry the tag "PaymentFlowHelper-Helper".
     */
    public static final String TAG = PaymentFlowHelper.class.getSimpleName() + "-Helper";

    /**
     * Null until onCreate reads it from the "CONFIG" bundle entry or intent extra. Most methods
     * dereference it directly; handleInitBlocked and reportError check it.
     */
    public PaymentConfig config;
    /**
     * Key under which eventCallback is registered with the event registry, and passed to every
     * analytics report.
     */
    public String globalSessionId;
    /**
     * Can be replaced at runtime through onCallback code 1257, which also writes the new value
     * back into the activity's intent extras.
     */
    public String sessionId;

    /**
     * Guards activityRef between onDestroy clearing it and the init-response runnable posted by
     * eventCallback reading it.
     */
    public final Object lock = new Object();
    /**
     * Stays null if PreferenceStore.open throws; onCreate then reports status 2 and stops before
     * any views or callbacks are set up.
     */
    public PreferenceStore secureStore;

    /**
     * Weak so the helper does not hold a finished activity alive; get() can return null after the
     * activity is collected.
     */
    public WeakReference<FragmentActivity> activityRef;
    public FlowListener eventListener;
    public ChildFlowListener secondaryListener;
    public NetworkMonitor networkMonitor;
    public EventRegistry eventRegistry;

    /**
     * True only when the config's payment mode is NET_BANKING.
     */
    public boolean isNetBanking = false;
    /**
     * Set only inside the net-banking branch of onCreate, so it stays false for card modes even if
     * authAction is "login".
     */
    public boolean isLoginFlow = false;

    /**
     * Created in onCreate with the no-argument constructor, so posted work runs on the looper of
     * the thread that called onCreate.
     */
    public Handler handler;
    /**
     * Kept so onDestroy can remove it from the handler before it fires.
     */
    public Runnable timeoutTask;
    public boolean isProgressShown = false;
    /**
     * True while the init response is pending; the timeout uses it to choose between closing
     * silently and showing the timeout dialog.
     */
    public boolean isInitLoading = false;
    /**
     * Makes setCallbacksEnabled(true) idempotent.
     */
    public boolean isCallbacksRegistered = false;

    public ImageView progressImageView;
    public ObjectAnimator scaleAnimator;
    public LoadingOverlay overlayHelper;
    public LinearLayout loadingBarLayout;
    public AppCompatTextView loadingText;
    public ProgressBar progressBar;
    public PaymentLoader paymentLoader;

    /**
     * 0 at start, 1 after updateProgress requests the progress image, 2 after hiding.
     * progressCallback acts only when the code it receives equals the current value, so a result
     * arriving after a hide does not start the animation.
     */
    public int progressState = 0;
    /**
     * 0 until validateAndRoute has run once from handleInitResponse, then 1. onCreate restores it
     * from the bundle but resets it to 0 before startTransaction whenever a config is present.
     */
    public int fragmentLoadState = 0;

    /**
     * Anonymous listener with no overrides; one fixed instance lets register and unregister in
     * setCallbacksEnabled refer to the same object.
     */
    public final NetworkMonitor.Listener networkCallback = new NetworkMonitor.Listener() {};

    /**
     * Receives the result of a progress load requested by updateProgress.
     */
    public final ProgressEvent.Callback progressCallback = (code, data) -> {
        if (code == progressState) {
            // Without an image view or a BitmapDrawable result, the indeterminate ProgressBar is
            // shown instead of the animated image.
            if (progressImageView == null || !(data instanceof BitmapDrawable)) {
                progressBar.setVisibility(View.VISIBLE);
                progressImageView.setVisibility(View.GONE);
            } else {
                progressImageView.setImageDrawable((BitmapDrawable) data);
                // Scales the width from 1 to 0 over 500 ms and back again, repeating until end is
                // called when progress is hidden or the flow is destroyed.
                scaleAnimator = ObjectAnimator.ofFloat(progressImageView, View.SCALE_X, 1.0f, 0.0f);
                scaleAnimator.setDuration(500);
                scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
                scaleAnimator.start();
            }
        }
        return null;
    };

    /**
     * Only event type 1 is handled, and its data must be an InitResponse. Work is posted to the
     * handler, so handleInitResponse runs on that looper rather than on the caller's thread.
     */
    public final EventRegistry.Listener eventCallback = (eventType, data) -> {
        if (eventType == 1) {
            handler.post(() -> {
                // Inside the lock, a null activityRef means onDestroy has already run, and the
                // response is dropped.
                synchronized (lock) {
                    if (activityRef != null)
                        handleInitResponse(activityRef.get(), (InitResponse) data);
                }
            });
        }
        return null;
    };
    /**
     * Only the AUTH_PAY type goes through the timeout, validation and callback registration.
     * Callbacks are registered last, so an init response can only reach eventCallback after all
     * checks pass.
     */
    public final void startTransaction(FragmentActivity host) {
        if (host == null) return;

        // Any other payment type shows a placeholder fragment and returns without arming a timeout
        // or registering callbacks.
        if (PaymentType.AUTH_PAY != config.getPaymentType()) {
            Fragment placeholderFragment = PlaceholderFragmentFactory.create();
            showFragment(host, placeholderFragment, "placeholder");
            return;
        }

        SdkUtils.log(Log.DEBUG, TAG, "Transaction timeout started for "+ config.getTimeoutMillis());
        // A timeout of zero or less disables the timer entirely.
        if (config.getTimeoutMillis() > 0) {
            timeoutTask = new Runnable() {
                public void run() {
                    // Re-reads the weak reference when the timer fires, because the activity may
                    // have finished during the wait.
                    FragmentActivity activity = activityRef.get();
                    if(activity == null || activity.isFinishing())
                        return;

                    // A static flag that is set defers to an authentication already in progress,
                    // and the timeout is ignored without rescheduling.
                    if(FingerprintAuthenticator.paymentInProgress)
                        return;

                    setProgressVisible(false);
                    // While init is still loading, there is no screen to annotate, so the flow is
                    // closed with a timeout event and reported as code 6000 without a dialog.
                    if (isInitLoading) {
                        closeWithEvent(activity, "TXN_TIMEOUT_EVENT");
                        Analytics.getInstance().reportEvent(host, globalSessionId, "TIMEOUT", null, "SDK", 6000, host.getString(StringResources.branotia_timed_out), 2);
                        return;
                    }
                    // The top screen name may be null when no known fragment is shown; it is still
                    // sent as the event name.
                    final String screen = getCurrentScreenName(activity);
                    sendEvent(screen, "TXN_TIMEOUT_EVENT");
                    if (eventListener != null) {
                        // Listener code 1258 with true signals the timeout to the flow listener
                        // before the alert appears.
                        eventListener.onCallback(1258, true);
                    }
                    DialogUtils.showAlert(activity
                            , activity.getString(StringResources.branotia_alert_title)
                            , activity.getString(StringResources.branotia_timeout)
                            , new DialogCallback() {
                                @Override
                                public void onDialogResult(int actionCode, Object data) {
                                    SdkUtils.log(Log.DEBUG, TAG, "Transaction timeout happened: ");
                                    onDestroy();
                                    ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.SDK_INIT_BLOCKED, host.getString(StringResources.branotia_pay_screen_close));
                                    SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
                                    Analytics.getInstance().reportEventWithoutCount(activity, globalSessionId, "TIMEOUT", null, "SDK", 6001, activity.getString(StringResources.branotia_timed_out));
                                }
                            }
                            , false
                            , null);
                }
            };
            handler.postDelayed(timeoutTask, config.getTimeoutMillis());
        }

        // A merchant with status 1 that SdkUtils.isBlocked rejects for its code and region is
        // reported as code 5000. The return also skips callback registration, so no init response
        // is ever handled.
        if (config.getMerchantStatus() == 1 && SdkUtils.isBlocked(config.getMerchantCode(), config.getMerchantRegion())) {
            ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.MERCHANT_DISABLED, host.getString(StringResources.branotia_merchant_disabled));
            SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
            Analytics.getInstance().reportEvent(host, globalSessionId, "DISABLED", null, "SDK", 5000, host.getString(StringResources.branotia_blocked), 2);
            return;
        }

        // Checks run in order and the first match wins. For example, exponent -1 with amount 0
        // yields only INVALID_CURRENCY_EXPONENT. An amount equal to Integer.MAX_VALUE, 2147483647,
        // already fails the upper check.
        ErrorDetails error = null;
        if (config.getCurrencyExponent() < 0) {
            error = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.INVALID_CURRENCY_EXPONENT, host.getString(StringResources.branotia_invalid_currency_exponent));
        } else if (config.getAmount() <= 0) {
            error = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.ZERO_INT_VALUE, host.getString(StringResources.branotia_zero_int_value));
        } else if (config.getAmount() >= Integer.MAX_VALUE) {
            error = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.GREATER_INT_VALUE, host.getString(StringResources.branotia_greater_int_value));
        }
        if (error != null) {
            SdkUtils.logError(config.getMerchantKey(), error, config.getPaymentUrls(), config.getTransactionRef());
            Analytics.getInstance().reportStatus(globalSessionId, 2);
            // The third argument is true unless the flow is both net banking and login.
            SdkUtils.reportFailure(host, globalSessionId,!(isNetBanking && isLoginFlow), "FAILED", "BANK", 6500, host.getString(StringResources.branotia_payment_failed));
            return;
        }
        setCallbacksEnabled(true);
    }

    /**
     * Turns the server's init status into one of three outcomes: wait, block (through
     * handleInitBlocked or a direct report), or copy tokens into config and route. Any exception
     * in the outer block counts as a failed init.
     */
    public final void handleInitResponse(FragmentActivity host, InitResponse response) {
        boolean isSdkDisabled = false;
        try {
            if (response == null) {
                return;
            }
            // Cleared first so that any status other than "in_progress" ends the loading state
            // used by the timeout.
            isInitLoading = false;

            String status = response.getStatus();

            // The flow keeps waiting with progress shown; nothing is routed until the method is
            // called again with another status.
            if ("in_progress".equalsIgnoreCase(status)) {
                isInitLoading = true;
                setProgressVisible(isInitLoading);
                return;
            }

            // A null or "failed" status blocks the SDK. A status that is neither "failed",
            // "synced" nor "in_progress" skips every bank check and goes straight to copying
            // fields.
            if ((status == null || "failed".equalsIgnoreCase(status))) {
                isSdkDisabled = true;
            } else if ("synced".equalsIgnoreCase(status)) {
                int bankCode = config.getBankId().getCode();
                int mode = config.getPaymentMode().getCode();

                boolean isBlockedForMode = false;
                try {
                    BankDetails matchBank = null;
                    // The bank entry is found by the bank code as a string key, and the mode must
                    // appear as a key inside it. For example, bank 12 with mode 2 needs
                    // urls_by_bank["12"]["2"] to be non-null. getString throws if
                    // "web_payment_urls" is absent.
                    JSONObject bankUrlMap = response.getUrlsByBank();
                    if (bankUrlMap != null && !bankUrlMap.isNull(String.valueOf(bankCode))) {
                        JSONObject bankUrls = bankUrlMap.optJSONObject(String.valueOf(bankCode));
                        if (bankUrls != null && !JSONObject.NULL.equals(bankUrls)) {
                            String urls = bankUrls.getString("web_payment_urls");
                            if (!bankUrls.isNull(String.valueOf(mode))) {
                                matchBank = new BankDetails();
                                matchBank.setBankName(SdkUtils.optStringOrNull(bankUrls, "bank_name", null));
                                matchBank.setBankId(bankCode);
                                JSONObject modeDetails = bankUrls.optJSONObject(String.valueOf(mode));
                                // Version numbers are copied only when the mode entry is a real
                                // object; optInt yields 0 for missing keys.
                                if (!JSONObject.NULL.equals(modeDetails) && modeDetails != null) {
                                    matchBank.setConsentStringVersion(modeDetails.optInt("consent_string_version"));
                                    matchBank.setAuthApiVersion(modeDetails.optInt("auth_api_version"));
                                }
                                matchBank.setWebPaymentUrls(urls);
                                response.attachBankDetails(matchBank);
                            }
                        }
                    }

                    // Without a matching bank and mode, the flow is reported as code 5002 and
                    // returns. It neither routes nor calls handleInitBlocked.
                    if (matchBank == null) {
                        AnalyticsTracker.getInstance().trackEvent(activityRef.get(), secureStore, config, globalSessionId, sessionId, "DRABEDOR_INIT", "SDK_NOT_SUPPORTED_EVENT");
                        ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.SDK_INIT_BLOCKED, host.getString(StringResources.branotia_init_blocked));
                        SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
                        Analytics.getInstance().reportEvent(host, globalSessionId, "DISABLED", null, "SERVER", 5002, host.getString(StringResources.branotia_blocked), 2);
                        return;
                    }
                    Map<BankId, List<NetBankingEntry>> banks = null;
                    // Stored net-banking entries for bank ids the server lists for removal are
                    // pruned. The store is rewritten only if at least one key was actually
                    // removed; codes that BankId.fromCode cannot map are skipped.
                    String netBankingAuthDetails = secureStore.getString("branotia_netbanking_details", "");
                    if (SdkUtils.hasValue(netBankingAuthDetails)) {
                        banks = JsonCodec.decodeMap(netBankingAuthDetails);
                    }
                    Set<Integer> unsupportedBanks = response.getBankIdsToRemove();
                    if (unsupportedBanks != null && banks != null) {
                        boolean isModified = false;
                        Iterator<Integer> iter = unsupportedBanks.iterator();
                        while (iter.hasNext()) {
                            BankId key = BankId.fromCode(iter.next());
                            if (key != null && banks.containsKey(key)) {
                                banks.remove(key);
                                isModified = true;
                            }
                        }
                        if (isModified) {
                            secureStore.putString("branotia_netbanking_details", JsonCodec.encodeMap(banks));
                        }
                        // The decoded map is only a local copy, so clearing it after the
                        // write-back does not touch the stored JSON.
                        banks.clear();
                    }

                    // The entry under key -1 is checked for every bank, then the entry for the
                    // current bank code; each list holds the blocked mode codes. For example,
                    // {-1:[3], 12:[2]} with bank 12 and mode 2 misses on -1 but matches on 12, so
                    // the mode is blocked.
                    Map<Integer, ArrayList<Integer>> blockedByMerchant = response.getBlockedByMerchant();
                    boolean isBlockedForMerchant = false;

                    if (blockedByMerchant != null && blockedByMerchant.size() > 0) {
                        ArrayList<Integer> blocked = blockedByMerchant.get(-1);
                        if (blocked != null)
                            isBlockedForMerchant = blocked.contains(mode);

                        if (!isBlockedForMerchant) {
                            blocked = blockedByMerchant.get(bankCode);
                            if (blocked != null)
                                isBlockedForMerchant = blocked.contains(mode);
                        }
                    }

                    // a match in the first map blocks the mode and skips the check against the second one
                    isBlockedForMode = isBlockedForMerchant;
                    if (!isBlockedForMerchant) {
                        Map<Integer, ArrayList<Integer>> blockedByMode = response.getBlockedByMode();
                        if (blockedByMode != null && blockedByMode.size() > 0) {
                            ArrayList<Integer> blocked = blockedByMode.get(-1);
                            if (blocked != null)
                                isBlockedForMode = blocked.contains(mode);

                            if (!isBlockedForMode) {
                                blocked = blockedByMode.get(bankCode);
                                if (blocked != null)
                                    isBlockedForMode =  blocked.contains(mode);
                            }
                        }
                    }
                } catch (Exception e) {
                    SdkUtils.log(Log.ERROR, TAG, "Error in checking bank accessing: " + e.getMessage());
                    isBlockedForMode = false;
                }

                // A blocked mode is reported as code 5003 and the method returns without routing.
                if (isBlockedForMode) {
                    AnalyticsTracker.getInstance().trackEvent(activityRef.get(), secureStore, config, globalSessionId, sessionId, "DRABEDOR_INIT", "DISABLED_EVENT");

                    ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.MERCHANT_DISABLED, host.getString(StringResources.branotia_merchant_disabled));
                    SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
                    Analytics.getInstance().reportEvent(host, globalSessionId, "DISABLED", null, "SERVER", 5003, host.getString(StringResources.branotia_blocked), 2);
                    return;
                }
            }
        } catch (Exception e) {
            SdkUtils.log(Log.ERROR, TAG, "Error in getting init request state");
            isSdkDisabled = true;
        }

        if (isSdkDisabled) {
            handleInitBlocked();
            return;
        }

        // Bank details are overwritten only when the match step attached them; the token, payment
        // id and OTP/PIN lengths are always copied.
        if (response.getBankDetails() != null)
            config.setBankDetails(response.getBankDetails());
        config.setAccessToken(response.getAccessToken());
        config.setPaymentId(response.getPaymentId());
        config.setOtpLength(response.getOtpLength());
        config.setPinLength(response.getPinLength());

        setProgressVisible(false);
        // Routing happens at most once per helper while fragmentLoadState stays 1, so a repeated
        // synced response only refreshes config.
        if (fragmentLoadState == 0) {
            validateAndRoute(host);
            fragmentLoadState = 1;
        }
    }

    /**
     * Gates the flow on valid payment URLs and a matching phone hash, resolves net-banking entries
     * from the store, then shows exactly one screen. JSON, SDK and URL exceptions become
     * handleInternalError; other runtime exceptions propagate to the caller.
     */
    public final void validateAndRoute(FragmentActivity host) {
        try {
            boolean valid = false;
            boolean isVerified = false;
            // The bank's payment URLs are a JSON object keyed by mode code. A missing key throws
            // JSONException from getJSONArray, and empty URLs leave valid false, which is reported
            // as code 5006.
            if (SdkUtils.hasValue(config.getBankDetails().getPaymentUrls())) {
                JSONObject paymentUrls = new JSONObject(config.getBankDetails().getPaymentUrls());
                JSONArray urls = paymentUrls.getJSONArray(String.valueOf(config.getPaymentMode().getCode()));
                valid = PaymentUrlValidator.getInstance().isValid(urls);
            }

            if (!valid) {
                AnalyticsTracker.getInstance().trackEventWithReason(activityRef.get(), secureStore, config, globalSessionId, sessionId, "DRABEDOR_INIT", "INVALID_URL_EVENT", PaymentUrlValidator.getInstance().getFallbackUrl());
                ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.INVALID_PAYMENT_URL, host.getString(StringResources.branotia_invalid_payment_url));
                SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
                Analytics.getInstance().reportEvent(host, globalSessionId, "DISABLED", null, "SDK", 5006, host.getString(StringResources.branotia_blocked), 2);
                return;
            }

            String phoneNumHash = null;
            // A hash is computed from the configured phone number, salt and algorithm only when
            // the config carries an expected hash, so without one the comparison below is skipped.
            if(SdkUtils.hasValue(config.getBankPhoneHash())) {
                phoneNumHash = SdkUtils.computeBankPhoneHash(config.getBankPhoneNum(), config.getBankPhoneNumSalt(), config.getBankPhoneNumHashAlg());
            }
            // These lines log only whether values are present, and the algorithm name, never the
            // number, salt or hashes.
            SdkUtils.log(Log.DEBUG, TAG, "BankPhoneHash computed: " + (phoneNumHash != null));
            SdkUtils.log(Log.DEBUG, TAG, "BankPhoneNumSalt from config: " + (config.getBankPhoneNumSalt() != null));
            SdkUtils.log(Log.DEBUG, TAG, "BankPhoneNumHashAlg from config: " + config.getBankPhoneNumHashAlg());
            SdkUtils.log(Log.DEBUG, TAG, "BankPhoneNumHash from config: " + (config.getBankPhoneHash() != null));

            if( (phoneNumHash != null) ) {
                // The analytics operation name follows the mode: CREDIT maps to the CC name, DEBIT
                // to the DC name, and every other mode to the NB name.
                final String compareOp = (PaymentMode.CREDIT==config.getPaymentMode())? "CC_PHONE_COMPARISON_OPERATION": (PaymentMode.DEBIT==config.getPaymentMode())? "DC_PHONE_COMPARISON_OPERATION": "NB_PHONE_COMPARISON_OPERATION";
                // Both sides are trimmed and compared case-insensitively, so hex hashes differing
                // only in letter case match.
                boolean phoneNumMismatch = !config.getBankPhoneHash().trim().equalsIgnoreCase(phoneNumHash.trim());
                AnalyticsTracker.getInstance().trackEvent(activityRef.get(), secureStore, config, globalSessionId, sessionId, compareOp, !phoneNumMismatch? "PHONE_COMPARISON_SUCCESS": "PHONE_COMPARISON_FAILED");
                if(phoneNumMismatch) {
                    ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.PHONE_HASH_MISMATCH, host.getString(StringResources.branotia_phone_hash_mismatch));
                    SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
                    Analytics.getInstance().reportEvent(host, globalSessionId, "DISABLED", null, "SDK",5001, err.getMessage(), 2);
                    return;
                }
            }

            // Read before the net-banking step so the final routing uses the stored verification
            // flag.
            isVerified = secureStore.getBoolean("branotia_isVerified", false);
            // Net banking has three cases. Stored details can be used or reset; without stored
            // details and without a net-banking id the flow fails; with an id but no stored
            // details the bank details are reset.
            if (isNetBanking) {
                String netBankingAuthDetails = secureStore.getString("branotia_netbanking_details", "");
                if (SdkUtils.hasValue(netBankingAuthDetails)) {
                    Map<BankId, List<NetBankingEntry>> banks = JsonCodec.decodeMap(netBankingAuthDetails);

                    // When the config already carries both a net-banking id and a phone hash, the
                    // stored entries are not consulted and resetBankDetails is used instead.
                    if(SdkUtils.hasValue(config.getNetBankingId()) && SdkUtils.hasValue(config.getBankPhoneHash())) {
                        SdkUtils.resetBankDetails(config, secureStore);
                    } else {
                        boolean modified = false;
                        boolean successOnFind = false;
                        BankId key = config.getBankId();
                        if (banks.containsKey(key)) {
                            List<NetBankingEntry> entries = banks.get(key);
                            if (entries != null) {
                                // Only the first entry for this bank with a non-null URL is copied
                                // into config, then the loop breaks.
                                for (int i = 0; i < entries.size(); ++i) {
                                    NetBankingEntry entry = entries.get(i);
                                    if (entry.getUrl() != null) {
                                        config.setBankCode(entry.getCode());
                                        config.setBankName(entry.getName());
                                        config.setBankUrl(entry.getUrl());
                                        config.setBankAuthType(entry.getAuthType());
                                        config.setBankPhoneHash(entry.getPhoneHash());

                                        if (entry.getUid() != null && entry.getUid().length() > 0) {
                                            config.setBankUid(entry.getUid());
                                        } else {
                                            // A missing uid is replaced by a lowercase random UUID
                                            // and marked for persistence, so the same uid is
                                            // reused on later runs.
                                            String uid = UUID.randomUUID().toString().toLowerCase();
                                            entry.setUid(uid);
                                            config.setBankUid(entry.getUid());
                                            modified = true;
                                        }
                                        successOnFind = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (modified) {
                            secureStore.putString("branotia_netbanking_details", JsonCodec.encodeMap(banks));
                        }

                        // No usable entry for the configured bank means the flow cannot continue,
                        // so the activity is finished.
                        if (!successOnFind) {
                            failAndFinish(host);
                            return;
                        }
                    }
                } else if (SdkUtils.isEmpty(config.getNetBankingId())) {
                    failAndFinish(host);
                    return;
                } else {
                    SdkUtils.resetBankDetails(config, secureStore);
                }
            }

            // A verified user goes to the authentication screen with the stored merchant name. An
            // unverified login flow gets the error screen with OTP_SCREEN_CLOSE, and any other
            // unverified user gets the OTP screen.
            if (isVerified) {
                config.setMerchantName(secureStore.getString("branotia_merchant_name", ""));
                AuthenticationFragment authPayFragment = AuthenticationFragment.newInstance(host, secureStore, config, sessionId);
                showFragment(host, authPayFragment, "authpay");
            } else if (isLoginFlow) {
                ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.OTP_SCREEN_CLOSE, host.getString(StringResources.branotia_otp_screen_close));
                Analytics.getInstance().reportStatus(globalSessionId, 2);
                SdkUtils.showErrorScreen(host, secureStore, globalSessionId, config, err);
            } else {
                OtpFragment verifyOtpFragment = OtpFragment.newInstance(config, sessionId);
                showFragment(host, verifyOtpFragment, "verifyotp");
            }
        } catch (SdkException | JSONException | MalformedURLException e) {
            handleInternalError();
        }
    }

    /**
     * Always clears the loading message, because updateProgress empties the text when the message
     * is null.
     */
    public final void setProgressVisible(boolean isProgressShown) {
        updateProgress(isProgressShown, null);
    }

    /**
     * Asks the user to confirm leaving a screen and, on confirmation, records the close. clear
     * ends up true only for AUTH_SCREEN, and preferences are wiped only when it is false, so
     * leaving the auth screen keeps stored details while leaving any other screen wipes them.
     */
    public final void confirmScreenClose(String screen, String event) {
        if (activityRef == null || activityRef.get() == null)
            return;
        final FragmentActivity activity = activityRef.get();
        // The default message depends on net banking; only AUTH_SCREEN in a net-banking login flow
        // replaces it.
        String alertMsg = activity.getString(isNetBanking ? StringResources.branotia_close_net_bank_ftu : StringResources.branotia_close_card);

        boolean clear = true;
        ErrorDetails details = null;
        switch (screen) {
            case "AUTH_SCREEN":
                details = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.PAY_SCREEN_CLOSE, activity.getString(StringResources.branotia_pay_screen_close));
                if (isNetBanking && isLoginFlow)
                    alertMsg = activity.getString(StringResources.branotia_close_net_bank);
                break;
            case "PIN_SETUP_SCREEN":
                details = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.PIN_SCREEN_CLOSE, activity.getString(StringResources.branotia_pin_screen_close));
                clear = false;
                break;
            case "OTP_SCREEN":
                details = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.OTP_SCREEN_CLOSE, activity.getString(StringResources.branotia_otp_screen_close));
                clear = false;
                break;
            // Unknown screens keep a null error, which is still passed to logError on
            // confirmation.
            default:
                clear = false;
                break;
        }

        final boolean isUserDetailsClear = clear;
        final ErrorDetails closeError = details;
        DialogUtils.showConfirmation(activity
                , null
                , alertMsg
                , activity.getString(StringResources.branotia_proceed)
                , activity.getString(StringResources.branotia_cancel)
                , new DialogCallback() {
                    public void onDialogResult(int resultCode, Object data) {
                        // Only result code 1 acts; any other result just dismisses the dialog.
                        if (resultCode == 1) {
                            sendEvent(screen, event);
                            if (!isUserDetailsClear)
                                SdkUtils.clearPreferences(secureStore);
                            SdkUtils.logError(config.getMerchantKey(), closeError, config.getPaymentUrls(), config.getTransactionRef());
                            Analytics.getInstance().reportEventWithoutCount(activity, globalSessionId, "CANCELLED", null, "SDK"
                                    , 5500
                                    , activity.getString(StringResources.branotia_screen_close));
                        }
                    }
                }
                , true
                , false
                , null);
    }

    /**
     * The error is logged and status 2 reported only when a merchant key is present, but the
     * activity is finished either way.
     */
    public final void failAndFinish(FragmentActivity host) {
        if (SdkUtils.hasValue(config.getMerchantKey())) {
            ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.BANK_ACCOUNTID_NOT_FOUND, host.getString(StringResources.branotia_bank_account_id_not_found));
            SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
            Analytics.getInstance().reportStatus(globalSessionId, 2);
        }
        host.finish();
    }

    /**
     * Tracks the event and logs SDK_INIT_BLOCKED but neither reports to Analytics nor finishes the
     * activity; callers add their own report.
     */
    public final void closeWithEvent(FragmentActivity host, String event) {
        AnalyticsTracker.getInstance().trackEvent(host, secureStore, config, globalSessionId, sessionId, "DRABEDOR_INIT", event);
        ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.SDK_INIT_BLOCKED, host.getString(StringResources.branotia_pay_screen_close));
        SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
    }

    /**
     * With a config, the block is tracked, logged and reported as code 5004 without finishing;
     * without one, the activity is simply finished.
     */
    public final void handleInitBlocked() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (config != null) {
            AnalyticsTracker.getInstance().trackEvent(activity, secureStore, config, globalSessionId, sessionId, "DRABEDOR_INIT", "DRABEDOR_INIT_API_FAILED_EVENT");
            ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.SDK_INIT_BLOCKED, activity.getString(StringResources.branotia_init_blocked));
            SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
            Analytics.getInstance().reportEvent(activity, globalSessionId, "DISABLED", null, "SDK", 5004, activity.getString(StringResources.branotia_blocked), 2);
        } else {
            activity.finish();
        }
    }

    /**
     * Requires a live activity, since it reads strings through activityRef.get() without a null
     * check.
     */
    public final void handleInternalError() {
        ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.UNKNOWN_ERROR, activityRef.get().getString(StringResources.branotia_internal_server_error));
        SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
        Analytics.getInstance().reportStatus(globalSessionId, 2);
        SdkUtils.reportFailure(activityRef.get(), globalSessionId, !(isNetBanking && isLoginFlow), "FAILED", "SDK", 6501, activityRef.get().getString(StringResources.branotia_payment_failed));
    }

    public final void showFragment(FragmentActivity activity, Fragment fragment, String name) {
        // Outside DrabedorSDKActivity nothing is shown and no error is raised.
        if (activity instanceof DrabedorSDKActivity) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            SdkUtils.checkFragmentManager(fragmentManager);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The same name is used as the fragment tag and the back-stack name, which
            // getCurrentScreenName relies on to find the top fragment.
            ft.replace(R.id.fragment_placeholder, fragment, name);
            ft.addToBackStack(name);
            ft.commit();
            Log.i(TAG, "Switching fragments, stack size - "+fragmentManager.getBackStackEntryCount());
        }
    }

    /**
     * Returns true only when a screen was shown. Both extras must be non-empty, but the customer
     * id is only checked for presence. CHANGE_PAYPIN opens the PIN change screen, and both
     * biometric actions share the toggle screen.
     */
    public final boolean handleIntentAction(FragmentActivity activity, Intent intent) {
        String action = null;
        String merchantCustomerId = null;

        if (intent != null) {
            action = intent.getStringExtra("action");
            merchantCustomerId = intent.getStringExtra("merchant_customer_id");
        }

        if (SdkUtils.isEmpty(action) || SdkUtils.isEmpty(merchantCustomerId)) {
            return false;
        }

        boolean hasFragment = false;
        ActionType actionType = ActionType.fromString(action);

        if (actionType != null) {

            if (Objects.equals(ActionType.CHANGE_PAYPIN, actionType)) {
                ChangePinFragment changePinFragment = ChangePinFragment.newInstance(sessionId);
                showFragment(activity, changePinFragment, "changepin");
                hasFragment = true;
            } else if (Objects.equals(ActionType.ENABLE_BIOMETRICS, actionType) || Objects.equals(ActionType.DISABLE_BIOMETRICS, actionType)) {
                FingerprintToggleFragment fpToggleFragment = FingerprintToggleFragment.newInstance(sessionId);
                showFragment(activity, fpToggleFragment, "enablefp");
                hasFragment = true;
            }
        }
        return hasFragment;
    }

    /**
     * Looks up the fragment tagged with the top back-stack entry's name and maps its type to a
     * screen name. It returns null for an empty stack or an unlisted fragment, such as the
     * placeholder.
     */
    public final String getCurrentScreenName(FragmentActivity host) {
        String name = null;

        FragmentManager fragmentManager = host.getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(count-1);
            Fragment fragment = fragmentManager.findFragmentByTag(entry.getName());

            if (fragment instanceof OtpFragment) {
                name = "OTP_SCREEN";
            } else if (fragment instanceof PinSetupFragment) {
                name = "PIN_SETUP_SCREEN";
            } else if (fragment instanceof AuthenticationFragment) {
                name = "AUTH_SCREEN";
            } else if (fragment instanceof ChangePinFragment) {
                name = "CHANGE_PIN_SCREEN";
            } else if (fragment instanceof FingerprintToggleFragment) {
                name = "FINGERPRINT_TOGGLE_SCREEN";
            }
        }
        return name;
    }

    /**
     * With a config, status is forwarded to the report with code 5005; without one, a simple event
     * without status is sent.
     */
    public final void reportError(int status) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        if (config != null) {
            ErrorDetails err = SdkUtils.createErrorDetails(isNetBanking, isLoginFlow, ErrorCode.UNKNOWN_ERROR, activity.getString(StringResources.branotia_internal_server_error));
            SdkUtils.logError(config.getMerchantKey(), err, config.getPaymentUrls(), config.getTransactionRef());
            Analytics.getInstance().reportEvent(activity, globalSessionId, "DISABLED", null, "SDK", 5005, activity.getString(StringResources.branotia_blocked),status);
        } else {
            Analytics.getInstance().reportSimpleEvent(activity, globalSessionId, "DISABLED", "SDK", 5005, activity.getString(StringResources.branotia_blocked));
        }
    }

    /**
     * Synchronized on the helper instance, not on lock. Does nothing until onCreate has bound the
     * loading layout.
     */
    public final synchronized void updateProgress(boolean isShow, String message) {
        if (loadingBarLayout == null)
            return;

        if (loadingText != null) {
            // A null or empty message clears any text left from an earlier call.
            if (SdkUtils.hasValue(message)) {
                loadingText.setText(message);
            } else {
                loadingText.setText("");
            }
        }

        isProgressShown = isShow;
        if (isProgressShown) {
            // The image is requested only on the transition into state 1, so repeated show calls
            // reuse the running load and animation.
            if (progressState != 1) {
                progressState = 1;
                ProgressEvent event = new ProgressEvent<>(String.valueOf(progressImageView.getId()), "progress", 0, 0, -1, 1, false, progressCallback, progressState);
                paymentLoader.load(event);
            }
            progressImageView.setVisibility(isProgressShown ? View.VISIBLE : View.GONE);
            loadingBarLayout.setVisibility(isProgressShown ? View.VISIBLE : View.GONE);
        } else {
            // Hiding sets state 2, so a load still in flight is ignored by progressCallback. It
            // also stops the scale animation and hides both the bar and the image.
            progressState = 2;
            loadingBarLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (scaleAnimator != null) {
                scaleAnimator.end();
            }
            progressImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Enabling twice is a no-op, while disabling always calls unregister even if nothing was
     * registered. A null monitor or registry is skipped, so registration before onCreate fetches
     * them only flips the flag.
     */
    public final void setCallbacksEnabled(boolean enable) {
        if (enable && isCallbacksRegistered)
            return;

        if (networkMonitor != null) {
            if (enable) {
                networkMonitor.register(networkCallback);
            } else {
                networkMonitor.unregister(networkCallback);
            }
        }

        if (eventRegistry != null) {
            if (enable) {
                eventRegistry.register(globalSessionId, eventCallback);
            } else {
                eventRegistry.unregister(globalSessionId, eventCallback);
            }
        }
        isCallbacksRegistered = enable;
    }

    public final void sendEvent(String eventName, String status) {
        // Call sites pass the screen name as the event name and the event string as the status.
        AnalyticsTracker.getInstance().trackStatus(activityRef.get(), secureStore, config, globalSessionId, sessionId, eventName, status);
    }

    public final void notifyListeners(Object data) {
        // Both listeners receive code 1253 with the same data; either may be absent.
        if (eventListener != null)
            eventListener.onCallback(1253, data);
        if (secondaryListener != null)
            secondaryListener.onCallback(1253, data);
    }

    @Override
    public void onCreate(ActivityHost host, Object state) {
        if (host == null) return;

        FragmentActivity activity = (FragmentActivity) host;
        if (!(activity instanceof DrabedorSDKActivity)) return;

        activityRef = new WeakReference<>(activity);
        handler = new Handler();

        Intent intent = activity.getIntent();

        // A saved Bundle takes precedence, and it also restores the loading and fragment flags;
        // the intent supplies only the config and ids.
        if (state instanceof Bundle) {
            // state bundle takes priority over intent extras
            Bundle bundle = (Bundle) state;
            config = (PaymentConfig) bundle.getSerializable("CONFIG");
            globalSessionId = bundle.getString("global_session_id", null);
            sessionId = bundle.getString("session_id", null);
            isInitLoading = bundle.getBoolean("init_loading_state");
            isProgressShown = bundle.getBoolean("progress_view_state");
            fragmentLoadState = bundle.getInt("fragment_load_state", 0);
        } else if (intent != null) {
            config = (PaymentConfig) intent.getSerializableExtra("CONFIG");
            globalSessionId = intent.getStringExtra("global_session_id");
            sessionId = intent.getStringExtra("session_id");
        }

        try {
            secureStore = PreferenceStore.open(activity);
        } catch (GeneralSecurityException | IOException e) {
            SdkUtils.logException(TAG, e);
        }

        if (config != null) {
            isNetBanking = PaymentMode.NET_BANKING == config.getPaymentMode();
            if (isNetBanking) {
                isLoginFlow = "login".equalsIgnoreCase(config.getAuthAction());
            }
        }

        // Without a store the flow cannot read or save credentials, so status 2 is reported and
        // setup stops before views are bound.
        if (secureStore == null) {
            reportError(2);
            return;
        }

        loadingBarLayout = activity.findViewById(R.id.loadingBarLay);
        progressImageView = activity.findViewById(R.id.progressImageView);
        progressBar = activity.findViewById(R.id.progressBarView);
        loadingText = activity.findViewById(R.id.loadingBarText);
        overlayHelper = LoadingOverlay.create(activity.getSupportFragmentManager(), 0.25F);
        paymentLoader = new PaymentLoader(activity, secureStore, overlayHelper);
        paymentLoader.setStyle(ProgressStyle.DEFAULT);

        // No config means the activity was launched for a standalone action; anything other than a
        // recognised action finishes it.
        if (config == null) {
            if (!handleIntentAction(activity, intent)) {
                activity.finish();
            }
            return;
        }

        // A login flow shows progress at once and marks init as loading, so a timeout before the
        // response takes the silent close path.
        if (isLoginFlow) {
            isInitLoading = true;
            setProgressVisible(true);
        }

        // Fetched before startTransaction, because setCallbacksEnabled needs them to register
        // anything.
        networkMonitor = NetworkMonitor.getInstance();
        eventRegistry = EventRegistry.getInstance();
        fragmentLoadState = 0;

        startTransaction(activity);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new init events; clearing the reference under lock makes an
        // already posted runnable drop its response.
        setCallbacksEnabled(false);
        synchronized (lock) {
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
        }

        // The pending timeout is removed so it cannot fire into a torn-down helper.
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }

        if (overlayHelper != null)
            overlayHelper.dismiss();
        if (paymentLoader != null)
            paymentLoader.release();
        if (scaleAnimator != null)
            scaleAnimator.end();

        eventRegistry = null;
        overlayHelper = null;
        networkMonitor = null;
    }

    @Override
    public void onAttach(ActivityHost host) {
        if (host == null) return;

        FragmentActivity activity = (FragmentActivity) host;
        // The reference is replaced only if the old activity is gone and the new host is a
        // DrabedorSDKActivity.
        if (activityRef == null || activityRef.get() == null) {
            if (activity instanceof DrabedorSDKActivity) {
                activityRef = new WeakReference<>(activity);
            }
        }

        if (activityRef != null && paymentLoader != null) {
            paymentLoader.attachActivity(activityRef.get());
        }

        notifyListeners(null);
        setCallbacksEnabled(true);
    }

    @Override
    public void onStop() {
        if (paymentLoader != null)
            paymentLoader.cancel();
        setCallbacksEnabled(false);
    }

    @Override
    public void onBackPressed() {
        FragmentActivity host = activityRef.get();
        if (host instanceof DrabedorSDKActivity) {
            String screen = getCurrentScreenName(host);

            if ("CHANGE_PIN_SCREEN".equalsIgnoreCase(screen) || "FINGERPRINT_TOGGLE_SCREEN".equalsIgnoreCase(screen)) {
                Analytics.getInstance().reportSimpleEvent(host, globalSessionId, "CANCELLED", "SDK", 5500, host.getString(StringResources.branotia_op_screen_close));
                return;
            }

            if (!SdkUtils.isEmpty(screen)) {
                confirmScreenClose(screen, "SCREEN_BACK_PRESS_EVENT");
            } else {
                closeWithEvent(host, "SCREEN_BACK_PRESS_EVENT");
                Analytics.getInstance().reportEvent(host, globalSessionId, "CANCELLED", null, "SDK", 5500, host.getString(StringResources.branotia_screen_close), 2);
            }
        }
    }

    @Override
    public void onSaveState(Bundle bundle) {
        if (bundle != null) {
            bundle.putString("global_session_id", globalSessionId);
            bundle.putString("session_id", sessionId);
            bundle.putSerializable("CONFIG", config);
            bundle.putBoolean("init_loading_state", isInitLoading);
            bundle.putBoolean("progress_view_state", isProgressShown);
            bundle.putInt("fragment_load_state", fragmentLoadState);
        }
    }

    @Override
    public Object onCallback(int eventType, Object data) {
        if (eventType == 1251) {
            this.eventListener = (FlowListener) data;
        } else if (eventType == 1254) {
            this.secondaryListener = (ChildFlowListener) data;
        } else if (data != null) {
            switch (eventType) {
                case 1250:
                    if (data instanceof ProgressEvent)
                        paymentLoader.load((ProgressEvent) data);
                    break;
                case 1260:
                    String[] args = (String[]) data;
                    updateProgress(Boolean.parseBoolean(args[0]), args[1]);
                    break;
                case 1257:
                    this.sessionId = data.toString();
                    activityRef.get().getIntent().putExtra("session_id", sessionId);
                    break;
                case 1256:
                    String[] params = (String[]) data;
                    if (params.length == 2) {
                        confirmScreenClose(params[0], params[1]);
                    }
                    break;
            }
        } else {
            switch (eventType) {
                case 1252:
                    return paymentLoader;
                case 1255:
                    return globalSessionId;
                case 1259:
                    reportError(2);
                    break;
            }
        }
        return null;
    }
}
