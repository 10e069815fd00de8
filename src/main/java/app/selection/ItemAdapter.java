package app.selection;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.Chapter;

/**
 * Chapters as a plain list of their display names (the chapters a test was made of).
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

    private ArrayList<Chapter> mItems = new ArrayList<>();
    private final Context mContext;

    public ItemAdapter(Context context) {
        mContext = context;
    }

    public void setItems(ArrayList<Chapter> items) {
        mItems = items == null ? new ArrayList<>() : items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(mContext);
        int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(mItems.get(position).getChapterDisplayName());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
