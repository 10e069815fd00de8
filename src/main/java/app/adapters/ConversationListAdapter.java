/*
 * Backs a RecyclerView of conversation rows built from Message objects. setList keeps the given
 * list as the displayed list and copies it into a snapshot. filter rebuilds the displayed list
 * from that snapshot, and onBindViewHolder reads the displayed list by position. A tap on a row
 * passes the message, its position and several of the row's views to the RowBinder.
 * setSelectedPosition picks one row to highlight, and the highlight is applied only when
 * AppUtils.isMobileUserAgent returns false.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import lorritra.lorritra.CustomCircularImageView;

import app.api.RowBinder;
import app.model.Message;
import app.ui.AppUtils;

import app.color.ColorPalette;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ConversationViewHolder> {

    Context context;
    RowBinder listener;
    /**
     * mList is the very list passed to setList, not a copy, so filter clears and refills the
     * caller's list. mFullList is a private copy made in setList, and filter only reads it.
     */
    private CopyOnWriteArrayList<Message> mList,mFullList;
    /**
     * Starts at 0, so on non-mobile agents the first row is drawn highlighted until
     * setSelectedPosition is called.
     */
    int selectedPosition = 0;

    public ConversationListAdapter(Context context, RowBinder listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * An empty or null term restores the snapshot. Otherwise it keeps titles whose lower-cased
     * form contains the lower-cased term.
     */
    public void filter(final String term)
    {
        // With an empty term and a null mList this branch returns before notifyDataSetChanged. A
        // non-empty term with a null mList skips the loop but still notifies.
        if (TextUtils.isEmpty(term))
        {
            if (mList == null)
                return;
            mList.clear();
            mList.addAll(mFullList);
        }
        else {
            if (mList != null)
            {
                mList.clear();
                for (Object o:mFullList)
                {
                    // instanceof is false for null, so null entries in the snapshot are skipped
                    // rather than dereferenced.
                    if (o instanceof Message)
                    {
                        Message list = (Message)o;
                        // Example: the term "AN" keeps the title "Plans", because "plans" contains
                        // "an" once both sides are lower-cased.
                        if(list.getTitle().toLowerCase().contains(term.toLowerCase()))
                            mList.add(list);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final ConversationViewHolder holder, final int position) {
        // The badge shows the first character of the title, upper-cased below, or "." when the
        // title is null or empty. For example, the title "project" gives "P".
        String initials = "";
        if(!TextUtils.isEmpty(mList.get(position).getTitle()))
            initials = String.valueOf(mList.get(position).getTitle().charAt(0));
        else
            initials = ".";

        // The badge color comes from the row position alone, so after filtering the same
        // conversation can get a different color.
        int color = ColorPalette.generator.colorFor(position);
        holder.initials.setText(initials.toUpperCase());
        holder.initials.setTextColor(Color.WHITE);
        holder.initials.setBackground(AppUtils.createOvalDrawable(color, color, 1));


        // The title falls back to "." under the same rule as the initials.
        holder.titleText.setText(!TextUtils.isEmpty(mList.get(position).getTitle())?mList.get(position).getTitle():".");
        holder.subtitleText.setText(mList.get(position).getSubTitle());
        holder.subjectText.setText(mList.get(position).getContent());
        try
        {
            // Parses a zone-less "yyyy-MM-dd'T'HH:mm:ss" string and shows the date above a 12-hour
            // time. Only ParseException is caught, so on that the time is cleared. The date
            // itself must be non-null.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy\nhh:mm aa");
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(mList.get(position).getDate());
            String dateTime = sdf.format(date);
            holder.timeText.setText(dateTime);
        }
        catch (ParseException pex)
        {pex.printStackTrace(); holder.timeText.setText("");}

        holder.messageText.setText(mList.get(position).getRoleName());

        // Both icon views get their glyph and color on every bind. Only their visibility changes
        // from row to row.
        AppUtils.setupTextView(context,holder.statusIcon,"ź", Color.GRAY,0,-1f);
        AppUtils.setupTextView(context,holder.meIndicator,"µ",Color.BLACK,0,-1f);
        // INVISIBLE keeps the icon's layout space, so the row's layout is the same whether or not
        // the message has an attachment URL.
        if (TextUtils.isEmpty(mList.get(position).getAttachmentUrl()))
            holder.statusIcon.setVisibility(View.INVISIBLE);
        else
            holder.statusIcon.setVisibility(View.VISIBLE);

        // Only the exact, case-sensitive title "Me" shows the indicator. GONE removes its space on
        // every other row.
        if (mList.get(position).getTitle().equals("Me"))
            holder.meIndicator.setVisibility(View.VISIBLE);
        else
            holder.meIndicator.setVisibility(View.GONE);
        // On non-mobile agents the plain color set just below replaces this pressable background,
        // so there the look depends only on selectedPosition.
        AppUtils.setPressableBackground(context,holder.container, Color.TRANSPARENT, ColorRes.rowBackground, ColorRes.rowHighlight, ColorRes.rowBackground, ColorRes.rowBackground);
        if (!AppUtils.isMobileUserAgent(context))
        {
            if (selectedPosition == position)
                holder.container.setBackgroundColor(context.getResources().getColor(ColorRes.rowHighlight));
            else
                holder.container.setBackgroundColor(Color.TRANSPARENT);
        }

        // The listener keeps the position the row was bound at. It passes the message, that
        // position, and the container, initials, title and time views.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.bindRowViews(mList.get(position),position,holder.container,holder.initials,holder.titleText,holder.timeText);
            }
        });

        // Read and unread rows differ in title typeface and in the color of the subtitle, subject
        // and role lines: textSecondary when read and textPrimary when unread. The title is
        // textPrimary in both cases.
        if (mList.get(position).isRead())
        {
            AppUtils.applyTypeface(context,holder.titleText,context.getResources().getString(StringRes.readTitleFont));
            holder.titleText.setTextColor(context.getResources().getColor(ColorRes.textPrimary));
            holder.subtitleText.setTextColor(context.getResources().getColor(ColorRes.textSecondary));
            holder.subjectText.setTextColor(context.getResources().getColor(ColorRes.textSecondary));
            holder.messageText.setTextColor(context.getResources().getColor(ColorRes.textSecondary));
        }
        else {
            AppUtils.applyTypeface(context,holder.titleText,context.getResources().getString(StringRes.unreadTitleFont));
            holder.titleText.setTextColor(context.getResources().getColor(ColorRes.textPrimary));
            holder.subtitleText.setTextColor(context.getResources().getColor(ColorRes.textPrimary));
            holder.subjectText.setTextColor(context.getResources().getColor(ColorRes.textPrimary));
            holder.messageText.setTextColor(context.getResources().getColor(ColorRes.textPrimary));
        }
        // Runs after the read or unread styling, so the placeholder gets the same color a real
        // subtitle would. It replaces the text set earlier from getSubTitle.
        if (TextUtils.isEmpty(mList.get(position).getSubTitle()))
            holder.subtitleText.setText(context.getResources().getString(StringRes.emptySubtitle));
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(
                parent.getContext()).
                inflate(LayoutRes.conversationRow,
                        parent, false);

        return new ConversationViewHolder(v);
    }



    /**
     * Does not call notifyDataSetChanged. The new list shows only after a later filter,
     * setSelectedPosition or other notify call.
     */
    public void setList (CopyOnWriteArrayList<Message> mList)
    {
        this.mList = mList;
        mFullList = new CopyOnWriteArrayList<>();
        mFullList.addAll(this.mList);
    }

    /**
     * Rebinds every row, so both the previously highlighted row and the new one are redrawn.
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

    /**
     * Each row view is looked up once by id here, so binds don't repeat findViewById.
     */
    public static class ConversationViewHolder extends RecyclerView.ViewHolder {
        CustomCircularImageView avatar;
        TextView initials,titleText,subtitleText,subjectText,messageText,timeText,meIndicator,statusIcon;
        RelativeLayout container;
        View itemView;

        public ConversationViewHolder(View v) {
            super(v);
            avatar = (CustomCircularImageView) v.findViewById(IdRes.conversationAvatar);
            initials = (TextView) v.findViewById(IdRes.conversationInitials);
            titleText = (TextView) v.findViewById(IdRes.conversationTitle);
            messageText = (TextView) v.findViewById(IdRes.conversationMessage);
            subtitleText = (TextView) v.findViewById(IdRes.conversationSubtitle);
            timeText = (TextView) v.findViewById(IdRes.conversationTime);
            statusIcon = (TextView) v.findViewById(IdRes.conversationAttachmentIcon);
            subjectText = (TextView) v.findViewById(IdRes.conversationSubject);
            meIndicator = (TextView) v.findViewById(IdRes.conversationMeIndicator);
            container = (RelativeLayout) v.findViewById(IdRes.conversationContainer);
            itemView = v;

        }
    }
}
