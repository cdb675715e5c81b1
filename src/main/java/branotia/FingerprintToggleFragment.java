package branotia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drabedor.android.twofa.StringResources;
import com.drabedor.android.twofa.enums.ActionType;

/**
 * The screen that the ENABLE_BIOMETRICS and DISABLE_BIOMETRICS actions open. Confirming sets or
 * removes "branotia_use_fingerprint" and closes with a success.
 */
public class FingerprintToggleFragment extends BaseFragment {
    public static FingerprintToggleFragment newInstance(String sessionId) {
        return withArguments(new FingerprintToggleFragment(), null, sessionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean enable = ActionType.ENABLE_BIOMETRICS == ActionType.fromString(requireActivity().getIntent().getStringExtra("action"));
        LinearLayout view = (LinearLayout) titledScreen(getString(enable ? StringResources.branotia_title_enable : StringResources.branotia_title_disable),
                "FINGERPRINT_TOGGLE_SCREEN");
        Button confirm = new Button(requireContext());
        confirm.setText(enable ? StringResources.branotia_confirm_enable : StringResources.branotia_confirm_disable);
        confirm.setOnClickListener(v -> {
            if (preferenceStore == null) return;
            if (enable) {
                preferenceStore.putBoolean("branotia_use_fingerprint", true);
            } else {
                preferenceStore.remove("branotia_use_fingerprint");
            }
            Analytics.getInstance().reportSimpleEvent(getActivity(), sessionId, "SUCCESS", "SDK", 0, getString(StringResources.branotia_success));
        });
        view.addView(confirm);
        return view;
    }
}
