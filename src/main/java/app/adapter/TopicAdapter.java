/*
 * Shows the sections of a question set as a row of buttons and highlights the one whose position
 * equals selectedIndex. useLargeText, fixed at construction, picks between two colour and font
 * schemes for the selected and unselected states. Section names are HTML and are rendered with the
 * fromHtml overload that the running API level offers. A tap records the new index and tells the
 * TopicClickListener. The highlight moves on screen only when setSelectedIndex or another full
 * rebind redraws the rows.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.QuestionDetail;
import app.ui.AppUtils;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import listener.TopicClickListener;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    ArrayList<QuestionDetail> items;
    Context context;

    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    int selectedIndex = 0;
    TopicClickListener listener;
    Boolean useLargeText;


    public TopicAdapter(Context context, TopicClickListener listener, boolean useLargeText) {
        this.context = context;
        this.listener = listener;
        this.useLargeText = useLargeText;
    }

    public void setItems(ArrayList<QuestionDetail> items) {
        this.items = items;
    }

    /**
     * The full notify rebinds every row, so the old highlight is cleared and the new one drawn in
     * the same pass.
     */
    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(LayoutRes.itemTopic, parent, false);
        return new TopicViewHolder(v);

    }

    @Override
    public void onBindViewHolder(TopicAdapter.TopicViewHolder holder, int position) {

        // The default font goes on first, and each branch below sets the font again for its state.
        AppUtils.applyTypeface(context, holder.button, context.getString(StringRes.defaultFont));

        if (useLargeText) {

            if (selectedIndex == position) {
                holder.button.setTextColor(context.getResources().getColor(ColorRes.selectedHighlight));
                holder.divider.setBackgroundColor(context.getResources().getColor(ColorRes.selectedHighlight));
                AppUtils.applyTypeface(context, holder.button, context.getString(StringRes.defaultFont));
            }

            else {
                holder.button.setTextColor(context.getResources().getColor(ColorRes.unselectedText));
                AppUtils.applyTypeface(context, holder.button, context.getString(StringRes.defaultFont));
                // Clearing the background removes a divider colour that a reused, previously
                // selected holder would still carry.
                holder.divider.setBackground(null);
            }

            // The 16sp size is forced only when AppUtils.isMobileUserAgent is true; otherwise the
            // button keeps the size it already has.
            if (AppUtils.isMobileUserAgent(context))
                holder.button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        } else {

            if (selectedIndex == position) {
                holder.button.setTextColor(context.getResources().getColor(ColorRes.selectedText));
                holder.divider.setBackgroundColor(context.getResources().getColor(ColorRes.selectedDivider));
                AppUtils.applyTypeface(context, holder.button, context.getString(StringRes.accentFont));
            }

            else {
                holder.button.setTextColor(context.getResources().getColor(ColorRes.defaultText));
                AppUtils.applyTypeface(context, holder.button, context.getString(StringRes.defaultFont));
                holder.divider.setBackground(null);
            }

        }

        // API 24 and later take the two-argument form with legacy mode, and older versions fall
        // back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.button.setText(Html.fromHtml(items.get(position).getSectionName(), Html.FROM_HTML_MODE_LEGACY));
        else
            holder.button.setText(Html.fromHtml(items.get(position).getSectionName()));

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field changes here, with no notify. The new index is used for this
                // callback and takes effect visually at the next rebind.
                selectedIndex = position;
                listener.onTopicSelected(items.get(selectedIndex), position);
            }
        });

    }


    @Override
    public int getItemCount() {

        // The size check gives the same result as size alone; the null check lets the adapter be
        // attached before setItems.
        if (items != null && items.size() > 0)
            return items.size();
        else
            return 0;

    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder {

        Button button;
        View divider, separator;
        LinearLayout container;

        public TopicViewHolder(View itemView) {

            super(itemView);

            button = itemView.findViewById(IdRes.topicButton);
            divider = itemView.findViewById(IdRes.topicDivider);
            separator = itemView.findViewById(IdRes.topicSeparator);
            container = itemView.findViewById(IdRes.topicContainer);
        }
    }

}
