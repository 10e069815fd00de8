/*
 * Adds named page-turn effects to ViewPager. setTransitionEffect installs a page transformer that
 * sets rotation, pivot, scale or translation on each page from its clamped offset. Standard
 * removes the transformer, so pages slide plainly. Stack asks for reversed drawing order, so a
 * page is drawn over the one to its right.
 */
package bookreader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The reader's pager: pages turn with the transition effect the book's resources name.
 */
public class ControlledViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
    }

    public ControlledViewPager(Context context) {
        super(context);
    }

    public ControlledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(final TransitionEffect effect) {
        if (effect == TransitionEffect.Standard) {
            setPageTransformer(false, null);
            return;
        }
        // position is -1 for the page leaving to the left, 0 in place, 1 coming from the right.
        setPageTransformer(effect == TransitionEffect.Stack, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages more than one width away get the same transform as at ±1; for example,
                // -1.5 becomes -1.
                float p = Math.max(-1f, Math.min(1f, position));
                float width = page.getWidth();
                switch (effect) {
                    case Tablet:
                        page.setRotationY(30f * p);
                        break;
                    case CubeIn:
                    case CubeOut:
                        // The pivot sits on the edge the two pages share: the incoming page turns
                        // around its left edge and the leaving page around its right edge. CubeIn
                        // at p = 0.5 gives -45°.
                        page.setPivotX(p > 0 ? 0 : width);
                        page.setRotationY((effect == TransitionEffect.CubeIn ? -90f : 90f) * p);
                        break;
                    case Stack:
                        // This cancels the pager's slide for the incoming page, so it stays put
                        // under the leaving one: at p = 0.5 the page is shifted back by half a
                        // width.
                        page.setTranslationX(p < 0 ? 0 : -width * p);
                        break;
                    case ZoomIn:
                    case ZoomOut:
                        // At p = 0.5, ZoomIn gives a scale of 0.75 and ZoomOut gives 1.25; both
                        // return to 1 when the page is in place.
                        float scale = effect == TransitionEffect.ZoomIn ? 1f - Math.abs(p) / 2 : 1f + Math.abs(p) / 2;
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                        break;
                    case RotateUp:
                    case RotateDown:
                        // RotateUp swings about the top edge and RotateDown about the bottom; at p
                        // = 1, RotateDown is tilted by 15°.
                        page.setPivotY(effect == TransitionEffect.RotateUp ? 0 : page.getHeight());
                        page.setRotation((effect == TransitionEffect.RotateUp ? -15f : 15f) * p);
                        break;
                    case Accordion:
                        // Each page folds toward its outer edge: at |p| = 1 the width scale is 0,
                        // and at p = 0 it is full.
                        page.setPivotX(p < 0 ? 0 : width);
                        page.setScaleX(1f - Math.abs(p));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
