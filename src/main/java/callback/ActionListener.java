package callback;

/**
 * Answer of a two-button dialog (AppUtils.showYesNoDialog / showTwoButtonDialog): both get the
 * dialog's anchor.
 */
public interface ActionListener {
    void onConfirm(Object anchor);

    void onCancel(Object anchor);
}
