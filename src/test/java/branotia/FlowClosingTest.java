package branotia;

import static branotia.Flows.assertOutcome;
import static branotia.Flows.auth;
import static branotia.Flows.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedor.android.twofa.IdResources;
import com.drabedor.android.twofa.R;
import com.drabedor.android.twofa.StringResources;
import com.drabedor.android.twofa.sdk.DrabedorSDKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import backend.Registration;
import backend.StubBackend;
import keystore.StubKeyStoreProvider;

/** The authentication screen's other actions and how the flow closes, inside DrabedorSDKActivity. */
@RunWith(RobolectricTestRunner.class)
public class FlowClosingTest {
    private StubBackend backend;
    private Registration alice;
    private final List<ErrorDetails> failures = new ArrayList<>();

    @Before
    public void register() throws Exception {
        StubKeyStoreProvider.install();
        alice = Registration.of("1234", 100_000);
        backend = Flows.backend(alice, alice.serverRecord);
    }

    @After
    public void stop() {
        backend.close();
    }

    private DrabedorSDKActivity open(Consumer<PaymentConfig> setup) throws Exception {
        PaymentConfig config = Flows.config(backend.url());
        config.setCallback(new PaymentCallback() {
            @Override public void onSuccess(Map<String, String> data) { }
            @Override public void onFailure(ErrorDetails error) { failures.add(error); }
        });
        setup.accept(config);
        return Flows.startAndRoute(config);
    }

    @Test
    public void forgotPinAsksAndCancelLeavesTheScreenWhileConfirmCancelsThePayment() throws Exception {
        DrabedorSDKActivity activity = open(config -> { });
        click(auth(activity).getView().findViewById(IdResources.btnForgotPin));
        assertEquals(activity.getString(StringResources.branotia_forgot_message_credit_debit, "XXXX XXXX XXXX 1111", "Bank Five"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());

        click(auth(activity).getView().findViewById(IdResources.btnForgotPin));
        Flows.clickPositive();
        assertOutcome(activity, "CANCELLED", 5501);
        assertEquals(ErrorCode.FORGOT_PIN, failures.get(0).getCode());
        assertTrue(backend.customer("cust-1").getBoolean("pin_reset"));
        assertFalse(Flows.store().getBoolean("branotia_isVerified", false));
    }

    @Test
    public void netBankingShowsTheBalanceAndChangingTheAccountForgetsItsDetails() throws Exception {
        Flows.store().putString("branotia_netbanking_details", "{'5':[{url:'https://a', code:'A', uid:'u1'}, {url:'https://b', code:'B', uid:'u2'}]}");
        DrabedorSDKActivity activity = open(config -> {
            config.setPaymentMode(PaymentMode.NET_BANKING);
            config.setAccountNumber("12345678");
        });
        ViewGroup header = (ViewGroup) ((ViewGroup) auth(activity).getView()).getChildAt(0);
        Flows.idleUntil(() -> header.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals("Balance: 100000", ((TextView) header.getChildAt(1)).getText().toString());

        View change = auth(activity).getView().findViewById(IdResources.btnChange);
        assertEquals(View.VISIBLE, change.getVisibility());
        click(change);
        Flows.clickPositive();
        assertOutcome(activity, "CANCELLED", 5502);
        assertEquals("{}", Flows.store().getString("branotia_netbanking_details", ""));
    }

    @Test
    public void backOnAKnownScreenAsksAndKeepsTheCustomerOnlyOnTheAuthenticationScreen() throws Exception {
        DrabedorSDKActivity activity = open(config -> { });
        activity.onBackPressed();
        assertEquals(activity.getString(StringResources.branotia_close_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        ViewGroup header = (ViewGroup) ((ViewGroup) auth(activity).getView()).getChildAt(0);
        click(header.getChildAt(2));
        Flows.clickPositive();
        assertOutcome(activity, "CANCELLED", 5500);
        assertTrue(Flows.store().getBoolean("branotia_isVerified", false));

        Flows.store().remove("branotia_isVerified");
        activity = open(config -> {
            config.setPaymentMode(PaymentMode.NET_BANKING);
            config.setNetBankingId("nb-1");
        });
        activity.onBackPressed();
        assertEquals(activity.getString(StringResources.branotia_close_net_bank_ftu), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Flows.clickPositive();
        assertOutcome(activity, "CANCELLED", 5500);
        assertNull(Flows.store().getString("branotia_pk_local_fragment", null));
    }

    @Test
    public void backWithoutAKnownScreenOrOnAnAccountScreenClosesAtOnce() throws Exception {
        DrabedorSDKActivity activity = open(config -> config.setPaymentType(null));
        activity.onBackPressed();
        assertOutcome(activity, "CANCELLED", 5500);
        assertEquals(activity.getString(StringResources.branotia_screen_close), Flows.outcome(activity).getStringExtra("message"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrabedorSDKActivity.class)
                .putExtra("action", "CHANGE_PAYPIN").putExtra("merchant_customer_id", "cust-1");
        activity = Robolectric.buildActivity(DrabedorSDKActivity.class, intent).setup().get();
        activity.onBackPressed();
        assertOutcome(activity, "CANCELLED", 5500);
        assertEquals(activity.getString(StringResources.branotia_op_screen_close), Flows.outcome(activity).getStringExtra("message"));
    }

    @Test
    public void flowEventsAnswerAndStateSurvivesRecreation() throws Exception {
        PaymentConfig config = Flows.config(backend.url());
        ActivityController<DrabedorSDKActivity> controller = Flows.start(config);
        DrabedorSDKActivity activity = controller.get();
        Flows.idleUntil(() -> auth(activity) != null);
        String globalSessionId = activity.getIntent().getStringExtra("global_session_id");
        assertEquals(globalSessionId, activity.onCallback(1255, null));
        assertTrue(activity.onCallback(1252, null) instanceof PaymentLoader);

        activity.onCallback(1260, new String[]{"TRUE", "Working"});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingBarLay).getVisibility());
        assertEquals("Working", ((TextView) activity.findViewById(R.id.loadingBarText)).getText().toString());
        activity.onCallback(1260, new String[]{"no", ""});
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBarLay).getVisibility());

        activity.onCallback(1257, "s-2");
        assertEquals("s-2", activity.getIntent().getStringExtra("session_id"));
        DrabedorSDKActivity recreated = controller.recreate().get();
        assertEquals(globalSessionId, recreated.onCallback(1255, null));
        Flows.idleUntil(() -> recreated.getSupportFragmentManager().getBackStackEntryCount() == 2);
        assertSame(AuthenticationFragment.class, recreated.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getClass());
        assertEquals("s-2", auth(recreated).sessionId);

        recreated.onCallback(1259, null);
        assertOutcome(recreated, "DISABLED", 5005);
    }

    @Test
    public void timeoutOnTheAuthenticationScreenClosesTheFlowForIt() throws Exception {
        DrabedorSDKActivity activity = open(config -> config.setTimeoutMillis(30_000));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertTrue(auth(activity).flowClosing);
        assertEquals(activity.getString(StringResources.branotia_timeout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Flows.clickPositive();
        assertOutcome(activity, "TIMEOUT", 6001);
    }
}
