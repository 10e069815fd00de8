/*
 * Supplies ViewPager pages, each a new QuestionWebView that loads its question by position with
 * the hint flag and header view set through setData. getItemPosition returns POSITION_NONE, so a
 * notifyDataSetChanged makes ViewPager destroy and recreate every page, reloading each one.
 * destroyItem cancels a page's render task before removing it from the container.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.model.QuestionDetail;

import quiz.webview.QuestionWebView;

public class QuestionPagerAdapter extends PagerAdapter {

    // Context object
    private final Context mContext;

    ArrayList<QuestionDetail> questions;
    TextView headerView;
    boolean showHints;

    public QuestionPagerAdapter(Context mContext) {
        this.mContext = mContext;
        // An empty list makes getCount return 0 until setData is called.
        questions = new ArrayList<QuestionDetail>();
    }

    /**
     * Does not notify; callers must call notifyDataSetChanged for the pager to rebuild.
     */
    public void setData(ArrayList<QuestionDetail> questions, boolean showheint, TextView headerView) {
        this.questions = questions;
        this.headerView = headerView;
        this.showHints = showheint;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        QuestionWebView webview = new QuestionWebView(mContext);
        // Only the position is passed, not the QuestionDetail; here the questions list just sets
        // the page count.
        webview.loadQuestion(position, showHints, headerView);
        ((ViewPager) container).addView(webview);

        // The view itself is the page key, matching the identity check in isViewFromObject.
        return webview;
    }

    // This callback is called when the ViewPager no longer needs a page. We need to remove it from ViewPager and release the resources it is using.
    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        if (obj != null && obj instanceof QuestionWebView) {
            ((QuestionWebView) obj).cancelRenderTask();
        }
        container.removeView((QuestionWebView) obj);
    }
}
