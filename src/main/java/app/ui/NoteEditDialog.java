/*
 * Shows a dialog that creates, edits, deletes or re-flags one note held in a caller-owned list,
 * and reports each outcome through OnNoteChangeListener. setNote must run before the dialog is
 * used, because updateState and onClick read note, notes and listener without null checks. Whether
 * the note is new or existing is decided the same way in setNote and on save: by whether the
 * note's content is empty. Every click, on any of the four views, goes through onClick, which
 * picks its branch by comparing the view with the stored fields.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import callback.ActionListener;
import app.notes.Note;

public class NoteEditDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    EditText contentEdit;
    TextView deleteView, markView, markLabel, timeView;
    Button saveButton, cancelButton;

    RelativeLayout container;
    Note note;
    /**
     * The caller's own list, changed in place: a new note is appended, a deleted one removed, and
     * an edited one's matching entry updated.
     */
    ArrayList<Note> notes;
    OnNoteChangeListener listener;

    public NoteEditDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, and setContentView before
        // initViews, because the findViewById calls there read this layout.
        setContentView(res.LayoutRes.dialog_note);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Resizes the window when the soft keyboard opens, so the editor and buttons are not left
        // behind it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setCancelable(true);

        initViews();
    }

    private void initViews() {
        markView = (TextView) findViewById(res.IdRes.mark_icon);
        deleteView = (TextView) findViewById(res.IdRes.delete_icon);

        AppUtils.setupTextView(mContext, markView, "ă", Color.RED, 0, -1);
        AppUtils.setupTextView(mContext, deleteView, "Ù", Color.BLACK, 0, -1);

        saveButton = (Button) findViewById(res.IdRes.save_button);
        cancelButton = (Button) findViewById(res.IdRes.cancel_button);

        AppUtils.setPressableRoundedBackground(mContext, saveButton, 1, res.ColorRes.button_border,
                res.ColorRes.save_button_color, res.ColorRes.save_button_pressed, res.ColorRes.save_button_color, 5);
        AppUtils.setPressableRoundedBackground(mContext, cancelButton, 1, res.ColorRes.button_border,
                res.ColorRes.cancel_button_color, res.ColorRes.cancel_button_pressed, res.ColorRes.cancel_button_pressed, 5);


        contentEdit = (EditText) findViewById(res.IdRes.note_edit);
        AppUtils.disableTextSelection(contentEdit, mContext);

        container = (RelativeLayout) findViewById(res.IdRes.note_container);

        markLabel = (TextView) findViewById(res.IdRes.mark_label);
        timeView = (TextView) findViewById(res.IdRes.time_text);


        // Runs only after all four clickable views are looked up; before that, the fields are
        // null.
        bindListeners();
        AppUtils.applyTypeface(mContext, contentEdit, mContext.getString(res.StringRes.font_name));
        AppUtils.applyTypeface(mContext, saveButton, mContext.getString(res.StringRes.font_name));
        AppUtils.applyTypeface(mContext, cancelButton, mContext.getString(res.StringRes.font_name));
        AppUtils.applyTypeface(mContext, markLabel, mContext.getString(res.StringRes.font_name));
        AppUtils.applyTypeface(mContext, timeView, mContext.getString(res.StringRes.font_name));
    }

    /**
     * The two colours swap roles with importance: the background takes one and the mark icon,
     * label and time take the other. The label names what tapping the mark icon will do next.
     */
    private void updateState() {
        if (note.isImportant()) {
            container.setBackgroundColor(Color.parseColor("#de5c57"));
            markView.setTextColor(Color.parseColor("#f9f17d"));
            markLabel.setTextColor(Color.parseColor("#f9f17d"));
            timeView.setTextColor(Color.parseColor("#f9f17d"));

            markLabel.setText("Mark as Normal");
        } else {
            container.setBackgroundColor(Color.parseColor("#f9f17d"));
            markView.setTextColor(Color.parseColor("#de5c57"));
            markLabel.setTextColor(Color.parseColor("#de5c57"));
            timeView.setTextColor(Color.parseColor("#de5c57"));

            markLabel.setText("Mark as Important");
        }

        // Shown as h:mm:ss when there are hours, otherwise mm:ss
        if (note.getTotalDuration() > 0) {
            // Example: 3,725,400 ms rounds to 3725 s, giving 1:02:05; 125,000 ms gives 02:05.
            // Hours wrap at 24, so 25 hours shows as 1:00:00. A duration of zero leaves the time
            // text as the layout set it.
            long totalSeconds = Math.round(note.getTotalDuration() / 1000.0);
            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;
            long hours = (totalSeconds / (60 * 60)) % 24;

            if (hours > 0) {
                timeView.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
            } else {
                timeView.setText(String.format("%02d:%02d", minutes, seconds));
            }
        }
    }

    private void bindListeners() {
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        markView.setOnClickListener(this);
    }

    /**
     * Must be called before the dialog is shown. An empty note counts as new: delete is disabled
     * and dimmed, and the save button keeps its layout text.
     */
    public void setNote(Note note, ArrayList<Note> notes, OnNoteChangeListener listener) {
        this.notes = notes;
        this.listener = listener;
        this.note = note;

        if (!TextUtils.isEmpty(note.getContent())) {
            contentEdit.setText(this.note.getContent());
            // Puts the cursor after the last character, so typing continues the existing text.
            contentEdit.setSelection(contentEdit.getText().length());
            deleteView.setEnabled(true);
            saveButton.setText("Update Note");
        } else {
            deleteView.setEnabled(false);
            deleteView.setAlpha(0.5f);
        }

        updateState();
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            // Text that is empty after trimming is rejected with a toast. The dialog stays open
            // and the listener is not called.
            if (contentEdit.getText().toString().trim().isEmpty()) {
                AppUtils.showToast(mContext, mContext.getResources().getString(res.StringRes.empty_note_message), 0, Gravity.CENTER);
            } else {
                String action;

                if (!TextUtils.isEmpty(note.getContent())) {
                    note.setDateTime(AppUtils.getCurrentDateTime());
                    note.setContent(contentEdit.getText().toString().trim());

                    // The list entry is found by note id, not by reference, so the dialog's note
                    // and the list entry can be different objects.
                    Note match = null;
                    for (Note item : notes) {
                        if (item.getNoteId() == note.getNoteId()) {
                            match = item;
                            break;
                        }
                    }
                    // An edited note that is no longer in the list is left as it is
                    if (match == null) {
                        // Returning here leaves the dialog open and skips the listener. The
                        // dialog's note already carries the new date and content.
                        return;
                    }
                    // The timestamp, content and importance are copied to the list entry.
                    match.setDateTime(note.getDateTime());
                    match.setContent(note.getContent());
                    match.setImportant(note.isImportant());
                    dismiss();

                    action = "upd";
                    note.setMode(action);
                } else {
                    action = "add";

                    note.setDateTime(AppUtils.getCurrentDateTime());
                    note.setContent(contentEdit.getText().toString().trim());

                    // Added to the caller's list before the listener sees it. The synced flag is
                    // set only when a network connection exists and is otherwise left as it was.
                    notes.add(note);

                    dismiss();

                    note.setMode(action);
                    if (AppUtils.isNetworkConnected(mContext)) {
                        note.setSynced(true);
                    }
                }
                // isChanged is true for both add and update. The list passed on already reflects
                // the change.
                listener.onNoteChanged(notes, note, true, action);
            }
        } else if (view == cancelButton) {
            dismiss();
            // A cancel reports no change and an empty action. Any importance toggle from the mark
            // icon was already written to the note and is not undone.
            listener.onNoteChanged(notes, note, false, "");
        } else if (view == markView) {
            // Only the note's flag changes here. Nothing is saved or reported until save or
            // cancel.
            if (note.isImportant()) {
                note.setImportant(false);
            } else {
                note.setImportant(true);
            }

            updateState();
        } else if (view == deleteView) {
            // The confirmation dialog appears only when the note's id is in the list, so a new,
            // unsaved note gets no prompt.
            for (Note item : notes) {
                if (item.getNoteId() == note.getNoteId()) {
                    AppUtils.showYesNoDialog(deleteView,
                            mContext,
                            mContext.getResources().getString(res.StringRes.delete_note_title),
                            mContext.getResources().getString(res.StringRes.delete_note_message),
                            new ActionListener() {
                                @Override
                                public void onConfirm(Object data) {


                                    // Removal runs later, inside the confirmation callback, after
                                    // the loop has ended, so it does not disturb the iterator.
                                    notes.remove(item);
                                    dismiss();
                                    String action = "del";
                                    note.setMode(action);

                                    listener.onNoteChanged(notes, note, true, action);
                                }

                                @Override
                                public void onCancel(Object data) {

                                }
                            });
                    // Stops at the first id match, so at most one confirmation dialog opens per
                    // tap.
                    break;
                }
            }
        }
    }

    /**
     * type is "add", "upd", "del", or an empty string on cancel. isChanged is false only on
     * cancel.
     */
    public interface OnNoteChangeListener {
        void onNoteChanged(ArrayList<Note> mNotes, Note note, boolean isChanged, String type);
    }
}
