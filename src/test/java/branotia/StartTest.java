/*
 * Checks how a payment ends when it cannot get past start: a zero amount, or a key store that
 * cannot open. It also checks that StringResources ids resolve to the app's strings.
 */
package branotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drabedor.android.twofa.StringResources;
import com.drabedor.android.twofa.sdk.DrabedorSDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Security;

import backend.StubBackend;
import keystore.StubKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void zeroAmountEndsThePaymentWithItsError() throws Exception {
        // try-with-resources closes the stub backend even when an assertion fails.
        try (StubBackend backend = Flows.backend()) {
            PaymentConfig config = Flows.config(backend.url());
            config.setAmount(0);
            Activity activity = Flows.start(config).get();

            assertTrue(activity.isFinishing());
            assertEquals(6500, Flows.outcome(activity).getIntExtra("code", 0));
            assertEquals("FAILED", Flows.outcome(activity).getStringExtra("status"));
            // The ZERO_INT_VALUE report can reach the backend after the activity finishes, hence
            // the poll.
            Flows.idleUntil(() -> !backend.errorLog().isEmpty());
            assertEquals("ZERO_INT_VALUE", backend.errorLog().get(0).getString("code"));
        }
    }

    @Test
    public void aStoreThatCannotOpenEndsThePaymentAndTheActivityStillStops() throws Exception {
        // Without the AndroidKeyStore provider the store cannot open, and the payment ends as
        // DISABLED 5005. The finally puts the stub provider back for later tests.
        Security.removeProvider("AndroidKeyStore");
        try {
            ActivityController<DrabedorSDKActivity> controller = Flows.start(Flows.config(null));
            Flows.assertOutcome(controller.get(), "DISABLED", 5005);
            // The activity must still run pause, stop and destroy without error.
            controller.pause().stop().destroy();
        } finally {
            StubKeyStoreProvider.install();
        }
    }

    @Test
    public void stringResourcesNumbersAreTheStrings() {
        assertEquals("Alert", RuntimeEnvironment.getApplication().getString(StringResources.branotia_alert_title));
    }
}
