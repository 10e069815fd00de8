package res;

import com.quanenia.mtroboassessment.R;

/**
 * Animation resource ids the app reads, one field per resource of the same name.
 */
public final class AnimRes {
    public static final int close = R.anim.close;
    public static final int drawerIconClose = R.anim.drawerIconClose;
    public static final int drawerIconOpen = R.anim.drawerIconOpen;
    public static final int fade_in = R.anim.fade_in;
    public static final int fade_out = R.anim.fade_out;
    public static final int open = R.anim.open;
    public static final int report_tile_enter = R.anim.report_tile_enter;
    public static final int section_appear = R.anim.section_appear;
    public static final int watermark_fade = R.anim.watermark_fade;
}
