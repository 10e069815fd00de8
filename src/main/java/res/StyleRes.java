package res;

import com.quanenia.mtroboassessment.R;

/**
 * Style and theme resource ids the app reads, one field per resource of the same name.
 */
public final class StyleRes {
    public static final int AppDialogTheme = R.style.AppDialogTheme;
    public static final int dialog_style = R.style.dialog_style;
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int filter_dialog_theme = R.style.filter_dialog_theme;
    public static final int note_dialog = R.style.note_dialog;
    public static final int replyDialog = R.style.replyDialog;
    public static final int ThemeDialogCustom = R.style.ThemeDialogCustom;
    public static final int timer_text = R.style.timer_text;
    public static final int timerText = R.style.timerText;
}
