package branotia;

import static branotia.Flows.click;
import static branotia.Flows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;

import com.drabedor.android.twofa.IdResources;
import com.drabedor.android.twofa.StringResources;
import com.drabedor.android.twofa.sdk.DrabedorSDKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Base64;

import backend.Registration;
import backend.StubBackend;
import keystore.StubKeyStoreProvider;

/** Fingerprint payments: Robolectric's fingerprint shadow plays the sensor and the stub provider the key store. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintPaymentTest {
    private StubBackend backend;
    private Registration alice;
    private ShadowFingerprintManager sensor;
    private ActivityController<DrabedorSDKActivity> controller;

    @Before
    public void register() throws Exception {
        StubKeyStoreProvider.install();
        alice = Registration.of("1234", 100_000);
        backend = Flows.backend(alice, alice.serverRecord);
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    @After
    public void stop() {
        backend.close();
    }

    private AuthenticationFragment open(int bankLevel) throws Exception {
        PaymentConfig config = Flows.config(backend.url());
        config.setBank(new PaymentConfig.Bank("Bank Five", bankLevel));
        controller = Flows.start(config);
        Flows.idleUntil(() -> auth() != null);
        return auth();
    }

    private AuthenticationFragment auth() {
        return Flows.auth(controller.get());
    }

    private void touch() {
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertOutcome(String status, int code) throws InterruptedException {
        Flows.assertOutcome(controller.get(), status, code);
    }

    /** What an earlier payment that enrolled the fingerprint leaves on the device. */
    private void enrolled() throws Exception {
        Flows.store().putBoolean("branotia_use_fingerprint", true);
        SdkUtils.saveFingerprintPrivateKey(Flows.store(), Base64.getEncoder().encodeToString(alice.keys.getPrivate().getEncoded()), null);
    }

    @Test
    public void enrolDuringAPinPaymentThenPayByFingerprint() throws Exception {
        AuthenticationFragment auth = open(1);
        assertEquals(AuthenticationFragment.AuthMode.PASSWORD, auth.mode);
        click(auth.getView().findViewById(IdResources.btnEnableFP));
        type(auth, "1234");
        Flows.idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("authentication_fp_verification_fragment") != null);
        touch();
        assertOutcome("SUCCESS", 0);
        assertTrue(Flows.store().getBoolean("branotia_use_fingerprint", false));
        assertNotNull(backend.customer("cust-1").optString("biometric_public_key", null));

        auth = open(1);
        assertEquals(AuthenticationFragment.AuthMode.FINGERPRINT, auth.mode);
        touch();
        touch();
        assertOutcome("SUCCESS", 0);
        assertEquals(2, backend.payments().size());
    }

    @Test
    public void aFailedFingerprintResetsItAndThePinStillPays() throws Exception {
        enrolled();
        AuthenticationFragment auth = open(1);
        assertEquals(AuthenticationFragment.AuthMode.FINGERPRINT, auth.mode);
        auth.onFingerprintFailed(true, "Too many attempts");
        assertFalse(Flows.store().getBoolean("branotia_use_fingerprint", false));
        assertFalse(BiometricUtils.containsKey("mk_biometric_key"));

        click(auth.getView().findViewById(IdResources.btnEnterPin));
        assertEquals(View.VISIBLE, auth.getView().findViewById(IdResources.backup_container).getVisibility());
        type(auth, "1234");
        assertOutcome("SUCCESS", 0);
    }

    @Test
    public void aNewEnrolmentOffersToReEnrolWithThePinOrToPayWithThePinOnly() throws Exception {
        enrolled();
        AuthenticationFragment auth = open(1);
        StubKeyStoreProvider.invalidate("mk_biometric_key");
        controller.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AuthenticationFragment.AuthMode.NEW_FINGERPRINT_ENROLLED, auth.mode);
        assertEquals(controller.get().getString(StringResources.branotia_new_fp_lbl4, "INR 15.00"),
                ((android.widget.TextView) dialog.findViewById(IdResources.radioButton2)).getText().toString());
        click(dialog.findViewById(IdResources.btnContinue));
        assertTrue(auth.enrollCheckBox.isChecked());
        type(auth, "1234");
        Flows.idleUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("authentication_fp_verification_fragment") != null);
        touch();
        assertOutcome("SUCCESS", 0);
        assertTrue(Flows.store().getBoolean("branotia_use_fingerprint", false));

        StubKeyStoreProvider.invalidate("mk_biometric_key");
        auth = open(1);
        assertEquals(AuthenticationFragment.AuthMode.NEW_FINGERPRINT_ENROLLED, auth.mode);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog.findViewById(IdResources.radioButton2));
        click(dialog.findViewById(IdResources.btnContinue));
        assertFalse(auth.enrollCheckBox.isChecked());
        type(auth, "1234");
        assertOutcome("SUCCESS", 0);
        assertFalse(Flows.store().getBoolean("branotia_use_fingerprint", false));
    }

    @Test
    public void migratedCustomerSignsWithTheFingerprintKeyAndAnUnknownKeyFallsBackToThePin() throws Exception {
        Flows.store().putBoolean("branotia_migration_for_rbi", true);
        Flows.store().putBoolean("branotia_use_fingerprint", true);
        PaymentConfig keyHolder = new PaymentConfig();
        BiometricUtils.createSignature("mk_biometric_key", keyHolder);
        backend.customer("cust-1").put("biometric_public_key", keyHolder.getBiometricPublicKey());
        assertEquals(AuthenticationFragment.AuthMode.FINGERPRINT, open(3).mode);
        touch();
        assertOutcome("SUCCESS", 0);

        backend.customer("cust-1").remove("biometric_public_key");
        AuthenticationFragment auth = open(3);
        touch();
        assertEquals(controller.get().getString(StringResources.branotia_reset_biometry_err_2604), Flows.awaitAlert(null));
        Flows.clickPositive();
        assertEquals(AuthenticationFragment.AuthMode.PASSWORD, auth.mode);
        assertFalse(BiometricUtils.containsKey("mk_biometric_key"));
        assertEquals(View.VISIBLE, auth.getView().findViewById(IdResources.backup_container).getVisibility());
    }

    @Test
    public void withoutFingerprintHardwareTheFingerprintButtonsStayHidden() throws Exception {
        sensor.setIsHardwareDetected(false);
        AuthenticationFragment auth = open(1);
        for (int id : new int[]{IdResources.btnEnableFP, IdResources.btnUseFingerprint, IdResources.lblDividerOR}) {
            assertEquals(View.GONE, auth.getView().findViewById(id).getVisibility());
        }
    }
}
