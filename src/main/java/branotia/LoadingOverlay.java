package branotia;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** Dims the screen and holds back touches while something loads. */
public final class LoadingOverlay {
    /** The dialog that does the dimming. */
    public static class DimFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(requireContext());
            dialog.setContentView(new View(requireContext()));
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setDimAmount(requireArguments().getFloat("dim"));
            return dialog;
        }
    }

    private final FragmentManager fragmentManager;
    private final float dim;
    private DimFragment shown;

    private LoadingOverlay(FragmentManager fragmentManager, float dim) {
        this.fragmentManager = fragmentManager;
        this.dim = dim;
    }

    public static LoadingOverlay create(FragmentManager fragmentManager, float dim) {
        return new LoadingOverlay(fragmentManager, dim);
    }

    public void show() {
        if (shown != null || fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) return;
        shown = new DimFragment();
        Bundle args = new Bundle();
        args.putFloat("dim", dim);
        shown.setArguments(args);
        shown.show(fragmentManager, "branotia_loading_overlay");
    }

    public void dismiss() {
        if (shown != null) {
            shown.dismissAllowingStateLoss();
            shown = null;
        }
    }
}
