package linkstyle;

import android.graphics.Color;

/**
 * The colour of a link icon, one per kind of link.
 */
public enum LinkDrawableStyle {
    AUDIO(0xFF8E24AA), VIDEO(0xFFE53935), WEB_ADDRESS(0xFF1E88E5), HTML_WRAP(0xFF00897B),
    IMAGE(0xFF43A047), JUMP_TO_BOOK(0xFFFB8C00), GLOSSARY(0xFF6D4C41);

    public final int color;

    LinkDrawableStyle(int color) {
        this.color = color;
    }
}
