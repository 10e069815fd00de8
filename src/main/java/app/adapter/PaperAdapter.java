/*
 * Shows a list of test-series papers as cards and sends each tap to a PaperClickListener. The
 * caller hands over a list with setItems, then calls refresh to redraw. onCreateViewHolder
 * inflates a card, and PaperViewHolder looks up its views and sets up the description animation
 * once per card. onBindViewHolder fills each card from its SeriesItem. It chooses between a free
 * layout and a paid one, and it resets the views that the other layout changes, because holders
 * are reused across rows.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;

import java.util.List;

import app.ui.AppUtils;

import app.testseries.SeriesItem;

import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import listener.PaperClickListener;

public class PaperAdapter extends RecyclerView.Adapter<PaperAdapter.PaperViewHolder> {

    /**
     * Stores the caller's list as given; it stays null until setItems, and getItemCount reports 0
     * while it is null.
     */
    List<SeriesItem> items;
    Context context;
    /**
     * Gets every tap on a card, with the item looked up at tap time; purchase, buy and title taps
     * also get its position.
     */
    PaperClickListener listener;

    public PaperAdapter(Context context, PaperClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView itself.
     */
    public void setItems(List<SeriesItem> items) {
        this.items = items;
    }

    /** Redraws the rows after setItems. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public PaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // list, while the RecyclerView adds the row itself.
        View v = inflater.inflate(LayoutRes.itemPaper, parent, false);
        return new PaperViewHolder(v);

    }

    @Override
    public void onBindViewHolder(PaperAdapter.PaperViewHolder holder, int position) {

        // The typeface is reapplied on every bind, including the three detail views, which get no
        // text in this method.
        AppUtils.applyTypeface(context, holder.title, context.getString(StringRes.defaultFont));
        AppUtils.applyTypeface(context, holder.samplePaperLink, context.getString(StringRes.defaultFont));
        AppUtils.applyTypeface(context, holder.sampleReportLink, context.getString(StringRes.defaultFont));
        AppUtils.applyTypeface(context, holder.description, context.getString(StringRes.defaultFont));
        AppUtils.applyTypeface(context, holder.viewMoreButton, context.getString(StringRes.defaultFont));
        AppUtils.applyTypeface(context, holder.detailOne, context.getString(StringRes.defaultFont));
        AppUtils.applyTypeface(context, holder.detailTwo, context.getString(StringRes.defaultFont));
        AppUtils.applyTypeface(context, holder.detailThree, context.getString(StringRes.defaultFont));

        holder.title.setText(items.get(position).getTitle());
        holder.description.setText(items.get(position).getDescription());

        // The <u> tag passed through Html.fromHtml underlines both labels.
        holder.samplePaperLink.setText(Html.fromHtml("<u>Try Sample Paper</u>"));
        holder.sampleReportLink.setText(Html.fromHtml("<u>Sample Report</u>"));

        AppUtils.setPressableBackground(context, holder.imageRow, 0, ColorRes.rowBackground, ColorRes.rowAccent, ColorRes.rowBackground, ColorRes.rowBackground);

        // Every row gets the same five fixed badge strings in the icon colour; nothing here
        // depends on the item.
        AppUtils.setupTextView(context, holder.badgeOne, "ü", context.getResources().getColor(ColorRes.iconColor), 0, -1);
        AppUtils.setupTextView(context, holder.badgeTwo, "ŕ", context.getResources().getColor(ColorRes.iconColor), 0, -1);
        AppUtils.setupTextView(context, holder.badgeThree, "\u014c", context.getResources().getColor(ColorRes.iconColor), 0, -1);
        AppUtils.setupTextView(context, holder.badgeFour, "ņ", context.getResources().getColor(ColorRes.iconColor), 0, -1);
        AppUtils.setupTextView(context, holder.badgeFive, "j", context.getResources().getColor(ColorRes.iconColor), 0, -1);

        // The label is set from the description's expansion state on each bind, since a recycled
        // holder may still be expanded.
        holder.viewMoreButton.setText(Html.fromHtml(holder.description.isExpanded() ? "<u>View less</u>" : "<u>View more</u>"));

        // Free items show the buy button with a glyph that goes to onPurchaseClick, and they make
        // the title tappable; the sample row appears only when the sample link is neither null nor
        // empty, as TextUtils.isEmpty treats both alike.
        if (items.get(position).isFree()) {

            holder.buyButton.setVisibility(View.VISIBLE);
            // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling
            // it a second time.
            holder.buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.iconTextSize));
            AppUtils.setupTextView(context, holder.buyButton, "Đ", context.getResources().getColor(ColorRes.buttonColor), 0, -1);

            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPurchaseClick(items.get(position), position);
                }
            });

            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleClick(items.get(position), position);
                }
            });

            if (!TextUtils.isEmpty(items.get(position).getSampleLink()))
                holder.sampleRow.setVisibility(View.VISIBLE);
            else
                holder.sampleRow.setVisibility(View.GONE);

        } else {

            // For paid items the buy button is visible only when isBuyable is true.
            holder.buyButton.setVisibility((items.get(position).isBuyable()) ? View.VISIBLE : View.GONE);

            // The title listener is cleared because a holder last bound to a free row would
            // otherwise keep its title tap.
            holder.title.setOnClickListener(null);

            if (items.get(position).isBuyable()) {

                holder.buyButton.setText("BUY");
                holder.buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.buyTextSize));
                // setPadding takes pixels, so this padding does not scale with screen density.
                holder.buyButton.setPadding(20, 5, 20, 5);
                AppUtils.applyTypeface(context, holder.buyButton, context.getString(StringRes.defaultFont));
                AppUtils.setPressableRoundedBackground(context, holder.buyButton, 1, ColorRes.rowBackground, ColorRes.buttonFill, ColorRes.buttonColor, ColorRes.buttonColor, 12);

                holder.buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBuyClick(items.get(position), position);
                    }
                });
            }

            // Paid items never show the sample row, whatever their sample link holds.
            holder.sampleRow.setVisibility(View.GONE);

        }

        // The tap toggles the description and keeps the label in step with its new state, so the
        // label always names the next action.
        holder.viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.description.isExpanded()){
                    holder.description.collapse();
                    holder.viewMoreButton.setText(Html.fromHtml("<u>View more</u>"));
                }

                else {
                    holder.description.expand();
                    holder.viewMoreButton.setText(Html.fromHtml("<u>View less</u>"));
                }
            }
        });

        holder.samplePaperLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSamplePaperClick(items.get(position));
            }
        });

        holder.sampleReportLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSampleReportClick(items.get(position));
            }
        });
    }


    @Override
    public int getItemCount() {

        // Returning 0 for a null list lets the adapter be attached before any data arrives.
        if (items != null)
            return items.size();
        else
            return 0;

    }

    /**
     * Holds one card's views, found once at inflation so that binding does no lookups.
     */
    public static class PaperViewHolder extends RecyclerView.ViewHolder {

        TextView title, samplePaperLink, sampleReportLink, buyButton, badgeOne, badgeTwo, badgeThree, badgeFour, badgeFive, viewMoreButton, detailOne, detailTwo, detailThree;
        LinearLayout imageRow, sampleRow;
        ExpandableTextView description;

        public PaperViewHolder(View itemView) {

            super(itemView);

            title = itemView.findViewById(IdRes.paperTitle);

            imageRow = itemView.findViewById(IdRes.paperImageRow);

            description = itemView.findViewById(IdRes.paperDescription);

            // Expand and collapse each take one second, and the linear interpolators keep the
            // speed constant.
            description.setAnimationDuration(1000L);
            description.setInterpolator(new LinearInterpolator());
            description.setExpandInterpolator(new LinearInterpolator());
            description.setCollapseInterpolator(new LinearInterpolator());

            viewMoreButton = itemView.findViewById(IdRes.paperViewMore);

            buyButton = itemView.findViewById(IdRes.paperBuy);
            badgeOne = itemView.findViewById(IdRes.paperBadgeOne);
            badgeTwo = itemView.findViewById(IdRes.paperBadgeTwo);
            badgeThree = itemView.findViewById(IdRes.paperBadgeThree);
            badgeFour = itemView.findViewById(IdRes.paperBadgeFour);
            badgeFive = itemView.findViewById(IdRes.paperBadgeFive);

            sampleRow = itemView.findViewById(IdRes.paperSampleRow);
            samplePaperLink = itemView.findViewById(IdRes.paperSamplePaper);
            sampleReportLink = itemView.findViewById(IdRes.paperSampleReport);

            detailOne = itemView.findViewById(IdRes.paperDetailOne);
            detailTwo = itemView.findViewById(IdRes.paperDetailTwo);
            detailThree = itemView.findViewById(IdRes.paperDetailThree);
        }
    }

}
