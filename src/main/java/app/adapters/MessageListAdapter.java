/*
 * Backs a RecyclerView of chat message bubbles. Each bind compares the current user code from
 * AppUtils with the message's sender id to choose alignment, text colors and bubble background,
 * then formats the timestamp. It then rebuilds the bubble's attachment strip from scratch,
 * inflating one attachment row per attachment with the same name, glyph and downloaded logic as
 * FileListAdapter. Taps on an attachment report the message position and that attachment to the
 * RowBinder. The list given to setList is shown as is, with no filtering.
 */
package app.adapters;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.ColorRes;
import res.AppDrawables;
import res.IdRes;
import res.DimenRes;
import res.LayoutRes;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.RowBinder;
import app.model.Message;
import app.ui.AppUtils;

import app.io.FileUtils;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    Context context;
    RowBinder listener;
    private CopyOnWriteArrayList<Message> mList;
    int selectedPosition = 0;

    public MessageListAdapter(Context context, RowBinder listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        // Own messages are aligned right, others left
        if (AppUtils.getUserCode(context).equalsIgnoreCase(mList.get(position).getMessageUserId()))
        {
            // The sender match ignores case, so ids that differ only in letter case still count as
            // the user's own message.
            holder.bubble.setGravity(Gravity.RIGHT);
            holder.titleText.setTextColor(context.getResources().getColor(ColorRes.ownMessageText));
            holder.timeText.setTextColor(context.getResources().getColor(ColorRes.ownMessageText));
            holder.container.setBackground(context.getResources().getDrawable(AppDrawables.ownMessageBackground));
        }
        else
        {
            holder.bubble.setGravity(Gravity.LEFT);
            holder.titleText.setTextColor(context.getResources().getColor(ColorRes.textPrimary));
            holder.timeText.setTextColor(context.getResources().getColor(ColorRes.textPrimary));
            holder.container.setBackground(context.getResources().getDrawable(AppDrawables.otherMessageBackground));
        }

        // The same padding goes on all four sides. It is applied after setBackground, because
        // setting a drawable that has its own padding can replace the view's padding.
        holder.container.setPadding((int)context.getResources().getDimension(DimenRes.bubblePadding),(int)context.getResources().getDimension(DimenRes.bubblePadding),(int)context.getResources().getDimension(DimenRes.bubblePadding),(int)context.getResources().getDimension(DimenRes.bubblePadding));




        // titleText holds the message body, not a title.
        holder.titleText.setText(mList.get(position).getContent());
        try
        {
            // Time first, then date. On ParseException the time is cleared, and the date must be
            // non-null.
            SimpleDateFormat sdf = new SimpleDateFormat ("hh:mm aa | dd MMM yyyy");
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(mList.get(position).getDate());
            String dateTime = sdf.format(date);
            holder.timeText.setText(dateTime);
        }
        catch (ParseException pex)
        {pex.printStackTrace(); holder.timeText.setText("");}

        // A null or empty attachment list takes the else branch, which hides the strip.
        if (mList.get(position).getAttachmentList()!=null && mList.get(position).getAttachmentList().size()>0)
        {
            holder.attachmentsLayout.setVisibility(View.VISIBLE);
            // Recycled holders still hold the rows added for an earlier message. Without
            // removeAllViews, attachments from different messages would pile up in one bubble.
            holder.attachmentsLayout.removeAllViews();
            for (int i = 0;i<mList.get(position).getAttachmentList().size();i++)
            {
                // Rows are inflated with a null parent, so the layout params on the row's root are
                // dropped. Width and margins are set by hand further down.
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = vi.inflate(LayoutRes.attachmentRow, null);

                TextView icon = (TextView) rowView.findViewById(IdRes.attachmentIcon);
                TextView nameText = (TextView) rowView.findViewById(IdRes.attachmentName);
                TextView sizeText = (TextView) rowView.findViewById(IdRes.attachmentSize);

                // The same text sizing as FileListAdapter: a fixed 12sp on mobile agents,
                // otherwise Medium for the name only.
                if (AppUtils.isMobileUserAgent(context))
                {
                    nameText.setTextSize(COMPLEX_UNIT_SP,12);
                    sizeText.setTextSize(COMPLEX_UNIT_SP,12);
                }
                else
                {
                    nameText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                }

                TextView actionButton = (TextView) rowView.findViewById(IdRes.attachmentAction);

                String path;

                // The local path wins when non-empty. Otherwise the server URL is used, which may
                // be null and is guarded below.
                if (!TextUtils.isEmpty(mList.get(position).getAttachmentList().get(i).getLocalPath()))
                    path = mList.get(position).getAttachmentList().get(i).getLocalPath();
                else
                    path = mList.get(position).getAttachmentList().get(i).getServerUrl();
                String fileName;
                // Icon-font glyph chosen by file extension
                String iconString = "ź";
                // Each row is freshly inflated, so a null, empty or slash-free path leaves the
                // name as the layout defines it and the glyph at its default.
                if (path!=null && path.length()>0)
                {
                    int idx = path.lastIndexOf("/");
                    if (idx!=-1)
                    {
                        // Example: "media/clip.mov" gives idx 5 and fileName "clip.mov", which
                        // selects the video glyph.
                        fileName = path.substring(idx+1, path.length());
                        nameText.setText(fileName);
                        if (FileUtils.hasExtension(fileName,".pdf"))
                            iconString = "þ";
                        else if (FileUtils.hasExtension(fileName,".jpg")||FileUtils.hasExtension(fileName,".jpeg")||FileUtils.hasExtension(fileName,".png")||FileUtils.hasExtension(fileName,".bmp"))
                            iconString = "ơ";
                        else if (FileUtils.hasExtension(fileName,".doc")||FileUtils.hasExtension(fileName,".docx"))
                            iconString = "ƺ";
                        else if (FileUtils.hasExtension(fileName,".mp4")||FileUtils.hasExtension(fileName,".mov"))
                            iconString = "j";
                        else
                            iconString = "ź";
                    }
                }

                sizeText.setText(mList.get(position).getAttachmentList().get(i).getSize());
                float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};
                rowView.setBackground(AppUtils.createRoundedDrawable(Color.TRANSPARENT, radii, 1, context.getResources().getColor(ColorRes.attachmentAccent)));

                // A null path is replaced by an empty one, because the File constructor throws
                // NullPointerException on null.
                File file = new File(path == null ? "" : path);
                if(file.exists())
                {
                    // Binding writes the downloaded flag back into the message's attachment.
                    mList.get(position).getAttachmentList().get(i).setDownloaded(true);
                    AppUtils.setupTextView(context, actionButton, "8", context.getResources().getColor(ColorRes.attachmentAccent), 0, -1f);
                    actionButton.setClickable(false);
                    // A final copy of i, because the anonymous listener cannot capture the
                    // changing loop variable.
                    final int attachmentIndex = i;
                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.bindRow(position,mList.get(position).getAttachmentList().get(attachmentIndex));

                        }
                    });

                }
                else {
                    // No row listener is cleared here, because the row view was just inflated and
                    // has none yet.
                    actionButton.setClickable(true);
                    AppUtils.setupTextView(context, actionButton, "D", context.getResources().getColor(ColorRes.attachmentAccent), 0, -1f);
                }
                actionButton.setBackground(AppUtils.createOvalDrawable(Color.TRANSPARENT, context.getResources().getColor(ColorRes.attachmentAccent), 1));
                AppUtils.setupTextView(context,icon,iconString,-1,0,-1f);

                // A second final copy of i, in the loop's scope, for the action button listener
                // below.
                final int attachmentIndex = i;
                // Every row gets a fixed width from DimenRes.attachmentWidth and wraps its height.
                // setMargins takes raw pixels, so the 10s are pixels, not dp.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)context.getResources().getDimension(DimenRes.attachmentWidth), LinearLayout.LayoutParams.WRAP_CONTENT);

                lp.setMargins(0, 10, 10, 0);
                rowView.setLayoutParams(lp);
                holder.attachmentsLayout.addView(rowView);
                // Reports the same message position and attachment index as the row tap above.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.bindRow(position,mList.get(position).getAttachmentList().get(attachmentIndex));
                    }
                });
            }
        }
        else
        {
            // Views are cleared here as well, so a recycled bubble drops the attachments of its
            // previous message before the strip is hidden.
            holder.attachmentsLayout.removeAllViews();
            holder.attachmentsLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(
                parent.getContext()).
                inflate(LayoutRes.messageRow,
                        parent, false);

        return new MessageViewHolder(v);
    }



    /**
     * Stores the list by reference and refreshes every row.
     */
    public void setList (CopyOnWriteArrayList<Message> mList)
    {
        this.mList = mList;
        notifyDataSetChanged();
    }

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

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleText,timeText;
        LinearLayout attachmentsLayout,bubble;
        RelativeLayout container;

        /**
         * Each view is looked up once by id, including the bubble whose gravity is set per
         * message.
         */
        public MessageViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(IdRes.messageContent);
            timeText = (TextView) v.findViewById(IdRes.messageTime);
            attachmentsLayout = (LinearLayout) v.findViewById(IdRes.messageAttachments);
            container = (RelativeLayout) v.findViewById(IdRes.messageBubbleContainer);
            bubble = (LinearLayout) v.findViewById(IdRes.messageBubble);

        }
    }
}
