/*
 * Exercises screens of the SDK activity outside payment routing or just after it. These are the
 * progress loader driven by callback 1260, account actions opened by an intent carrying action and
 * merchant_customer_id extras, the screen names PaymentFlowHelper reports, and the lifecycle. A
 * stub backend with default data is started before each test and closed after. Tests that need
 * init to stay loading replace it with one whose merchant status is in_progress, then post their
 * own InitResponse through EventRegistry under the activity's global_session_id.
 */
package branotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drabedor.android.twofa.R;
import com.drabedor.android.twofa.StringResources;
import com.drabedor.android.twofa.sdk.DrabedorSDKActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

/** The progress loader, the account-action screens, the screens that routing only shows, and the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Some tests replace it, so stop closes whichever backend is current.
     */
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = Flows.backend();
    }

    @After
    public void stop() {
        backend.close();
    }

    private static String title(Fragment screen) {
        // Each screen here puts its title in the first child of the first child of its root view,
        // so a layout change there breaks every title check.
        return ((TextView) ((ViewGroup) ((ViewGroup) screen.getView()).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /**
     * The intent carries no payment config, only the action and customer id. setup runs the
     * lifecycle so the screen's fragment is attached on return.
     */
    private static DrabedorSDKActivity account(String action, String customer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrabedorSDKActivity.class)
                .putExtra("action", action).putExtra("merchant_customer_id", customer);
        return Robolectric.buildActivity(DrabedorSDKActivity.class, intent).setup().get();
    }

    @Test
    public void progressShowsTheChosenImageOrElseTheBarAndALateImageIsIgnored() throws Exception {
        DrabedorSDKActivity activity = Flows.startAndRoute(Flows.config(backend.url()));
        ImageView image = activity.findViewById(R.id.progressImageView);
        View bar = activity.findViewById(R.id.progressBarView);

        // With no progress image stored, showing progress uses the bar and keeps the image hidden.
        activity.onCallback(1260, new String[]{"true", "Paying"});
        Flows.idleUntil(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, image.getVisibility());
        // Hides the loader so the next show starts clean.
        activity.onCallback(1260, new String[]{"false", ""});

        // Once a drawable name is stored, the image loads later and shows in place of the bar, and
        // no loading overlay fragment is added.
        Flows.store().putString("branotia_progress_image", "mk_progress");
        activity.onCallback(1260, new String[]{"true", "Paying"});
        Flows.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("branotia_loading_overlay"));

        // Clears the drawable, then shows and hides again at once. The sleep lets the load started
        // by that show finish, and the idle runs its result. The image staying empty and hidden
        // proves a load that finishes after the hide is dropped.
        image.setImageDrawable(null);
        activity.onCallback(1260, new String[]{"false", ""});
        activity.onCallback(1260, new String[]{"true", "Again"});
        activity.onCallback(1260, new String[]{"false", ""});
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(image.getDrawable());
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void accountActionsOpenTheirScreensAndTheToggleSetsTheFlag() throws Exception {
        DrabedorSDKActivity activity = account("CHANGE_PAYPIN", "cust-1");
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("changepin");
        assertTrue(screen instanceof ChangePinFragment);
        assertEquals(activity.getString(StringResources.branotia_change_pin_title), title(screen));

        activity = account("ENABLE_BIOMETRICS", "cust-1");
        screen = activity.getSupportFragmentManager().findFragmentByTag("enablefp");
        assertEquals(activity.getString(StringResources.branotia_title_enable), title(screen));
        ((ViewGroup) screen.getView()).getChildAt(1).performClick();
        assertTrue(Flows.store().getBoolean("branotia_use_fingerprint", false));
        assertEquals("SUCCESS", Flows.outcome(activity).getStringExtra("status"));

        // The lowercase disable action opens the same enablefp screen, and its toggle clears the
        // flag set above.
        activity = account("disable_biometrics", "cust-1");
        ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("enablefp").getView()).getChildAt(1).performClick();
        assertFalse(Flows.store().getBoolean("branotia_use_fingerprint", false));

        // An unknown action and an empty customer id each finish the activity at once.
        assertTrue(account("UNKNOWN", "cust-1").isFinishing());
        assertTrue(account("CHANGE_PAYPIN", "").isFinishing());
    }

    @Test
    public void routedScreensOpenWithTheirTitlesAndAreNamed() throws Exception {
        DrabedorSDKActivity activity = Flows.startAndRoute(Flows.config(backend.url()));
        // getCurrentScreenName reads the current fragment. Pending transactions are run before
        // each read so the newly shown fragment is the current one.
        PaymentFlowHelper names = new PaymentFlowHelper();
        assertEquals("OTP_SCREEN", names.getCurrentScreenName(activity));
        assertEquals(activity.getString(StringResources.branotia_lblEnterOTP),
                title(activity.getSupportFragmentManager().findFragmentByTag("verifyotp")));

        names.showFragment(activity, new PinSetupFragment(), "pinsetup");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("PIN_SETUP_SCREEN", names.getCurrentScreenName(activity));
        assertEquals(activity.getString(StringResources.branotia_lblCreatePinHeading),
                title(activity.getSupportFragmentManager().findFragmentByTag("pinsetup")));

        names.showFragment(activity, PlaceholderFragmentFactory.create(), "placeholder");
        activity.getSupportFragmentManager().executePendingTransactions();
        // The placeholder screen has no name.
        assertNull(names.getCurrentScreenName(activity));
        assertEquals("FINGERPRINT_TOGGLE_SCREEN", names.getCurrentScreenName(account("ENABLE_BIOMETRICS", "cust-1")));
    }

    @Test
    public void authenticationScreenWithoutItsTokenOrConfigEndsThePaymentAndLivesOnUntilDestroyed() throws Exception {
        backend.close();
        backend = StubBackend.start(new JSONObject("{merchants:{m1:{status:'in_progress'}}}"));
        Flows.store().putBoolean("branotia_isVerified", true);
        ActivityController<DrabedorSDKActivity> controller = Flows.start(Flows.config(backend.url()));
        DrabedorSDKActivity activity = controller.get();
        Flows.idleUntil(() -> activity.findViewById(R.id.loadingBarLay).getVisibility() == View.VISIBLE);
        // The response carries no access_token, so the authentication screen opened for the
        // verified customer lacks its token. It ends the payment as FAILED 6502, and the activity
        // must still pass destroy.
        EventRegistry.getInstance().post(activity.getIntent().getStringExtra("global_session_id"), 1, new InitResponse(new JSONObject(
                "{status:'synced', urls_by_bank:{'5':{web_payment_urls:'{\"1\":[\"https://bank\"]}', '1':{}}}}")));
        Flows.assertOutcome(activity, "FAILED", 6502);
        controller.pause().stop().destroy();

        DrabedorSDKActivity account = account("CHANGE_PAYPIN", "cust-1");
        // In an account activity the authentication screen has no payment config, and it ends the
        // same way.
        account.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, new AuthenticationFragment()).commitNow();
        Flows.assertOutcome(account, "FAILED", 6502);
    }

    @Test
    public void stoppedFlowHearsNoEventUntilItIsBackAndDestroyedFlowHasNoTimeout() throws Exception {
        backend.close();
        backend = StubBackend.start(new JSONObject("{merchants:{m1:{status:'in_progress'}}}"));
        PaymentConfig config = Flows.config(backend.url());
        config.setTimeoutMillis(60_000);
        ActivityController<DrabedorSDKActivity> controller = Flows.start(config);
        DrabedorSDKActivity activity = controller.get();
        List<Object> heard = new ArrayList<>();
        // Registers a listener that records each event type it hears.
        activity.onCallback(1251, (FlowListener) (type, data) -> heard.add(type));
        Flows.idleUntil(() -> activity.findViewById(R.id.loadingBarLay).getVisibility() == View.VISIBLE);

        // While stopped, the posted init response must not route, so no back stack entry appears.
        controller.pause().stop();
        EventRegistry.getInstance().post(activity.getIntent().getStringExtra("global_session_id"), 1, new InitResponse(new JSONObject(
                "{status:'synced', access_token:'t', urls_by_bank:{'5':{web_payment_urls:'{\"1\":[\"https://bank\"]}', '1':{}}}}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // On resume the held event is delivered: the listener hears 1253 and the OTP screen shows.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.contains(1253));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("verifyotp") instanceof OtpFragment);

        controller.pause().stop().destroy();
        // Idling past the 60-second timeout after destroy leaves no outcome, so the timeout does
        // not fire for a destroyed flow.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertNull(Flows.outcome(activity));
    }
}
