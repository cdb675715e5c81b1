package branotia;

/** Hears which button closed a dialog: the dialog's action code for the positive one, 0 for the negative one. */
public interface DialogCallback {
    void onDialogResult(int code, Object data);
}
