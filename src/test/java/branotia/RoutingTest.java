/*
 * Drives the SDK activity from launch through routing against a stub backend. Each test checks
 * either which fragment ends up on screen, or which status, code and logged error the payment ends
 * with. route restarts the backend with the test's JSON data and lets a per-test lambda change the
 * payment config before launch. Tests that need the customer verified or stored bank details seed
 * the shared store through Flows first. The backend field is shared so that assertEnded reads the
 * error log of the backend that served the latest route call.
 */
package branotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drabedor.android.twofa.R;
import com.drabedor.android.twofa.sdk.DrabedorSDKActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import backend.StubBackend;
import keystore.StubKeyStoreProvider;

/** From the start of DrabedorSDKActivity to the first screen or the end of the payment, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    /**
     * Holds the backend of the latest route call. route closes the previous one before replacing
     * it, so a test that routes several times leaves only the last one open for stop to close.
     */
    private StubBackend backend;

    @After
    public void stop() {
        // Still null when a test never reached route.
        if (backend != null) backend.close();
    }

    /**
     * Starts a fresh stub backend with the given data and builds a config pointing at its url. It
     * lets setup change that config, then launches through Flows.startAndRoute. Closing the old
     * backend first matters because most tests here call route more than once with different
     * server data.
     */
    private DrabedorSDKActivity route(String data, Consumer<PaymentConfig> setup) throws Exception {
        if (backend != null) backend.close();
        backend = StubBackend.start(new JSONObject(data));
        PaymentConfig config = Flows.config(backend.url());
        setup.accept(config);
        return Flows.startAndRoute(config);
    }

    /**
     * Uses Flows.SHOP as the server data, so the test varies only the config.
     */
    private DrabedorSDKActivity route(Consumer<PaymentConfig> setup) throws Exception {
        return route(Flows.SHOP, setup);
    }

    /**
     * Gives null when no fragment holds the tag, which the instanceof checks then report as a
     * failure.
     */
    private static Fragment screen(DrabedorSDKActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The code extra defaults to 0 when absent, so a missing outcome cannot match any expected
     * code. When loggedError is given, it polls until the backend log is non-empty, because the
     * error can arrive after the activity finishes. It then compares the code of the last entry.
     */
    private void assertEnded(DrabedorSDKActivity activity, String status, int code, String loggedError) throws Exception {
        assertTrue(activity.isFinishing());
        assertEquals(status, Flows.outcome(activity).getStringExtra("status"));
        assertEquals(code, Flows.outcome(activity).getIntExtra("code", 0));
        if (loggedError != null) {
            Flows.idleUntil(() -> backend.errorLog().size() > 0);
            assertEquals(loggedError, backend.errorLog().get(backend.errorLog().size() - 1).getString("code"));
        }
    }

    @Test
    public void verifiedCustomerGoesToAuthenticationWithTheBankDetails() throws Exception {
        StubKeyStoreProvider.install();
        // The stored verified flag is what sends routing to the authentication screen rather than
        // to OTP.
        Flows.store().putBoolean("branotia_isVerified", true);
        Flows.store().putString("branotia_merchant_name", "Shop");
        DrabedorSDKActivity activity = route(config -> { });

        AuthenticationFragment auth = (AuthenticationFragment) screen(activity, "authpay");
        assertNotNull(auth);
        assertEquals("Shop", auth.paymentConfig.getMerchantName());
        assertEquals("Bank Five", auth.paymentConfig.getBankDetails().getBankName());
        // ScreensTest shows that the authentication screen without its token ends the payment with
        // 6502, so a token must be present here.
        assertNotNull(auth.jwtToken);
    }

    @Test
    public void unverifiedCustomerGoesToOtpAndOtherTypesToThePlaceholder() throws Exception {
        StubKeyStoreProvider.install();
        assertTrue(screen(route(config -> { }), "verifyotp") instanceof OtpFragment);
        // Clearing the payment type makes routing fall back to the placeholder screen.
        assertTrue(screen(route(config -> config.setPaymentType(null)), "placeholder") instanceof PlaceholderFragmentFactory.PlaceholderFragment);
    }

    @Test
    public void unverifiedLoginFlowEndsOnTheErrorScreen() throws Exception {
        StubKeyStoreProvider.install();
        DrabedorSDKActivity activity = route(config -> {
            config.setPaymentMode(PaymentMode.NET_BANKING);
            config.setAuthAction("login");
            config.setNetBankingId("nb-1");
        });
        // An unverified net banking login first shows an error dialog, so nothing has finished
        // until its positive button is pressed.
        assertFalse(activity.isFinishing());
        Flows.clickPositive();
        assertEnded(activity, "FAILED", 6503, null);
        // The outcome message is the OTP screen's close string.
        assertEquals(activity.getString(com.drabedor.android.twofa.StringResources.branotia_otp_screen_close),
                Flows.outcome(activity).getStringExtra("message"));
    }

    @Test
    public void localChecksEndThePaymentWithTheirCodes() throws Exception {
        StubKeyStoreProvider.install();
        // Each of these is rejected before any screen. A negative currency exponent and an amount
        // of Integer.MAX_VALUE both end as FAILED 6500, each with its own logged code. Merchant
        // status 1 with a null region ends as DISABLED 5000.
        assertEnded(route(config -> config.setCurrencyExponent(-1)), "FAILED", 6500, "INVALID_CURRENCY_EXPONENT");
        assertEnded(route(config -> config.setAmount(Integer.MAX_VALUE)), "FAILED", 6500, "GREATER_INT_VALUE");
        assertEnded(route(config -> {
            config.setMerchantStatus(1);
            config.setMerchantRegion(null);
        }), "DISABLED", 5000, "MERCHANT_DISABLED");
        // The same merchant status with the region kept still reaches OTP, so the disable check
        // needs both fields.
        assertTrue(screen(route(config -> config.setMerchantStatus(1)), "verifyotp") instanceof OtpFragment);
    }

    @Test
    public void serverAnswersEndThePaymentWithTheirCodes() throws Exception {
        StubKeyStoreProvider.install();
        // An unknown merchant key gives 5004. A bank listing only mode 2 gives 5002. An ftp
        // payment url gives 5006. A value that is not a url at all falls through to FAILED 6501
        // with UNKNOWN_ERROR.
        assertEnded(route(config -> config.setMerchantKey("unknown")), "DISABLED", 5004, "SDK_INIT_BLOCKED");
        assertEnded(route("{merchants:{m1:{}}, banks:{'5':{name:'Five', modes:[2]}}}", config -> { }), "DISABLED", 5002, "SDK_INIT_BLOCKED");
        assertEnded(route("{merchants:{m1:{}}, banks:{'5':{payment_urls:{'1':['ftp://bank']}}}}", config -> { }), "DISABLED", 5006, "INVALID_PAYMENT_URL");
        assertEnded(route("{merchants:{m1:{}}, banks:{'5':{payment_urls:{'1':['no url']}}}}", config -> { }), "FAILED", 6501, "UNKNOWN_ERROR");
    }

    @Test
    public void blockedModesUnderEveryBankOrTheBankItselfInEitherMapEndThePayment() throws Exception {
        StubKeyStoreProvider.install();
        // Blocking mode 1 in any of four places ends as DISABLED 5003: the bank's blocked_modes,
        // the blocked_modes of the '-1' bank entry, the merchant's blocked map under '-1', or that
        // map under bank '5'. Blocking only mode 2 under bank 5 still leads to OTP.
        assertEnded(route("{merchants:{m1:{}}, banks:{'5':{blocked_modes:[1]}}}", config -> { }), "DISABLED", 5003, "MERCHANT_DISABLED");
        assertEnded(route("{merchants:{m1:{}}, banks:{'5':{}, '-1':{modes:[], blocked_modes:[1]}}}", config -> { }), "DISABLED", 5003, "MERCHANT_DISABLED");
        assertEnded(route("{merchants:{m1:{blocked:{'-1':[1]}}}, banks:{'5':{}}}", config -> { }), "DISABLED", 5003, "MERCHANT_DISABLED");
        assertEnded(route("{merchants:{m1:{blocked:{'5':[1]}}}, banks:{'5':{}}}", config -> { }), "DISABLED", 5003, "MERCHANT_DISABLED");
        assertTrue(screen(route("{merchants:{m1:{blocked:{'5':[2]}}}, banks:{'5':{}}}", config -> { }), "verifyotp") instanceof OtpFragment);
    }

    @Test
    public void bankPhoneHashIsComparedTrimmedAndIgnoringCase() throws Exception {
        StubKeyStoreProvider.install();
        // The expected value comes from SdkUtils, so the test checks the comparison rather than
        // the hashing.
        String hash = SdkUtils.computeBankPhoneHash("9876543210", "salt", "SHA-256");
        Consumer<PaymentConfig> phone = config -> {
            config.setBankPhoneNum("9876543210");
            config.setBankPhoneNumSalt("salt");
            config.setBankPhoneNumHashAlg("SHA-256");
        };
        // The '00' prefix makes the values differ, ending as DISABLED 5001. Spaces around an
        // upper-cased copy are accepted, as reaching OTP shows.
        assertEnded(route(phone.andThen(config -> config.setBankPhoneHash("00" + hash))), "DISABLED", 5001, "PHONE_HASH_MISMATCH");
        assertTrue(screen(route(phone.andThen(config -> config.setBankPhoneHash(" " + hash.toUpperCase() + " "))), "verifyotp") instanceof OtpFragment);
    }

    @Test
    public void netBankingDetailsArePrunedAndTheFirstEntryWithAUrlIsUsedWithANewUid() throws Exception {
        StubKeyStoreProvider.install();
        // Bank 5 has three entries: one with no url, one with a url and no uid, and one with both.
        // Bank 3 appears in the merchant's remove_bank_ids.
        Flows.store().putString("branotia_netbanking_details", "{'5':[{code:'A'}, {url:'https://b', code:'B', name:'Second'},"
                + " {url:'https://c', code:'C', uid:'u-c'}], '3':[{url:'https://x', code:'X'}]}");
        DrabedorSDKActivity activity = route("{merchants:{m1:{remove_bank_ids:[3]}}, banks:{'5':{}}}",
                config -> config.setPaymentMode(PaymentMode.NET_BANKING));

        OtpFragment otp = (OtpFragment) screen(activity, "verifyotp");
        // The first entry with a url wins, so B is chosen even though C already has a uid.
        assertEquals("B", otp.paymentConfig.getBankCode());
        assertEquals("https://b", otp.paymentConfig.getBankUrl());
        // Reading the store back shows routing rewrote it: bank 3 is gone and bank 5's second
        // entry has been given a uid.
        Map<BankId, List<NetBankingEntry>> stored = JsonCodec.decodeMap(Flows.store().getString("branotia_netbanking_details", ""));
        assertFalse(stored.containsKey(BankId.BANK_3));
        String uid = stored.get(BankId.BANK_5).get(1).getUid();
        // A 36-character string of lowercase hex digits and hyphens, the same one the OTP screen
        // receives.
        assertTrue(uid.matches("[0-9a-f-]{36}"));
        assertEquals(uid, otp.paymentConfig.getBankUid());

        // With no stored details, the net banking payment ends at once. This backend is new, so
        // the first log entry is the one checked.
        Flows.store().remove("branotia_netbanking_details");
        activity = route(config -> config.setPaymentMode(PaymentMode.NET_BANKING));
        assertTrue(activity.isFinishing());
        Flows.idleUntil(() -> backend.errorLog().size() > 0);
        assertEquals("BANK_ACCOUNTID_NOT_FOUND", backend.errorLog().get(0).getString("code"));
    }

    @Test
    public void timeoutAlertsOnAScreenAndClosesWhileInitIsLoading() throws Exception {
        StubKeyStoreProvider.install();
        // With a one-minute timeout, idling past it on a routed screen shows an alert, and its
        // positive button ends the payment as TIMEOUT 6001.
        DrabedorSDKActivity activity = route(config -> config.setTimeoutMillis(60_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Flows.clickPositive();
        assertEnded(activity, "TIMEOUT", 6001, "SDK_INIT_BLOCKED");

        backend.close();
        // Merchant status in_progress keeps init loading with the loader bar showing. Here the
        // timeout closes the activity with no alert, as TIMEOUT 6000.
        backend = StubBackend.start(new JSONObject("{merchants:{m1:{status:'in_progress'}}}"));
        PaymentConfig config = Flows.config(backend.url());
        config.setTimeoutMillis(60_000);
        activity = Flows.start(config).get();
        View loader = activity.findViewById(R.id.loadingBarLay);
        Flows.idleUntil(() -> loader.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEnded(activity, "TIMEOUT", 6000, null);
    }
}
