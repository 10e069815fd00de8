package callback;

/**
 * Answer of a one-button dialog (AppUtils.showOneButtonDialog): onConfirm gets the dialog's anchor.
 */
public interface ClickListener {
    void onConfirm(Object anchor);
}
