package branotia;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.drabedor.android.twofa.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * A screen of the flow. It reads "CONFIG" and "session_id" from its arguments, registers with the
 * activity's flow as its listener (event 1251), and reaches the flow for progress (1260), closing
 * (1256) and image loads (1250). Dialogs route their action codes to handleAction.
 */
public class BaseFragment extends Fragment implements FlowListener {
    /** Server error codes after which the PIN cannot be tried again: tries used up, customer deactivated. */
    private static final int ERR_PIN_TRIES_EXCEEDED = 2501;
    private static final int ERR_CUSTOMER_DEACTIVATED = 2511;

    public PreferenceStore preferenceStore;
    public LoaderManager loaderManager;
    public PaymentConfig paymentConfig;
    public String payableAmount;
    /** True once the flow is closing; loads and fingerprint results are then dropped. */
    public boolean flowClosing = false;
    public String verifyMode = "P";
    public String newMode = "P";
    public boolean pinUpdated = false;
    public String sessionId;
    public String transactionId;
    public String virtualPaymentAddress;
    public String jwtToken;
    public JSONObject requestExtras = new JSONObject();
    public ApiClient apiClient;
    public String merchantId;
    public boolean canChangeAccount = false;
    public boolean isNetBanking = false;
    public PaymentCallback paymentCallback;
    public final DialogCallback dialogCallback = this::handleAction;

    private String screenName;
    private String progressMessage = "";
    private TextView balanceView;

    /** Hands a screen its arguments: the payment's config, where there is one, and the session id. */
    static <T extends BaseFragment> T withArguments(T fragment, PaymentConfig config, String sessionId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("CONFIG", config);
        arguments.putString("session_id", sessionId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderManager = LoaderManager.getInstance(this);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        sessionId = args.getString("session_id");
        paymentConfig = (PaymentConfig) args.getSerializable("CONFIG");
        try {
            preferenceStore = PreferenceStore.open(requireContext());
        } catch (Exception e) {
            SdkUtils.logException("BaseFragment", e);
        }
        if (paymentConfig == null) return;
        payableAmount = (paymentConfig.getCurrency() == null ? "" : paymentConfig.getCurrency() + " ")
                + BigDecimal.valueOf(paymentConfig.getAmount(), Math.max(0, paymentConfig.getCurrencyExponent())).toPlainString();
        transactionId = paymentConfig.getTransactionId();
        jwtToken = paymentConfig.getAccessToken();
        merchantId = paymentConfig.getMerchantCode();
        virtualPaymentAddress = paymentConfig.getCustomerId();
        isNetBanking = PaymentMode.NET_BANKING == paymentConfig.getPaymentMode();
        paymentCallback = paymentConfig.getCallback();
        apiClient = new ApiClient(paymentConfig.getPaymentUrls());
        try {
            requestExtras.put("merchant_key", paymentConfig.getMerchantKey()).put("transaction_ref", paymentConfig.getTransactionRef());
        } catch (JSONException e) {
            SdkUtils.logException("BaseFragment", e);
        }
        canChangeAccount = isNetBanking && preferenceStore != null && storedAccounts() > 1;
    }

    /** How many net-banking accounts the customer has stored at the config's bank. */
    private int storedAccounts() {
        try {
            List<NetBankingEntry> entries = JsonCodec.decodeMap(preferenceStore.getString("branotia_netbanking_details", "{}")).get(paymentConfig.getBankId());
            return entries == null ? 0 : entries.size();
        } catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sendToFlow(1251, this);
    }

    public final Object sendToFlow(int eventType, Object data) {
        FragmentActivity activity = getActivity();
        return activity instanceof ActivityHost ? ((ActivityHost) activity).onCallback(eventType, data) : null;
    }

    @Override
    public Object onCallback(int eventType, Object data) {
        return onSpecialEvent(eventType, data);
    }

    public Object onSpecialEvent(int eventType, Object data) {
        return null;
    }

    /** Action codes of dialogs that this screen does not handle itself: nothing more to do. */
    public void handleAction(int action, Object data) {
        SdkUtils.log(android.util.Log.DEBUG, "BaseFragment", "Dialog action " + action);
    }

    public void showProgress(String message) {
        progressMessage = message;
        sendToFlow(1260, new String[]{"true", message});
    }

    public void hideProgress() {
        sendToFlow(1260, new String[]{"false", ""});
    }

    public void resumeProgress() {
        showProgress(progressMessage);
    }

    public void trackEvent(String event) {
        AnalyticsTracker.getInstance().trackEvent(getActivity(), preferenceStore, paymentConfig, (String) sendToFlow(1255, null),
                sessionId, screenName, event);
    }

    public boolean canStartPayment() {
        FragmentActivity activity = getActivity();
        return !flowClosing && !FingerprintAuthenticator.paymentInProgress && activity != null && !activity.isFinishing();
    }

    /** Puts the header on top of the screen: its title, the balance once known, and a close button that asks like back does. */
    public void setupHeader(View view, String title, String screen) {
        screenName = screen;
        Context context = view.getContext();
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        balanceView = new TextView(context);
        balanceView.setVisibility(View.GONE);
        Button close = new Button(context);
        close.setText(StringResources.branotia_close);
        close.setOnClickListener(v -> sendToFlow(1256, new String[]{screen, "SCREEN_CLOSE_EVENT"}));
        header.addView(titleView);
        header.addView(balanceView);
        header.addView(close);
        ((ViewGroup) view).addView(header, 0);
    }

    /** A screen with only its header, for the screens that hold nothing more. */
    public final View titledScreen(String title, String screen) {
        LinearLayout view = new LinearLayout(requireContext());
        view.setOrientation(LinearLayout.VERTICAL);
        setupHeader(view, title, screen);
        return view;
    }

    public void onBalanceReceived(Map map) {
        if (map == null || balanceView == null || map.get("balance") == null) return;
        balanceView.setText(getString(StringResources.branotia_balance, String.valueOf(map.get("balance"))));
        balanceView.setVisibility(View.VISIBLE);
    }

    /**
     * The payment is done: the host app hears the server's data, and the screen closes. A payment
     * that enrolled the fingerprint (verify mode F, new mode P) keeps the key it paid with for the
     * next fingerprint payment.
     */
    public void onPaymentSuccess(Map data, String tag, String privateKey) {
        hideProgress();
        if ("F".equals(verifyMode) && "P".equals(newMode)) {
            SdkUtils.saveFingerprintPrivateKey(preferenceStore, privateKey, paymentConfig);
        }
        SdkUtils.log(android.util.Log.INFO, tag, "Payment " + transactionId + " completed");
        if (paymentCallback != null) paymentCallback.onSuccess(data);
        Analytics.getInstance().reportEventWithoutCount(getActivity(), transactionId, "SUCCESS", data, "SERVER", 0,
                getString(StringResources.branotia_success));
    }

    /** The message for a server error code: branotia_err_<code>, or its net-banking or card variant where there is one. */
    public String errorMessage(int code, boolean netBanking) {
        String name = "branotia_err_" + code;
        String packageName = requireContext().getPackageName();
        int id = getResources().getIdentifier(name + (netBanking ? "_net_bank" : "_card"), "string", packageName);
        if (id == 0) id = getResources().getIdentifier(name, "string", packageName);
        return getString(id != 0 ? id : StringResources.branotia_internal_server_error);
    }

    public void handlePaymentError(int code) {
        if (code == 2604) {
            DialogUtils.showAlert(getActivity(), getString(StringResources.branotia_alert_title),
                    getString(StringResources.branotia_reset_biometry_err_2604), dialogCallback, false, 2604);
            return;
        }
        endWithError(code, errorMessage(code, isNetBanking), false);
    }

    /** A wrong PIN is shown and may be tried again; a PIN that is locked or a deactivated customer ends the payment. */
    public void handleVerifyPinError(int code, boolean netBanking) {
        String message = errorMessage(code, netBanking);
        if (code == ERR_PIN_TRIES_EXCEEDED || code == ERR_CUSTOMER_DEACTIVATED) {
            endWithError(code, message, code == ERR_CUSTOMER_DEACTIVATED);
        } else {
            DialogUtils.showAlert(getActivity(), getString(StringResources.branotia_incorrect_pay_pin_title), message, dialogCallback, true, null);
        }
    }

    public void handleForgotPinError(int code, boolean netBanking) {
        DialogUtils.showAlert(getActivity(), getString(StringResources.branotia_error_title), errorMessage(code, netBanking), dialogCallback, true, null);
    }

    private void endWithError(int code, String message, boolean clearData) {
        FragmentActivity activity = getActivity();
        DialogUtils.showAlert(activity, getString(StringResources.branotia_error_title), message, (c, d) ->
                SdkUtils.failPayment(activity, preferenceStore, transactionId, paymentConfig, null, isNetBanking, canChangeAccount,
                        clearData, "FAILED", "SERVER", code, message), false, null);
    }

    /** Asks the flow to load the image of a PIN key. */
    public void handlePinEvent(ProgressEvent<? extends View> pinEvent, int key) {
        SdkUtils.log(android.util.Log.DEBUG, "BaseFragment", "PIN key " + key);
        sendToFlow(1250, pinEvent);
    }
}
