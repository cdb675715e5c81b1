package branotia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabedor.android.twofa.StringResources;

/** The screen that the CHANGE_PAYPIN action opens. */
public class ChangePinFragment extends BaseFragment {
    public static ChangePinFragment newInstance(String sessionId) {
        return withArguments(new ChangePinFragment(), null, sessionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return titledScreen(getString(StringResources.branotia_change_pin_title), "CHANGE_PIN_SCREEN");
    }
}
