/*
 * Backs a single-choice RecyclerView of RoleInfo entries with a radio button on each row. setList
 * keeps the given list for display and a private copy as the snapshot. filter rebuilds the
 * displayed list by name prefix and clears the selection. A row tap finds the item's index in the
 * snapshot by code, reports the display position, the item and that index to the ValueListener,
 * and then toggles the radio button. filter reads both lists without a null check, so setList has
 * to run first.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

import java.util.ArrayList;

import app.api.ValueListener;
import app.model.RoleInfo;
import app.ui.AppUtils;

public class SelectableListAdapter extends RecyclerView.Adapter<SelectableListAdapter.SelectableViewHolder> {

    /**
     * mList is the caller's list itself, cleared and refilled by filter. mFullList is a private
     * copy that filter only reads.
     */
    private ArrayList<RoleInfo> mList,mFullList;
    Context context;
    /**
     * -1 means no row is checked.
     */
    int selectedPosition = -1;
    ValueListener listener;

    public SelectableListAdapter(Context context, ValueListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void filter (final String term)
    {
        // Reset because filtering moves items to new positions, and a kept index would check a
        // different item.
        selectedPosition = -1;
        if (TextUtils.isEmpty(term))
        {
            mList.clear();
            mList.addAll(mFullList);
        }
        else {
            mList.clear();
            // Example: the term "ad" keeps "Admin" but not "Head", because only a prefix counts.
            for (Object obj:mFullList)
            {
                if (obj instanceof RoleInfo)
                {
                    RoleInfo ti = (RoleInfo) obj;
                    // A prefix match on the lower-cased name. The term is lower-cased too.
                    if (ti.getName().toLowerCase().startsWith(term.toLowerCase()))
                        mList.add(ti);
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final SelectableViewHolder holder, final int position) {

        holder.primaryText.setText(mList.get(position).getName());
        holder.secondaryText.setText(mList.get(position).getRoleName());
        if (AppUtils.isMobileUserAgent(context))
        {
            holder.primaryText.setTextAppearance(context, android.R.style.TextAppearance_Small);
            holder.secondaryText.setTextAppearance(context, android.R.style.TextAppearance_Small);
        }
        else
        {
            holder.primaryText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            holder.secondaryText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        }

        AppUtils.setPressableBackground(context,holder.container, Color.TRANSPARENT, ColorRes.rowBackground, ColorRes.rowHighlight, ColorRes.rowBackground, ColorRes.rowHighlight);

        // The check state is set on every bind, so a recycled row doesn't carry over a check from
        // another item.
        if (selectedPosition == position)
            holder.radioButton.setChecked(true);
        else
            holder.radioButton.setChecked(false);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index of the clicked item in the unfiltered list, or -1 if absent
                int realPosition = -1;

                // Matches codes ignoring case, and the first match wins. Example: after filtering
                // to one item stored at index 3 of the snapshot, position is 0 and realPosition is
                // 3.
                for (int i=0;i<mFullList.size();i++)
                    if (mFullList.get(i).getCode().equalsIgnoreCase(mList.get(position).getCode()))
                    {
                        realPosition = i;
                        break;
                    }


                // The toggle below changes only the view. selectedPosition is not updated, so the
                // next rebind sets the radio button back from selectedPosition.
                listener.notifyValue(position,mList.get(position),realPosition);
                if (holder.radioButton.isChecked())
                    holder.radioButton.setChecked(false);
                else
                    holder.radioButton.setChecked(true);
            }
        });
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(
                parent.getContext()).
                inflate(LayoutRes.selectableRow,
                        parent, false);

        return new SelectableViewHolder(v);
    }



    /**
     * Unlike ConversationListAdapter.setList, this refreshes the rows at once.
     */
    public void setList (ArrayList<RoleInfo> mList)
    {
        this.mList = mList;
        mFullList = new ArrayList<>();
        mFullList.addAll(this.mList);
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows so that only the row at this position shows as checked.
     */
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returns 0 while no list has been set.
     */
    @Override
    public int getItemCount() {
        if (mList != null) {
            if (mList.size() > 0) {
                return mList.size();
            }
            return 0;
        } else {
            return 0;
        }
    }

    public static class SelectableViewHolder extends RecyclerView.ViewHolder {

        TextView primaryText,secondaryText;
        RadioButton radioButton;
        RelativeLayout container;

        public SelectableViewHolder(View v) {
            super(v);
            primaryText = (TextView) v.findViewById(IdRes.selectablePrimaryText);
            secondaryText = (TextView) v.findViewById(IdRes.selectableSecondaryText);
            radioButton = (RadioButton) v.findViewById(IdRes.selectableRadio);
            container = (RelativeLayout) v.findViewById(IdRes.selectableContainer);
        }
    }
}
