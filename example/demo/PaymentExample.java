/*
 * Runs the SDK's payment activity end to end against a local stub backend. run() starts the
 * backend, and only then can config() be called, because config() reads the backend's URL from the
 * shared field. pay() launches the activity and pumps the main looper until a screen, an alert or
 * an outcome appears. enterPin() types a PIN and pumps until a new alert or an outcome, and
 * describe() reports which one is showing. The scenarios are an unregistered device, a registered
 * device with a wrong and then a right PIN, and a zero amount.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.drabedor.android.twofa.R;
import com.drabedor.android.twofa.sdk.DrabedorSDKActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

import backend.Registration;
import backend.StubBackend;
import branotia.AuthenticationFragment;
import branotia.BankId;
import branotia.PaymentConfig;
import branotia.PaymentMode;
import branotia.PaymentType;
import branotia.PreferenceStore;
import keystore.StubKeyStoreProvider;

/**
 * The host app's part, run under Robolectric: it starts the stub backend, starts the SDK's activity
 * for payments, enters the PIN, and prints the screen that opens, the alerts and the outcome that
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {
    /**
     * Null until run() starts the stub; config() reads its URL.
     */
    private StubBackend backend;

    @Test
    public void run() throws Exception {
        // Installed before anything in the SDK touches keys.
        StubKeyStoreProvider.install();
        Registration alice = Registration.of("1234", 100_000);
        // org.json accepts the unquoted keys. The bank is keyed '5' to match BankId.BANK_5's code,
        // and "shop" matches the merchant key that config() sets.
        backend = StubBackend.start(new JSONObject("{merchants:{shop:{}}, banks:{'5':{name:'Bank Five'}}}")
                .put("customers", new JSONObject().put("alice", alice.serverRecord)));
        PreferenceStore device = PreferenceStore.open(RuntimeEnvironment.getApplication());

        // At this point the device store holds nothing of the registration, since onDevice runs
        // only afterwards.
        System.out.println("Unverified customer: " + describe(pay(config())));

        alice.onDevice(device);
        Activity activity = pay(config());
        System.out.println("Verified customer: " + describe(activity));
        enterPin(activity, "1111");
        System.out.println("  PIN 1111: " + describe(activity));
        // Dismissing leaves this dialog as the latest one but not showing, so describe() falls
        // through to the screen, and the next enterPin() waits for a different dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        enterPin(activity, "1234");
        System.out.println("  PIN 1234: " + describe(activity));

        PaymentConfig zero = config();
        // The only difference from the other configs is the zero amount; with exponent 2, 2500
        // would read as 25.00.
        zero.setAmount(0);
        System.out.println("Amount 0: " + describe(pay(zero)));
        backend.close();
    }

    /**
     * Built fresh for each payment; the UUID gives every call its own transaction id.
     */
    private PaymentConfig config() {
        PaymentConfig config = new PaymentConfig();
        config.setPaymentType(PaymentType.AUTH_PAY);
        config.setAmount(2500);
        config.setCurrency("INR");
        config.setCurrencyExponent(2);
        config.setPaymentMode(PaymentMode.CREDIT);
        config.setBankId(BankId.BANK_5);
        config.setBank(new PaymentConfig.Bank("Bank Five", 1));
        config.setMerchantKey("shop");
        config.setMerchantCode("SHOP");
        config.setMerchantRegion("IN");
        config.setTransactionId("txn-" + UUID.randomUUID());
        config.setTransactionRef("order-42");
        config.setCustomerId("alice");
        config.setCardNumber("4111111111111111");
        config.setIssuerName("Bank Five");
        config.setPaymentData("order-42:2500");
        config.setPaymentUrls(backend.url());
        return config;
    }

    /** Starts the SDK as a host app does, and waits until a screen, an alert or the outcome is there. */
    private static Activity pay(PaymentConfig config) throws InterruptedException {
        // Each launch gets new global and session ids, so no two payments share a session.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrabedorSDKActivity.class).putExtra("CONFIG", config)
                .putExtra("global_session_id", UUID.randomUUID().toString()).putExtra("session_id", UUID.randomUUID().toString());
        DrabedorSDKActivity activity = Robolectric.buildActivity(DrabedorSDKActivity.class, intent).setup().get();
        // At most 500 rounds of idling plus a 10 ms sleep; the real sleep gives work off the main
        // thread, such as the HTTP calls, time to progress.
        for (int i = 0; i < 500 && !activity.isFinishing() && screen(activity) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    /** Types the PIN into the four fields, then waits for the server's answer: an alert or the outcome. */
    private static void enterPin(Activity activity, String pin) throws InterruptedException {
        AuthenticationFragment auth = (AuthenticationFragment) screen((DrabedorSDKActivity) activity);
        // Kept so the wait below can tell a new dialog from this one by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Puts one character in each field: PIN "1234" fills fields 0 to 3 with "1", "2", "3" and
        // "4".
        for (int i = 0; i < pin.length(); i++) auth.pinFields[i].setText(pin.substring(i, i + 1));
        // Up to 1000 rounds, about 10 s of sleep, ending on a new dialog or when the activity
        // finishes.
        for (int i = 0; i < 1000 && !activity.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Fragment screen(DrabedorSDKActivity activity) {
        // Whatever fragment currently fills the placeholder, or null before the first screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    private static String describe(Activity activity) {
        if (activity.isFinishing()) {
            Intent result = shadowOf(activity).getResultIntent();
            // A missing code reads as 0. The data extra is appended only when the result carries
            // one.
            return "outcome " + result.getStringExtra("status") + " " + result.getIntExtra("code", 0) + " \"" + result.getStringExtra("message") + "\""
                    + (result.hasExtra("data") ? " " + result.getSerializableExtra("data") : "");
        }
        // The alert is checked before the screen because it shows over the screen.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null && alert.isShowing()) return "alert \"" + shadowOf(alert).getMessage() + "\"";
        return "screen " + screen((DrabedorSDKActivity) activity).getClass().getSimpleName();
    }
}
