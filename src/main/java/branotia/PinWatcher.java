package branotia;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches one of the PIN fields. A typed digit goes to the listener with the field's one-based
 * index, and focus moves on to the next field; on the last field the flag is true. An emptied
 * field reports '\u0000'.
 */
public class PinWatcher implements TextWatcher {
    public interface PinListener {
        void onPinEntered(int index, char c, boolean isLast);
    }

    private final EditText[] fields;
    private final int index;
    private final PinListener listener;

    public PinWatcher(EditText[] fields, int index, PinListener listener) {
        this.fields = fields;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isLast = index == fields.length - 1;
        if (s.length() == 0) {
            listener.onPinEntered(index + 1, '\u0000', false);
            return;
        }
        if (!isLast) fields[index + 1].requestFocus();
        listener.onPinEntered(index + 1, s.charAt(s.length() - 1), isLast);
    }
}
