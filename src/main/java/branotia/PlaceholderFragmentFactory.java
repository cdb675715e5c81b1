/*
 * Supplies a fragment that shows only the toolbar title through BaseFragment's titledScreen,
 * tagged as the placeholder screen. create returns a new instance on each call.
 */
package branotia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drabedor.android.twofa.StringResources;

/** The screen for payment types that the SDK only shows. */
public final class PlaceholderFragmentFactory {
    /**
     * The class is public and static, so the fragment framework can recreate it through its
     * no-argument constructor.
     */
    public static class PlaceholderFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return titledScreen(getString(StringResources.branotia_toolbar_title), "PLACEHOLDER_SCREEN");
        }
    }

    private PlaceholderFragmentFactory() {
    }

    public static Fragment create() {
        return new PlaceholderFragment();
    }
}
