package com.drabedor.android.twofa.sdk;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drabedor.android.twofa.R;

import org.json.JSONObject;

import branotia.ActivityHost;
import branotia.ApiClient;
import branotia.EventRegistry;
import branotia.InitResponse;
import branotia.NetworkMonitor;
import branotia.PaymentFlowHelper;
import branotia.SdkUtils;

/**
 * The SDK's screen, which the host app starts: with "CONFIG", "global_session_id" and
 * "session_id" for a payment, or with "action" and "merchant_customer_id" for an account action.
 * It hands its lifecycle to a PaymentFlowHelper, and sends the init request of a payment that
 * passed the helper's checks; the answer reaches the helper through EventRegistry as event 1.
 */
public class DrabedorSDKActivity extends FragmentActivity implements ActivityHost {
    /** Exists before super.onCreate, since restored screens register with it while they attach. */
    private final PaymentFlowHelper helper = new PaymentFlowHelper();
    private boolean created = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drabedor_sdk_activity);
        NetworkMonitor.getInstance().attach(this);
        helper.onCreate(this, savedInstanceState);
        created = true;
        if (savedInstanceState == null && helper.isCallbacksRegistered) {
            sendInitRequest();
        }
    }

    private void sendInitRequest() {
        new Thread(() -> {
            InitResponse response;
            try {
                response = new ApiClient(helper.config.getPaymentUrls()).init(helper.config, helper.globalSessionId, helper.sessionId);
            } catch (Exception e) {
                SdkUtils.logException(PaymentFlowHelper.TAG, e);
                // No status: the helper treats the SDK as blocked.
                response = new InitResponse(new JSONObject());
            }
            EventRegistry.getInstance().post(helper.globalSessionId, 1, response);
        }, "drabedor-init").start();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (created && !isFinishing()) helper.onAttach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) helper.onAttach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        helper.onStop();
    }

    @Override
    public void onBackPressed() {
        helper.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        helper.onSaveState(outState);
    }

    @Override
    protected void onDestroy() {
        helper.onDestroy();
        super.onDestroy();
    }

    @Override
    public Object onCallback(int eventType, Object data) {
        return helper.onCallback(eventType, data);
    }
}
