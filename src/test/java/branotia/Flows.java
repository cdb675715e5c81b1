package branotia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drabedor.android.twofa.sdk.DrabedorSDKActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.Registration;
import backend.StubBackend;
import keystore.StubKeyStoreProvider;

/** What the tests share: a payment config, the SDK's activity started as the host app starts it, and waiting for it. */
final class Flows {
    static final String SHOP = "{merchants:{m1:{}}, banks:{'5':{name:'Bank Five'}}}";

    private Flows() {
    }

    /** A fresh key store, and a backend with one merchant "m1" and bank 5, which pays at the stub's /pay. */
    static StubBackend backend() throws Exception {
        StubKeyStoreProvider.install();
        return StubBackend.start(new JSONObject(SHOP));
    }

    /** The same backend, with the customer "cust-1" whose record is given; the device keeps the registration's part. */
    static StubBackend backend(Registration registration, JSONObject record) throws Exception {
        registration.onDevice(store());
        return StubBackend.start(new JSONObject(SHOP).put("customers", new JSONObject().put("cust-1", record)));
    }

    static PaymentConfig config(String url) {
        PaymentConfig config = new PaymentConfig();
        config.setPaymentType(PaymentType.AUTH_PAY);
        config.setAmount(1500);
        config.setCurrency("INR");
        config.setCurrencyExponent(2);
        config.setPaymentMode(PaymentMode.CREDIT);
        config.setBankId(BankId.BANK_5);
        config.setBank(new PaymentConfig.Bank("Bank Five", 1));
        config.setMerchantKey("m1");
        config.setMerchantCode("MC1");
        config.setMerchantRegion("IN");
        config.setTransactionRef("ref-1");
        config.setTransactionId("txn-1");
        config.setCustomerId("cust-1");
        config.setCardNumber("4111111111111111");
        config.setIssuerName("Bank Five");
        config.setPaymentData("order-1");
        config.setPaymentUrls(url);
        return config;
    }

    static PreferenceStore store() throws Exception {
        return PreferenceStore.open(RuntimeEnvironment.getApplication());
    }

    static ActivityController<DrabedorSDKActivity> start(PaymentConfig config) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrabedorSDKActivity.class)
                .putExtra("CONFIG", config).putExtra("global_session_id", UUID.randomUUID().toString()).putExtra("session_id", "s-1");
        return Robolectric.buildActivity(DrabedorSDKActivity.class, intent).setup();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Starts the payment and waits until a screen shows or the activity finishes. */
    static DrabedorSDKActivity startAndRoute(PaymentConfig config) throws InterruptedException {
        DrabedorSDKActivity activity = start(config).get();
        idleUntil(() -> activity.isFinishing() || activity.getSupportFragmentManager().getBackStackEntryCount() > 0
                || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return activity;
    }

    /** Waits for an alert newer than the one that was showing, and returns its message. */
    static String awaitAlert(AlertDialog before) throws InterruptedException {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The authentication screen, once the flow shows it. */
    static AuthenticationFragment auth(DrabedorSDKActivity activity) {
        return (AuthenticationFragment) activity.getSupportFragmentManager().findFragmentByTag("authpay");
    }

    static void type(AuthenticationFragment auth, String pin) {
        for (int i = 0; i < pin.length(); i++) auth.pinFields[i].setText(pin.substring(i, i + 1));
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The outcome the host app hears: the activity's result extras. */
    static Intent outcome(Activity activity) {
        return shadowOf(activity).getResultIntent();
    }

    /** Waits for the activity to finish, and checks the status and code that the host app hears. */
    static void assertOutcome(Activity activity, String status, int code) throws InterruptedException {
        idleUntil(activity::isFinishing);
        assertEquals(status, outcome(activity).getStringExtra("status"));
        assertEquals(code, outcome(activity).getIntExtra("code", -1));
    }
}
