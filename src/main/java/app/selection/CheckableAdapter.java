package app.selection;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.Chapter;

/**
 * Chapters as check boxes. selectedItems holds the checked chapters in the order they were
 * checked; a locked chapter is shown disabled and never selected.
 */
public class CheckableAdapter extends RecyclerView.Adapter<CheckableAdapter.Holder> {

    public ArrayList<Chapter> selectedItems = new ArrayList<>();
    private ArrayList<Chapter> mItems = new ArrayList<>();
    private final Context mContext;
    private final ItemClickListener mListener;

    public CheckableAdapter(Context context, ItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setItems(ArrayList<Chapter> items) {
        mItems = items == null ? new ArrayList<>() : items;
        selectedItems.retainAll(mItems);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        Chapter chapter = mItems.get(position);
        if (!selectedItems.remove(chapter) && !chapter.isLock()) {
            selectedItems.add(chapter);
        }
        notifyItemChanged(position);
    }

    public void resetSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox box = new CheckBox(mContext);
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Holder holder = new Holder(box);
        // The listener decides what a tap does; the box only shows the selection.
        box.setOnClickListener(v -> mListener.onItemClick(holder.getAdapterPosition()));
        box.setOnLongClickListener(v -> mListener.onItemLongClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Chapter chapter = mItems.get(position);
        holder.box.setText(chapter.getChapterDisplayName());
        holder.box.setChecked(selectedItems.contains(chapter));
        holder.box.setEnabled(!chapter.isLock());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox box;

        Holder(CheckBox box) {
            super(box);
            this.box = box;
        }
    }
}
