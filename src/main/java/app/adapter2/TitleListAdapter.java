/*
 * Renders title rows for a TextListAdapter, each showing one string from the constructor's list
 * beside an indicator glyph tinted with a color resource. getView reuses recycled rows through a
 * holder stored in the view's tag, so the lookups and indicator setup run once per inflated row
 * rather than once per position.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import base.TextListAdapter;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

import app.ui.AppUtils;

public class TitleListAdapter extends TextListAdapter {

    int selectedIndex;
    Context context;
    ArrayList<String> titles;

    /**
     * titles is the same list object the caller passed, so getView reads whatever that list holds
     * at call time.
     */
    public TitleListAdapter(Context context, ArrayList<String> list, int selectedIndex) {
        super(context, list, selectedIndex);
        this.context = context;
        this.selectedIndex = selectedIndex;
        titles = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder viewHolder;
        if (convertView == null) {
            // A row is inflated only when there is no recycled view to reuse.
            convertView = LayoutInflater.from(getAdapterContext()).inflate(LayoutRes.row_title, null);
            viewHolder = new TitleViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TitleViewHolder) convertView.getTag();
        }

        // Only the title text changes per position; the indicator is identical on every row and
        // selectedIndex is not consulted here.
        viewHolder.setTitle(titles.get(position));

        return convertView;
    }

    private class TitleViewHolder {
        private TextView titleText;
        private TextView tvIndicator;

        private TitleViewHolder(View convertView) {
            titleText = (TextView) convertView.findViewById(IdRes.tv_title);
            tvIndicator = (TextView) convertView.findViewById(IdRes.tv_indicator);
            AppUtils.setupTextView(context, tvIndicator,
                    "\u012f", context.getResources().getColor(ColorRes.title_indicator), 0, -1);
        }

        void setTitle(String title) {
            titleText.setText(title);
        }
    }
}
