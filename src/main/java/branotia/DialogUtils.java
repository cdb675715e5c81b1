package branotia;

import android.app.Activity;
import android.app.AlertDialog;

import com.drabedor.android.twofa.StringResources;

public final class DialogUtils {
    private DialogUtils() {
    }

    public static AlertDialog showAlert(Activity activity, String title, String message, DialogCallback callback, boolean cancelable, Integer action) {
        if (activity == null) return null;
        return show(activity, title, message, activity.getString(StringResources.branotia_ok), null, callback, cancelable, false, action);
    }

    public static AlertDialog showMessage(Activity activity, String title, String message, DialogCallback callback, boolean cancelable,
                                          boolean cancelOnTouchOutside, int action) {
        if (activity == null) return null;
        return showConfirmation(activity, title, message, activity.getString(StringResources.branotia_ok),
                activity.getString(StringResources.branotia_cancel), callback, cancelable, cancelOnTouchOutside, action);
    }

    public static AlertDialog showConfirmation(Activity activity, String title, String message, String positive, String negative,
                                               DialogCallback callback, boolean cancelable, boolean cancelOnTouchOutside, Integer action) {
        if (activity == null) return null;
        return show(activity, title, message, positive, negative, callback, cancelable, cancelOnTouchOutside, action);
    }

    private static AlertDialog show(Activity activity, String title, String message, String positive, String negative,
                                    DialogCallback callback, boolean cancelable, boolean cancelOnTouchOutside, Integer action) {
        if (activity.isFinishing()) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positive, (dialog, which) -> {
                    if (callback != null) callback.onDialogResult(action == null ? 1 : action, null);
                });
        if (negative != null) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (callback != null) callback.onDialogResult(0, null);
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
