/*
 * Draws one cell per question from the shared ExamSession question list, either as a numbered tile
 * with a tinted icon or as a circle badge, depending on the numbered flag given at construction.
 * Each bind reads the question's review, skip, submit and selected-option state to choose the icon
 * or background and the text color. A tap on a cell, when clickable, moves selectedPosition,
 * rebinds every cell and then reports the new and previous positions to the listener. The adapter
 * holds no list of its own, so callers must call refresh after the session's questions change.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listener.QuestionClickListener;

import app.model.QuestionDetail;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.AppDrawables;

import session.ExamSession;

import app.ui.AppUtils;

/**
 * This class is responsible for filling grid data
 */
public class QuestionGridAdapter extends RecyclerView.Adapter<QuestionGridAdapter.QuestionViewHolder> {
    /**
     * Used for resource lookups and as the context passed to AppUtils.setupTextView.
     */
    Context context;
    QuestionClickListener listener;
    /**
     * Index of the highlighted cell; it starts at 0, so the first question is highlighted before
     * any tap. Taps update it in both layouts, but only the circle layout draws it.
     */
    int selectedPosition = 0;
    /**
     * Fixed for the adapter's lifetime; it picks both the inflated layout and the bind branch, so
     * viewType is never consulted.
     */
    boolean numbered;
    boolean clickable;
    public QuestionGridAdapter(Context context,
                               QuestionClickListener listener,
                               boolean numbered, boolean isCliclable) {
        this.context = context;
        this.numbered = numbered;
        this.listener= listener;
        this.clickable = isCliclable;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder looks up all three view ids whichever layout is inflated; the numbered branch
        // only uses the icon and text views, and the circle branch only uses the number view.
        View view;
        if (numbered)
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.q_grid_item, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_circle, parent, false);

        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, final int position) {
        // position indexes the session list directly, the same list getItemCount measured, so that
        // list must not change between a count and a bind without a notify.
        QuestionDetail question = ExamSession.getInstance().getQuestions().get(position);
        if (numbered){
            // Numbers are shown 1-based: position 2 displays "3".
            holder.mTvQuestionText.setText(String.valueOf(position + 1));
            // Resets to the default icon and black text first, because a recycled holder still
            // shows the previous question's state; the branches below override it.
            AppUtils.setupTextView(context, holder.mTvQuestionIcon,
                    "\u010e", Color.parseColor("#C1C1C1"), 0, -1);
            holder.mTvQuestionText.setTextColor(Color.BLACK);
            // The order of checks sets precedence: marked for review beats skipped, which beats
            // submitted, so a question that is both skipped and marked shows the review icon.
            if (question.isMarkForReview()) {
                AppUtils.setupTextView(context, holder.mTvQuestionIcon,
                        "\u00c3", Color.parseColor("#FF8F00"), 0, -1);
                holder.mTvQuestionText.setTextColor(Color.WHITE);
            } else if (question.isSkip()) {
                AppUtils.setupTextView(context, holder.mTvQuestionIcon,
                        "\u0100", Color.parseColor("#C42B27"), 0, -1);
                holder.mTvQuestionText.setTextColor(Color.WHITE);
            } else if (question.isSubmit()) {
                AppUtils.setupTextView(context, holder.mTvQuestionIcon,
                        "\u00f6", Color.parseColor("#63B246"), 0, -1);
                holder.mTvQuestionText.setTextColor(Color.WHITE);
            } else if (!question.isSkip() && !question.isSubmit() && TextUtils.isEmpty(question.getUserSelectedOption())) {
                AppUtils.setupTextView(context, holder.mTvQuestionIcon,
                        "\u010e", Color.parseColor("#C1C1C1"), 0, -1);
                holder.mTvQuestionText.setTextColor(Color.BLACK);
            } else if (!TextUtils.isEmpty(question.getUserSelectedOption()) && question.isMarkForReview()){
                AppUtils.setupTextView(context, holder.mTvQuestionIcon,
                        "\u00c3", Color.parseColor("#63B246"), 0, -1);
                holder.mTvQuestionText.setTextColor(Color.WHITE);
            }
            // position is captured at bind time; the root view gets the same handler below, so
            // either view can trigger the selection.
            holder.mTvQuestionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickable){
                        // The old index is saved before it is overwritten so the listener gets
                        // both; notifyDataSetChanged rebinds all cells so the old highlight clears
                        // and the new one is drawn.
                        int previous = selectedPosition;
                        selectedPosition = position;
                        notifyDataSetChanged();
                        listener.onQuestionClick(position, previous);
                    }else{
                        Log.d("ROBO_LOG","mTvQuestionText setOnClickListener Not Clicable");
                    }
                }
            });
        }else{
            // The default color is set first because recycled views keep the last state's color.
            holder.getNumberView().setTextColor(context.getResources().getColor(ColorRes.grid_number_text));
            holder.getNumberView().setText(String.valueOf(position + 1));

            // Each state sets its base circle, then swaps in the selected variant when this cell
            // is selectedPosition.
            if (question.isMarkForReview()) {
                holder.getNumberView().setBackground(context.getResources().getDrawable(AppDrawables.bg_circle_review));
                if(selectedPosition == position)
                    holder.getNumberView().setBackground(context.getResources().getDrawable(AppDrawables.bg_circle_review_selected));
                holder.getNumberView().setTextColor(context.getResources().getColor(ColorRes.text_on_badge));
            } else if (question.isSkip()) {
                holder.getNumberView().setBackground(context.getResources().getDrawable(AppDrawables.bg_circle_skipped));
                if(selectedPosition == position)
                    holder.getNumberView().setBackground(context.getResources().getDrawable(AppDrawables.bg_circle_skipped_selected));

                holder.getNumberView().setTextColor(context.getResources().getColor(ColorRes.text_on_badge));
            } else if (question.isSubmit() || !TextUtils.isEmpty(question.getUserSelectedOption())) {
                holder.getNumberView().setBackground(context.getResources().getDrawable(AppDrawables.bg_circle_answered));
                if(selectedPosition == position)
                    holder.getNumberView().setBackground(context.getResources().getDrawable(AppDrawables.bg_circle_answered_selected));

                holder.getNumberView().setTextColor(context.getResources().getColor(ColorRes.grid_number_answered));
            } else if (!question.isSkip() && !question.isSubmit() && TextUtils.isEmpty(question.getUserSelectedOption())) {
                holder.getNumberView().setTextColor(context.getResources().getColor(ColorRes.grid_number_unanswered));
                // Clearing the background stops a recycled view from keeping another state's
                // circle.
                holder.getNumberView().setBackground(null);
                if(selectedPosition == position)
                    holder.getNumberView().setBackground(context.getResources().getDrawable(AppDrawables.bg_circle_selected));
            } else {
                if(selectedPosition == position) {
                    holder.getNumberView().setBackground(context.getResources().getDrawable(AppDrawables.bg_circle_selected));
                    holder.getNumberView().setTextColor(context.getResources().getColor(ColorRes.grid_number_unanswered));
                }
            }

        }

        // Applies in both layouts with the same selection logic as above, but does nothing
        // silently when not clickable.
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable){
                    int previous = selectedPosition;
                    selectedPosition = position;
                    notifyDataSetChanged();
                    listener.onQuestionClick(position, previous);
                }
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * No notify happens here; call refresh afterwards to redraw the highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /** Rebinds every badge after answers or the filter changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so onBindViewHolder is never reached.
        if (ExamSession.getInstance().getQuestions() != null)
            return ExamSession.getInstance().getQuestions().size();
        else
            return 0;
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvQuestionIcon;
        private final TextView mTvQuestionText;
        private final TextView tvQuestionNo;
        View rootView;

        // create constructor to get widget reference
        public QuestionViewHolder(View itemView) {
            super(itemView);
            tvQuestionNo = itemView.findViewById(IdRes.tv_question_no);
            mTvQuestionIcon = itemView.findViewById(IdRes.icon_txt_q_grid_item);
            mTvQuestionText = itemView.findViewById(IdRes.tv_q_grid_item);
            rootView = itemView;
        }

        private View getRootView(){
            return rootView;
        }
        private TextView getNumberView(){
            return tvQuestionNo;
        }
    }
}
