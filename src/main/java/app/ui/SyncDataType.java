package app.ui;

/**
 * Only name() and ordinal() identify these; renaming or reordering changes them.
 */
public enum SyncDataType {
    COURSE_STRUCTURE,
    CHAPTER_TEST,
    NOTES_PAPER_SETS,
    REVISION_LIST,
    SAVEDVIDEO_LIST
}
