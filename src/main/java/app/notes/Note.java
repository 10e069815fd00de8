package app.notes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A note taken on a video at a position. mode is the pending change for the server: "add", "upd"
 * or "del"; synced tells whether the server already has it. Parcelable for the player's intent
 * extras, Serializable because ContentItem holds a list of notes.
 */
public class Note implements Parcelable, Serializable {
    private String noteId;
    private String content;
    private String dateTime;
    private String mode;
    private String productContentCode;
    private double position;
    private double totalDuration;
    private double seekBarProgress;
    private boolean important;
    private boolean synced;

    public Note() {
    }

    protected Note(Parcel in) {
        noteId = in.readString();
        content = in.readString();
        dateTime = in.readString();
        mode = in.readString();
        productContentCode = in.readString();
        position = in.readDouble();
        totalDuration = in.readDouble();
        seekBarProgress = in.readDouble();
        important = in.readByte() != 0;
        synced = in.readByte() != 0;
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noteId);
        dest.writeString(content);
        dest.writeString(dateTime);
        dest.writeString(mode);
        dest.writeString(productContentCode);
        dest.writeDouble(position);
        dest.writeDouble(totalDuration);
        dest.writeDouble(seekBarProgress);
        dest.writeByte((byte) (important ? 1 : 0));
        dest.writeByte((byte) (synced ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getProductContentCode() {
        return productContentCode;
    }

    public void setProductContentCode(String productContentCode) {
        this.productContentCode = productContentCode;
    }

    public double getPosition() {
        return position;
    }

    public void setPosition(double position) {
        this.position = position;
    }

    public double getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
    }

    public double getSeekBarProgress() {
        return seekBarProgress;
    }

    public void setSeekBarProgress(double seekBarProgress) {
        this.seekBarProgress = seekBarProgress;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
