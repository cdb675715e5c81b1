package branotia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drabedor.android.twofa.StringResources;

/**
 * Asks for the fingerprint that a payment enrols. The outcome reaches the listener's
 * onFingerprintResult: true with the unlocked CryptoObject, or false when it failed or was cancelled.
 */
public class FingerprintDialogFragment extends DialogFragment implements FingerprintHelper.FingerprintListener {
    public interface PinKeyListener {
        void onPinKeyPressed(ProgressEvent<? extends View> pinEvent, int key);

        void onFingerprintResult(boolean success, FingerprintManager.CryptoObject cryptoObject);
    }

    private FingerprintManager.CryptoObject cryptoObject;
    private PinKeyListener listener;
    private FingerprintHelper helper;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setListener(PinKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(requireContext());
        icon.setImageResource(android.R.drawable.ic_lock_lock);
        TextView status = new TextView(requireContext());
        content.addView(icon);
        content.addView(status);
        helper = new FingerprintHelper(requireContext().getSystemService(FingerprintManager.class), icon, status, null, this);
        return new AlertDialog.Builder(requireContext()).setTitle(StringResources.branotia_enroll_new_fingerprints)
                .setMessage(StringResources.branotia_fingerprint_description).setView(content)
                .setNegativeButton(StringResources.branotia_cancel, (dialog, which) -> deliver(false)).create();
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.startListening(cryptoObject, getString(StringResources.branotia_use_sensor), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.stopListening();
    }

    private void deliver(boolean success) {
        helper.stopListening();
        if (listener != null) listener.onFingerprintResult(success, success ? cryptoObject : null);
        dismissAllowingStateLoss();
    }

    @Override
    public void onFingerprintSucceeded() {
        deliver(true);
    }

    @Override
    public void onFingerprintIdle() {
    }

    @Override
    public void onFingerprintFailed(Boolean newFingerprintAllowed, String status) {
        deliver(false);
    }
}
