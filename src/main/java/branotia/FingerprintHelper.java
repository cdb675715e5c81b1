package branotia;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedor.android.twofa.StringResources;

/** Listens for a fingerprint with a CryptoObject and shows the sensor's state in an icon and a text. */
public class FingerprintHelper {
    public interface FingerprintListener {
        void onFingerprintSucceeded();

        /** A finger was read but not recognised; the sensor keeps listening. */
        void onFingerprintIdle();

        void onFingerprintFailed(Boolean newFingerprintAllowed, String status);
    }

    private final FingerprintManager manager;
    private final ImageView icon;
    private final TextView status;
    private final CancellationSignal externalSignal;
    private final FingerprintListener listener;
    private CancellationSignal cancellationSignal;

    /** externalSignal, when given, cancels listening from outside too. */
    public FingerprintHelper(FingerprintManager manager, ImageView icon, TextView status, CancellationSignal externalSignal, FingerprintListener listener) {
        this.manager = manager;
        this.icon = icon;
        this.status = status;
        this.externalSignal = externalSignal;
        this.listener = listener;
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject, String statusText, boolean newFingerprintAllowed) {
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            listener.onFingerprintFailed(newFingerprintAllowed, status.getContext().getString(StringResources.branotia_fp_un_avail));
            return;
        }
        stopListening();
        cancellationSignal = externalSignal != null ? externalSignal : new CancellationSignal();
        icon.setVisibility(View.VISIBLE);
        status.setText(statusText);
        manager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                status.setText(StringResources.branotia_fingerprint_success);
                listener.onFingerprintSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                status.setText(StringResources.branotia_fingerprint_not_recognized);
                listener.onFingerprintIdle();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) return;
                status.setText(errString);
                listener.onFingerprintFailed(newFingerprintAllowed, String.valueOf(errString));
            }
        }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
