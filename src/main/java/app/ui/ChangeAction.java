package app.ui;

/**
 * Only name() and ordinal() identify these; renaming or reordering changes them.
 */
public enum ChangeAction {
    ADD,
    UPDATE,
    DELETE
}
