/*
 * Exposes dimension resource ids under the res package, one field per R.dimen entry of the same
 * name. Each field is only an id; the size in pixels comes from the Resources API, which resolves
 * it for the current density and configuration.
 */
package res;

import com.quanenia.mtroboassessment.R;

/**
 * Dimension resource ids the app reads, one field per resource of the same name.
 */
public final class DimenRes {
    public static final int annotation_text_size = R.dimen.annotation_text_size;
    public static final int attachmentWidth = R.dimen.attachmentWidth;
    public static final int back_icon_size = R.dimen.back_icon_size;
    public static final int bubblePadding = R.dimen.bubblePadding;
    public static final int buyTextSize = R.dimen.buyTextSize;
    public static final int cup_icon_size = R.dimen.cup_icon_size;
    public static final int dialog_icon_size = R.dimen.dialog_icon_size;
    /**
     * The name mentions a size, but this field holds only the resource id. The actual measurement
     * lives in the resource value, and editing it there does not change the name.
     */
    public static final int dimen_7dp = R.dimen.dimen_7dp;
    public static final int footer_icon_size = R.dimen.footer_icon_size;
    public static final int gap = R.dimen.gap;
    public static final int html_font_size = R.dimen.html_font_size;
    public static final int iconTextSize = R.dimen.iconTextSize;
    /**
     * inlineVideoHeight, videoContainerHeight and small_player_height are three independent
     * resources. Changing one leaves the other player heights as they were.
     */
    public static final int inlineVideoHeight = R.dimen.inlineVideoHeight;
    public static final int marker_text_size = R.dimen.marker_text_size;
    public static final int optionTextSize = R.dimen.optionTextSize;
    public static final int popupWidth = R.dimen.popupWidth;
    public static final int score_icon_size = R.dimen.score_icon_size;
    public static final int small_player_height = R.dimen.small_player_height;
    public static final int small_player_width = R.dimen.small_player_width;
    public static final int solution_font_size = R.dimen.solution_font_size;
    public static final int stat_icon_size = R.dimen.stat_icon_size;
    public static final int status_icon_size = R.dimen.status_icon_size;
    public static final int trophy_size = R.dimen.trophy_size;
    /**
     * videoContainerWidth and videoContainerHeight are separate ids, so changing the container's
     * aspect means editing both resources.
     */
    public static final int videoContainerHeight = R.dimen.videoContainerHeight;
    public static final int videoContainerWidth = R.dimen.videoContainerWidth;
}
