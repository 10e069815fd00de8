/*
 * Backs a RecyclerView of attachment rows, one per Attachment in the list given to setList. Each
 * bind picks a path: the local path when it is non-empty, otherwise the server URL. It shows the
 * text after the last "/" as the name, picks an icon glyph from the extension, and checks whether
 * a file exists at that path. If it exists, the attachment is marked downloaded and a tap on the
 * row reports position and attachment to the RowBinder. The action button reports the same on
 * every bind.
 */
package app.adapters;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

import java.io.File;
import java.util.ArrayList;

import app.api.RowBinder;
import app.model.Attachment;
import app.ui.AppUtils;

import app.io.FileUtils;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.TWUserViewHolder> {

    /**
     * Held by reference. setList replaces it and refreshes all rows.
     */
    private ArrayList<Attachment> mList;
    Context context;
    int selectedPosition = -1;
    RowBinder listener;
    String folder;

    public FileListAdapter(Context context, RowBinder listener, String folder) {
        this.context = context;
        this.listener = listener;
        this.folder = folder;
    }


    @Override
    public void onBindViewHolder(final TWUserViewHolder holder, final int position) {
        // Mobile agents get a fixed 12sp for both name and size. Other agents get the platform
        // Medium appearance for the name only.
        if (AppUtils.isMobileUserAgent(context))
        {
            holder.nameText.setTextSize(COMPLEX_UNIT_SP,12);
            holder.sizeText.setTextSize(COMPLEX_UNIT_SP,12);
        }
        else
        {
            holder.nameText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        }

        String path;

        // Example: an empty local path and a server URL of "files/report.pdf" make path
        // "files/report.pdf".
        if (!TextUtils.isEmpty(mList.get(position).getLocalPath()))
            path = mList.get(position).getLocalPath();
        else
            path = mList.get(position).getServerUrl();
        String fileName;
        // Icon-font glyph chosen by file extension
        String icon = "ź";
        // Cleared first because holders are recycled. A null, empty or slash-free path would
        // otherwise leave the previous row's name showing.
        holder.nameText.setText("");
        if (path!=null && path.length()>0)
        {
            // Example: "docs/report.pdf" gives idx 4 and fileName "report.pdf", which selects the
            // pdf glyph. A path with no "/" keeps the empty name and the default glyph.
            int idx = path.lastIndexOf("/");
            if (idx!=-1)
            {
                fileName = path.substring(idx+1, path.length());
                holder.nameText.setText(fileName);
                if (FileUtils.hasExtension(fileName,".pdf"))
                    icon = "þ";
                else if (FileUtils.hasExtension(fileName,".jpg")||FileUtils.hasExtension(fileName,".jpeg")||FileUtils.hasExtension(fileName,".png")||FileUtils.hasExtension(fileName,".bmp"))
                    icon = "ơ";
                else if (FileUtils.hasExtension(fileName,".doc")||FileUtils.hasExtension(fileName,".docx"))
                    icon = "ƺ";
                else if (FileUtils.hasExtension(fileName,".mp4")||FileUtils.hasExtension(fileName,".mov"))
                    icon = "j";
                else
                    icon = "ź";
            }
        }


        holder.sizeText.setText(mList.get(position).getSize());
        float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};
        holder.itemView.setBackground(AppUtils.createRoundedDrawable(Color.TRANSPARENT, radii, 1, context.getResources().getColor(ColorRes.attachmentAccent)));

        // A null path is replaced by an empty one, because the File constructor throws
        // NullPointerException on null.
        File file = new File(path == null ? "" : path);
        if(file.exists())
        {
            // Binding itself updates the attachment in the list, so the downloaded flag follows
            // whatever the disk check finds.
            mList.get(position).setDownloaded(true);
            AppUtils.setupTextView(context, holder.actionButton, "8", context.getResources().getColor(ColorRes.attachmentAccent), 0, -1f);
            holder.actionButton.setClickable(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.bindRow(position,mList.get(position));

                }
            });

        }
        else {
            // Clearing the row listener matters for recycled holders. Without it, a row whose file
            // is missing would keep the tap handler of an earlier row whose file existed.
            holder.itemView.setOnClickListener(null);
            holder.actionButton.setClickable(true);
            AppUtils.setupTextView(context, holder.actionButton, "D", context.getResources().getColor(ColorRes.attachmentAccent), 0, -1f);
        }
        holder.actionButton.setBackground(AppUtils.createOvalDrawable(Color.TRANSPARENT, context.getResources().getColor(ColorRes.attachmentAccent), 1));
        AppUtils.setupTextView(context,holder.icon,icon,-1,0,-1f);

        // Set on every bind, in both branches, and reports the same position and attachment as the
        // row tap.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.bindRow(position,mList.get(position));
            }
        });
    }

    @Override
    public TWUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(
                parent.getContext()).
                inflate(LayoutRes.attachmentRow,
                        parent, false);

        return new TWUserViewHolder(v);
    }



    /**
     * Stores the list by reference, with no snapshot, and refreshes every row.
     */
    public void setList (ArrayList<Attachment> mList)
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

    public static class TWUserViewHolder extends RecyclerView.ViewHolder {


        TextView nameText,sizeText,actionButton,icon;
        View itemView;

        /**
         * Each row view is looked up once by id here, so binds don't repeat findViewById.
         */
        public TWUserViewHolder(View v) {
            super(v);
            icon = (TextView) v.findViewById(IdRes.attachmentIcon);
            nameText = (TextView) v.findViewById(IdRes.attachmentName);
            sizeText = (TextView) v.findViewById(IdRes.attachmentSize);
            actionButton = (TextView) v.findViewById(IdRes.attachmentAction);
            itemView = v;

        }
    }
}
