/*
 * Lists a user's products, each with its name, subscription type and the end of its validity. A
 * showActive flag, fixed in the constructor, decides for every row which layout is inflated, which
 * title font is used and whether the action button stays visible. The validity end string is
 * parsed with one format and shown with another as "Validity" followed by day, short English month
 * and year. The caller passes the list to setItems and then calls refresh. A tap on a row's action
 * area sends that product to the ProductClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.model.UserProduct;
import app.ui.AppUtils;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import listener.ProductClickListener;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    ArrayList<UserProduct> items;
    Context context;
    ProductClickListener listener;

    /**
     * Both formats use Locale.ENGLISH, so month names and parsing do not depend on the device
     * language. parse(String) reads from the start of the text and can stop before its end, so
     * trailing text after the seconds is ignored.
     */
    SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

    /**
     * Holds one value for the whole adapter, so every row shares one layout and viewType is never
     * consulted.
     */
    Boolean showActive;

    public SubscriptionAdapter(Context context, ProductClickListener listener, boolean showActive) {
        this.context = context;
        this.listener = listener;
        this.showActive = showActive;
    }

    public void setItems(ArrayList<UserProduct> items) {
        this.items = items;
    }

    /** Redraws the rows after setItems. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater;

        // The two branches differ only in which layout they inflate.
        if (showActive) {
            inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(LayoutRes.itemProductActive, parent, false);
            return new SubscriptionViewHolder(v);
        } else {
            inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(LayoutRes.itemProduct, parent, false);
            return new SubscriptionViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(SubscriptionAdapter.SubscriptionViewHolder holder, int position) {

        AppUtils.applyTypeface(context, holder.subtitleText, context.getString(StringRes.defaultFont));
        AppUtils.applyTypeface(context, holder.validityText, context.getString(StringRes.defaultFont));

        holder.titleText.setText(items.get(position).getProductName());
        holder.subtitleText.setText(items.get(position).getSubscriptionType());

        Date date;
        try {

            date = parseDateFormat.parse(items.get(position).getValidityEndDate());
            holder.validityText.setText("Validity " + displayDateFormat.format(date));

        } catch (ParseException e) {
            e.printStackTrace();
            // A string that does not fit the pattern clears the field; without this a reused
            // holder would keep the previous row's date.
            holder.validityText.setText("");
        }

        // Active rows get the accent title font and a pressable action background. Other rows use
        // the default font and hide the action button.
        if (showActive) {
            AppUtils.applyTypeface(context, holder.titleText, context.getString(StringRes.accentFont));
            AppUtils.setPressableBackground(context, holder.actionLayout, 0, ColorRes.actionBackground, ColorRes.actionAccent, ColorRes.actionBackground, ColorRes.actionAccent);
        } else {
            AppUtils.applyTypeface(context, holder.titleText, context.getString(StringRes.defaultFont));
            holder.actionButton.setVisibility(View.GONE);
        }

        // The listener sits on the whole action layout rather than on actionButton, so a tap
        // anywhere in that area counts.
        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductClick(items.get(position));
            }
        });
    }


    @Override
    public int getItemCount() {

        // A null list counts as empty, so the adapter can be attached before setItems.
        if (items != null)
            return items.size();
        else
            return 0;

    }

    public static class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, subtitleText, validityText;
        LinearLayout actionLayout;
        Button actionButton;

        public SubscriptionViewHolder(View itemView) {

            super(itemView);

            titleText = itemView.findViewById(IdRes.productTitle);
            subtitleText = itemView.findViewById(IdRes.productSubtitle);
            validityText = itemView.findViewById(IdRes.productValidity);

            actionLayout = itemView.findViewById(IdRes.productAction);
            actionButton = itemView.findViewById(IdRes.productButton);
        }
    }

}
