/*
 * Exposes drawable ids under the res package. Each field copies the R.drawable id of the resource
 * with the same name, so callers outside the app package can name drawables through this class.
 * Nothing here loads, checks or picks a drawable; the field only holds the int id a caller passes
 * to the resource APIs.
 */
package res;

import com.quanenia.mtroboassessment.R;

/**
 * Drawable resource ids the app reads, one field per resource of the same name.
 */
public final class AppDrawables {
    public static final int annotation_background = R.drawable.annotation_background;
    public static final int appIcon = R.drawable.appIcon;
    /**
     * Circle backgrounds come in plain and _selected pairs for answered, review and skipped.
     * bg_circle_selected stands alone with no plain partner, so a caller choosing by state and
     * selection needs its own case for that one.
     */
    public static final int bg_circle_answered = R.drawable.bg_circle_answered;
    public static final int bg_circle_answered_selected = R.drawable.bg_circle_answered_selected;
    public static final int bg_circle_review = R.drawable.bg_circle_review;
    public static final int bg_circle_review_selected = R.drawable.bg_circle_review_selected;
    public static final int bg_circle_selected = R.drawable.bg_circle_selected;
    public static final int bg_circle_skipped = R.drawable.bg_circle_skipped;
    public static final int bg_circle_skipped_selected = R.drawable.bg_circle_skipped_selected;
    /**
     * Phone and tablet dashboard backgrounds are separate ids. Nothing in this class chooses
     * between them; whichever code reads one decides.
     */
    public static final int bg_dashboard_phone = R.drawable.bg_dashboard_phone;
    public static final int bg_dashboard_tablet = R.drawable.bg_dashboard_tablet;
    public static final int contentStructureIcon = R.drawable.contentStructureIcon;
    public static final int contentStructureLargeIcon = R.drawable.contentStructureLargeIcon;
    public static final int default_profile = R.drawable.default_profile;
    /**
     * default_thumbnail and defaultThumbnail are two distinct resources with distinct ids.
     * Replacing one with the other changes which drawable appears, even if the two images
     * currently look alike.
     */
    public static final int default_thumbnail = R.drawable.default_thumbnail;
    public static final int defaultThumbnail = R.drawable.defaultThumbnail;
    public static final int highlight_background = R.drawable.highlight_background;
    public static final int lectureIcon = R.drawable.lectureIcon;
    public static final int lectureLargeIcon = R.drawable.lectureLargeIcon;
    public static final int link_background = R.drawable.link_background;
    public static final int notificationIcon = R.drawable.notificationIcon;
    public static final int otherMessageBackground = R.drawable.otherMessageBackground;
    public static final int ownMessageBackground = R.drawable.ownMessageBackground;
    public static final int progress_drawable = R.drawable.progress_drawable;
    public static final int search_blank = R.drawable.search_blank;
    public static final int search_close = R.drawable.search_close;
    public static final int speed_background = R.drawable.speed_background;
    public static final int speed_selected_background = R.drawable.speed_selected_background;
    /**
     * The four test icons (normal and large, each plain and Unlocked) are separate ids, so each
     * size and state must be referenced by its own field.
     */
    public static final int testIcon = R.drawable.testIcon;
    public static final int testLargeIcon = R.drawable.testLargeIcon;
    public static final int testUnlockedIcon = R.drawable.testUnlockedIcon;
    public static final int testUnlockedLargeIcon = R.drawable.testUnlockedLargeIcon;
}
