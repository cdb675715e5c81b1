package branotia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabedor.android.twofa.StringResources;

/** The screen for a customer who is not verified on this device yet. */
public class OtpFragment extends BaseFragment {
    public static OtpFragment newInstance(PaymentConfig config, String sessionId) {
        return withArguments(new OtpFragment(), config, sessionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return titledScreen(getString(StringResources.branotia_lblEnterOTP), "OTP_SCREEN");
    }
}
