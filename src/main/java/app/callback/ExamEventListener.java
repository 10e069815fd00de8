/*
 * Callback contract for screen events: repeat and playing toggles, loaded Note items with the
 * current one, completion, playback progress, and failures with a connectivity flag.
 */
package app.callback;

import java.util.ArrayList;

import app.notes.Note;

public interface ExamEventListener {
    void onRepeatChanged(boolean isRepeat);

    void onPlayingChanged(boolean isPlaying);

    void onItemsLoaded(ArrayList<Note> items,
                       Note playingItem, boolean autoPlay, String title, String status);

    void onFinished();

    void onPositionChanged(long duration, long currentPosition);

    void onFailed(boolean hasInternet, String message);
}
