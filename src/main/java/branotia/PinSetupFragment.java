/*
 * Shows the PIN creation screen by passing a localized heading and a fixed screen tag to
 * BaseFragment's titledScreen.
 */
package branotia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabedor.android.twofa.StringResources;

/** The screen where a customer creates the payment PIN. */
public class PinSetupFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes from titledScreen; the inflater and container go unused.
        return titledScreen(getString(StringResources.branotia_lblCreatePinHeading), "PIN_SETUP_SCREEN");
    }
}
