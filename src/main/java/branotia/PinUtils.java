/*
 * Helpers for a row of four single-digit PIN fields. setupPinFields finds the fields and builds
 * one PinWatcher for each. setListeners attaches or detaches those watchers and a key listener.
 * clearPin and handleDelete empty fields and move focus backwards. setListeners pairs watchers[i]
 * with fields[i], so the two arrays from setupPinFields must keep their order.
 */
package branotia;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.core.util.Pair;

import com.drabedor.android.twofa.IdResources;

/** The four one-digit PIN fields of a screen. */
public final class PinUtils {
    private PinUtils() {
    }

    /** Finds the fields and makes their watchers; setListeners attaches them. */
    public static Pair<EditText[], TextWatcher[]> setupPinFields(View view, PinWatcher.PinListener listener) {
        int[] ids = {IdResources.pin1, IdResources.pin2, IdResources.pin3, IdResources.pin4};
        EditText[] fields = new EditText[ids.length];
        TextWatcher[] watchers = new TextWatcher[ids.length];
        for (int i = 0; i < ids.length; i++) fields[i] = view.findViewById(ids[i]);
        // Each watcher gets the whole fields array, so it can move focus to the next field.
        for (int i = 0; i < ids.length; i++) watchers[i] = new PinWatcher(fields, i, listener);
        return new Pair<>(fields, watchers);
    }

    public static void clearPin(EditText[] fields, int from) {
        for (int i = from; i < fields.length; i++) fields[i].setText("");
    }

    /** Delete on an empty field clears the field before it and moves there. */
    public static boolean handleDelete(EditText[] fields, View view) {
        // The loop starts at 1 because the first field has no field before it.
        for (int i = 1; i < fields.length; i++) {
            if (fields[i] == view && fields[i].getText().length() == 0) {
                fields[i - 1].setText("");
                fields[i - 1].requestFocus();
                return true;
            }
        }
        return false;
    }

    public static void setListeners(boolean add, TextWatcher[] watchers, EditText[] fields, View.OnKeyListener keyListener) {
        for (int i = 0; i < fields.length; i++) {
            // Removing first keeps a repeated add from attaching the same watcher twice.
            fields[i].removeTextChangedListener(watchers[i]);
            if (add) fields[i].addTextChangedListener(watchers[i]);
            fields[i].setOnKeyListener(add ? keyListener : null);
        }
    }
}
