/*
 * Binds each question in the ExamSession singleton's list to one recycled row whose holder
 * contains the widgets for every answer layout: a radio group for single and boolean choice, six
 * check boxes for multiple choice, six radio groups for fill-in-blank, and a six-by-six check box
 * grid for match-column. Each bind shows only the container for the question's type, attaches
 * fresh listeners, resets the widgets and then restores them from the stored answer. Listeners
 * write only when the widget is pressed, so the programmatic reset and restore never change the
 * session. Each change is written straight into the QuestionDetail at that position and reported
 * through AnswerListener.onAnswerChanged. A clear link per row wipes both the widgets and the
 * stored answer, and the adapter also serves the materialscrollbar interfaces through a lazily
 * created scrollSection.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.model.QuestionDetail;

import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.QuestionType;
import app.ui.AppUtils;

import session.ExamSession;
import app.listener.AnswerListener;

/**
 * Implements three interfaces from the materialscrollbar library alongside the RecyclerView
 * adapter contract; the short-named overrides near the end of the class (e, a, f, g, b, c, i, h)
 * satisfy them. Of those, f, c and h forward to scrollSection, so i must run before any of them or
 * they dereference a null field. Answer state lives in the ExamSession singleton rather than in
 * the adapter, so the adapter keeps no per-row data of its own.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> implements com.turingtechnologies.materialscrollbar.b_2.d_2, com.turingtechnologies.materialscrollbar.e_2, com.turingtechnologies.materialscrollbar.d_2 {

    /**
     * Used for every resource lookup during binding: the font name string, the colors for the
     * clear link and the divider, and the top padding dimension of the clear container in the
     * fill-in-blank and match-column layouts.
     */
    private Context mContext;
    /**
     * Receives the adapter position after a stored answer changes, whether through a tap on an
     * option or through the clear link; only taps that pass the isPressed guards reach it, so
     * restoring widgets during a bind never notifies it.
     */
    private AnswerListener mListner;
    /**
     * Assigned only in i(position) and null until then. f, c and h return its d, b and c results
     * unchanged, and i registers the adapter on it through a(this) right after creating it.
     */
    com.turingtechnologies.materialscrollbar.b_2.c_2 scrollSection;

    /**
     * Stores both references without null checks; a null context fails on the first bind, and a
     * null listener fails on the first tap that changes an answer.
     */
    public QuestionAdapter(Context mContext, AnswerListener mAnswerInstance) {
        this.mContext = mContext;
        mListner = mAnswerInstance;
    }

    /**
     * Holds the widgets for all four answer layouts at once, because onCreateViewHolder inflates
     * the same layout for every row whatever the view type. The lookups run once per inflated row;
     * onBindViewHolder then toggles which containers are visible and rewires the listeners each
     * time the holder is reused for another question.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvQuestionText;
        View singleChoiceContainer, multiChoiceContainer, matrixContainer;
        private TextView mTvClearText;
        private LinearLayout mClearContainer;
        View rootView, fibContainer;
        private LinearLayout mRowDivider;

        /*Single choice*/
        public RadioGroup singleChoiceGroup;
        private RadioButton radioButtonA, radioButtonB, radioButtonC, radioButtonD,
                radioButtonE, radioButtonF;

        /*Multi choice*/
        private CheckBox checkBoxA, checkBoxB, checkBoxC, checkBoxD, checkBoxE, checkBoxF;

        /*Fill in blanks*/
        private LinearLayout fib1, fib2, fib3, fib4, fib5, fib6;

        private RadioGroup fibRadioGroup1, fibRadioGroup2, fibRadioGroup3, fibRadioGroup4, fibRadioGroup5, fibRadioGroup6;
        private TextView tvFIBoption1, tvFIBoption2, tvFIBoption3, tvFIBoption4, tvFIBoption5, tvFIBoption6;

        /*MatrixMatch*/
        private CheckBox checkBoxMatrixA_p, checkBoxMatrixA_q, checkBoxMatrixA_r, checkBoxMatrixA_s, checkBoxMatrixA_t, checkBoxMatrixA_u,
                checkBoxMatrixB_p, checkBoxMatrixB_q, checkBoxMatrixB_r, checkBoxMatrixB_s, checkBoxMatrixB_t, checkBoxMatrixB_u,
                checkBoxMatrixC_p, checkBoxMatrixC_q, checkBoxMatrixC_r, checkBoxMatrixC_s, checkBoxMatrixC_t, checkBoxMatrixC_u,
                checkBoxMatrixD_p, checkBoxMatrixD_q, checkBoxMatrixD_r, checkBoxMatrixD_s, checkBoxMatrixD_t, checkBoxMatrixD_u,
                checkBoxMatrixE_p, checkBoxMatrixE_q, checkBoxMatrixE_r, checkBoxMatrixE_s, checkBoxMatrixE_t, checkBoxMatrixE_u,
                checkBoxMatrixF_p, checkBoxMatrixF_q, checkBoxMatrixF_r, checkBoxMatrixF_s, checkBoxMatrixF_t, checkBoxMatrixF_u;

        LinearLayout optionRow1, optionRow2, optionRow3, optionRow4, optionRow5, optionRow6;

        /**
         * @param itemView The {@link View} being hosted in this ViewHolder
         */
        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            // Number label of the row; each bind sets its text, color and visibility.
            mTvQuestionText = itemView.findViewById(IdRes.tv_questionNo_1);

            // For each type, one of these three containers or fibContainer is made visible and the
            // others are set GONE, so widgets left from a recycled row do not show.
            singleChoiceContainer = itemView.findViewById(IdRes.singleChoiceContainer);
            multiChoiceContainer = itemView.findViewById(IdRes.multiChoiceContainer);
            matrixContainer = itemView.findViewById(IdRes.matrixContainer);
            // The container receives the clear clicks, while the text view's enabled flag and its
            // color mark whether there is anything to clear.
            mTvClearText = itemView.findViewById(IdRes.tvClear);
            mClearContainer = itemView.findViewById(IdRes.clearContainer);
            rootView = itemView;

            /*FIB*/
            fibContainer = itemView.findViewById(IdRes.fibContainer);
            // Its background alternates between white and the c_f5f5f5 color on single and
            // multiple choice rows; the other types set it white.
            mRowDivider = itemView.findViewById(IdRes.row_divider);

            // Its child order defines the stored answer: the child at index n is saved as option n
            // + 1, and a saved option k is restored by checking child k - 1.
            singleChoiceGroup = this.itemView.findViewById(IdRes.optionRadioGroup);
            // Each button's tag must hold an integer string, since binding parses it and compares
            // it with the question's option count to decide whether the button shows; a missing
            // tag throws a NullPointerException and a non-numeric one a NumberFormatException.
            radioButtonA = this.itemView.findViewById(IdRes.radioButtonA);
            radioButtonB = this.itemView.findViewById(IdRes.radioButtonB);
            radioButtonC = this.itemView.findViewById(IdRes.radioButtonC);
            radioButtonD = this.itemView.findViewById(IdRes.radioButtonD);
            radioButtonE = this.itemView.findViewById(IdRes.radioButtonE);
            radioButtonF = this.itemView.findViewById(IdRes.radioButtonF);

            // Check boxes A to F are wired to option labels "1" to "6" in that order; like the
            // radio buttons, their tags are parsed as integers and compared with the option count
            // to set their visibility.
            checkBoxA = this.itemView.findViewById(IdRes.checkBoxA);
            checkBoxB = this.itemView.findViewById(IdRes.checkBoxB);
            checkBoxC = this.itemView.findViewById(IdRes.checkBoxC);
            checkBoxD = this.itemView.findViewById(IdRes.checkBoxD);
            checkBoxE = this.itemView.findViewById(IdRes.checkBoxE);
            checkBoxF = this.itemView.findViewById(IdRes.checkBoxF);

            // One row per blank; each row's tag is compared with the option count, so for this
            // type the count decides how many blanks are shown.
            fib1 = this.itemView.findViewById(IdRes.fib1);
            fib2 = this.itemView.findViewById(IdRes.fib2);
            fib3 = this.itemView.findViewById(IdRes.fib3);
            fib4 = this.itemView.findViewById(IdRes.fib4);
            fib5 = this.itemView.findViewById(IdRes.fib5);
            fib6 = this.itemView.findViewById(IdRes.fib6);

            // One radio group per blank, keyed 0 to 5 in the stored map; the index of the checked
            // child within its group is the value saved for that blank.
            fibRadioGroup1 = this.itemView.findViewById(IdRes.fibOptionRadioGroup1);
            fibRadioGroup2 = this.itemView.findViewById(IdRes.fibOptionRadioGroup2);
            fibRadioGroup3 = this.itemView.findViewById(IdRes.fibOptionRadioGroup3);
            fibRadioGroup4 = this.itemView.findViewById(IdRes.fibOptionRadioGroup4);
            fibRadioGroup5 = this.itemView.findViewById(IdRes.fibOptionRadioGroup5);
            fibRadioGroup6 = this.itemView.findViewById(IdRes.fibOptionRadioGroup6);

            // Each echoes the saved child index for its blank as plain text, and is empty when the
            // blank has no answer.
            tvFIBoption1 = this.itemView.findViewById(IdRes.tvFIBoption1);
            tvFIBoption2 = this.itemView.findViewById(IdRes.tvFIBoption2);
            tvFIBoption3 = this.itemView.findViewById(IdRes.tvFIBoption3);
            tvFIBoption4 = this.itemView.findViewById(IdRes.tvFIBoption4);
            tvFIBoption5 = this.itemView.findViewById(IdRes.tvFIBoption5);
            tvFIBoption6 = this.itemView.findViewById(IdRes.tvFIBoption6);

            // Grid cells for the match-column layout. The letter A to F picks the row, passed to
            // updateMatrixAnswer as the integer 1 to 6, and the suffix p to u picks the column,
            // passed as the option string "1" to "6"; each cell's tag is compared with the matrix
            // column count.
            checkBoxMatrixA_p = this.itemView.findViewById(IdRes.checkBoxA_p);
            checkBoxMatrixA_q = this.itemView.findViewById(IdRes.checkBoxA_q);
            checkBoxMatrixA_r = this.itemView.findViewById(IdRes.checkBoxA_r);
            checkBoxMatrixA_s = this.itemView.findViewById(IdRes.checkBoxA_s);
            checkBoxMatrixA_t = this.itemView.findViewById(IdRes.checkBoxA_t);
            checkBoxMatrixA_u = this.itemView.findViewById(IdRes.checkBoxA_u);

            checkBoxMatrixB_p = this.itemView.findViewById(IdRes.checkBoxB_p);
            checkBoxMatrixB_q = this.itemView.findViewById(IdRes.checkBoxB_q);
            checkBoxMatrixB_r = this.itemView.findViewById(IdRes.checkBoxB_r);
            checkBoxMatrixB_s = this.itemView.findViewById(IdRes.checkBoxB_s);
            checkBoxMatrixB_t = this.itemView.findViewById(IdRes.checkBoxB_t);
            checkBoxMatrixB_u = this.itemView.findViewById(IdRes.checkBoxB_u);

            checkBoxMatrixC_p = this.itemView.findViewById(IdRes.checkBoxC_p);
            checkBoxMatrixC_q = this.itemView.findViewById(IdRes.checkBoxC_q);
            checkBoxMatrixC_r = this.itemView.findViewById(IdRes.checkBoxC_r);
            checkBoxMatrixC_s = this.itemView.findViewById(IdRes.checkBoxC_s);
            checkBoxMatrixC_t = this.itemView.findViewById(IdRes.checkBoxC_t);
            checkBoxMatrixC_u = this.itemView.findViewById(IdRes.checkBoxC_u);

            checkBoxMatrixD_p = this.itemView.findViewById(IdRes.checkBoxD_p);
            checkBoxMatrixD_q = this.itemView.findViewById(IdRes.checkBoxD_q);
            checkBoxMatrixD_r = this.itemView.findViewById(IdRes.checkBoxD_r);
            checkBoxMatrixD_s = this.itemView.findViewById(IdRes.checkBoxD_s);
            checkBoxMatrixD_t = this.itemView.findViewById(IdRes.checkBoxD_t);
            checkBoxMatrixD_u = this.itemView.findViewById(IdRes.checkBoxD_u);

            checkBoxMatrixE_p = this.itemView.findViewById(IdRes.checkBoxE_p);
            checkBoxMatrixE_q = this.itemView.findViewById(IdRes.checkBoxE_q);
            checkBoxMatrixE_r = this.itemView.findViewById(IdRes.checkBoxE_r);
            checkBoxMatrixE_s = this.itemView.findViewById(IdRes.checkBoxE_s);
            checkBoxMatrixE_t = this.itemView.findViewById(IdRes.checkBoxE_t);
            checkBoxMatrixE_u = this.itemView.findViewById(IdRes.checkBoxE_u);

            checkBoxMatrixF_p = this.itemView.findViewById(IdRes.checkBoxF_p);
            checkBoxMatrixF_q = this.itemView.findViewById(IdRes.checkBoxF_q);
            checkBoxMatrixF_r = this.itemView.findViewById(IdRes.checkBoxF_r);
            checkBoxMatrixF_s = this.itemView.findViewById(IdRes.checkBoxF_s);
            checkBoxMatrixF_t = this.itemView.findViewById(IdRes.checkBoxF_t);
            checkBoxMatrixF_u = this.itemView.findViewById(IdRes.checkBoxF_u);

            // Whole rows of the match-column grid; updateMatrixRowVisibility shows the first n of
            // them, where n is the question's column A count.
            optionRow1 = this.itemView.findViewById(IdRes.optionRow1);
            optionRow2 = this.itemView.findViewById(IdRes.optionRow2);
            optionRow3 = this.itemView.findViewById(IdRes.optionRow3);
            optionRow4 = this.itemView.findViewById(IdRes.optionRow4);
            optionRow5 = this.itemView.findViewById(IdRes.optionRow5);
            optionRow6 = this.itemView.findViewById(IdRes.optionRow6);
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // attachToRoot is false because RecyclerView adds the item view itself, while passing
        // parent still lets the layout params from the XML apply. The viewtype argument is
        // ignored, so every row gets the same layout.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.question_list_item, parent, false);
        return new QuestionViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, int position) {
        // These steps run for every question type before the type branches. The label is reset
        // because the holder may have shown another question before this one.
        AppUtils.applyTypeface(mContext, holder.mTvQuestionText, mContext.getString(StringRes.opensans_regular_1));
        // position is 0-based, so position 0 is labelled from 1 and position 9 from 10;
        // AppUtils.formatNumber formats the number before the dot is appended.
        holder.mTvQuestionText.setText(AppUtils.formatNumber(position + 1) + ".");
        holder.mTvQuestionText.setTextColor(Color.BLACK);
        // Must be reset here because the ORDER branch sets the label GONE, and a holder last used
        // for an ORDER row would otherwise show no number.
        holder.mTvQuestionText.setVisibility(View.VISIBLE);
        // The row reads its question from the session list on each bind; the listeners created
        // below capture this position and look the question up again when tapped, so their writes
        // go to whatever question is at that index at that moment.
        final QuestionDetail questionDetail = ExamSession.getInstance().getQuestions().get(position);
        // Type strings are compared with the QuestionType names without regard to case;
        // SINGLECHOICE and BOOLEANCHOICE share the single radio group and differ only in how a
        // stored answer is mapped back to a child index.
        if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.SINGLECHOICE.toString())
                || questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.BOOLEANCHOICE.toString())) {
            holder.singleChoiceContainer.setVisibility(View.VISIBLE);
            holder.multiChoiceContainer.setVisibility(View.GONE);
            holder.fibContainer.setVisibility(View.GONE);
            holder.matrixContainer.setVisibility(View.GONE);
            // The clear link starts disabled and grey; it is enabled again below only if a stored
            // answer is restored into a button.
            holder.mTvClearText.setVisibility(View.VISIBLE);
            holder.mTvClearText.setEnabled(false);
            // Layout params and padding are rebuilt on every bind because the fill-in-blank and
            // match-column branches give the same container wrap-content height, horizontal
            // centering and a top padding; without this reset a recycled holder would keep that
            // shape.
            LinearLayout.LayoutParams mClearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mClearParams.gravity = Gravity.CENTER;
            holder.mClearContainer.setLayoutParams(mClearParams);
            holder.mClearContainer.setPadding(0, 0, 0, 0);
            holder.mClearContainer.setGravity(Gravity.CENTER);
            holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_bfbfbf));
            // Alternates the divider by position: even rows are white and odd rows get c_f5f5f5,
            // so position 3 gets c_f5f5f5 and position 4 gets white.
            if (position % 2 == 0) {
                holder.mRowDivider.setBackgroundColor(Color.WHITE);
            } else {
                holder.mRowDivider.setBackgroundColor(mContext.getResources().getColor(ColorRes.c_f5f5f5));
            }

            // Shows a button only while its parsed tag is within the option count; with
            // getOptionCount() of 4, a button tagged "4" is shown and one tagged "5" is hidden.
            // The same test runs for each of the six buttons, so each one is set explicitly and
            // none keeps a visibility from a recycled row.
            if (Integer.parseInt(holder.radioButtonA.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.radioButtonA.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonA.setVisibility(View.GONE);
            }

            if (Integer.parseInt(holder.radioButtonB.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.radioButtonB.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonB.setVisibility(View.GONE);
            }

            if (Integer.parseInt(holder.radioButtonC.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.radioButtonC.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonC.setVisibility(View.GONE);
            }

            if (Integer.parseInt(holder.radioButtonD.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.radioButtonD.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonD.setVisibility(View.GONE);
            }

            if (Integer.parseInt(holder.radioButtonE.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.radioButtonE.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonE.setVisibility(View.GONE);
            }

            if (Integer.parseInt(holder.radioButtonF.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.radioButtonF.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonF.setVisibility(View.GONE);
            }

            // Replaces any listener left by an earlier bind of this holder, so taps write to the
            // question at the current position. It is attached before the clearCheck and
            // setChecked calls below, so those programmatic changes do invoke it.
            holder.singleChoiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = group.findViewById(checkedId);
                    if (radioButton != null) {
                        // Only a touch leaves the button pressed, so this check filters out the
                        // setChecked call during binding. clearCheck reports checkedId -1, for
                        // which findViewById returns null, so the outer check stops those calls
                        // first.
                        if (radioButton.isPressed()) {
                            // The index counts every child of the group, visible or not, so it
                            // follows the layout order rather than the number of buttons shown;
                            // tapping the third child gives idx 2 and stores "3".
                            int idx = group.indexOfChild(radioButton);
                            if (idx != -1) {
                                ExamSession.getInstance().getQuestions().get(position).setUserSelectedOption((idx + 1) + "");
                                // The first pick starts the history string and later picks are
                                // appended after a comma, so choosing option 2 and then option 4
                                // leaves "2,4". The history keeps every change, while the selected
                                // option holds only the latest one.
                                if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(position).getUserAnswerOptionOrder())) {
                                    ExamSession.getInstance().getQuestions().get(position).setUserAnswerOptionOrder((idx + 1) + "");

                                } else {
                                    ExamSession.getInstance().getQuestions().get(position).setUserAnswerOptionOrder(ExamSession.getInstance().getQuestions().get(position).getUserAnswerOptionOrder() + "," + (idx + 1));
                                }
                                // Notifies the listener after both fields are written, then
                                // enables the clear link in the c_337AB7 color because there is
                                // now an answer to clear.
                                mListner.onAnswerChanged(position);
                                holder.mTvClearText.setEnabled(true);
                                holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                            }
                        }
                    }
                }
            });

            // An empty string and "-1" both mean no answer: the group is cleared, which also
            // removes any check left from a recycled row, and the link is disabled.
            if (TextUtils.isEmpty(questionDetail.getUserSelectedOption()) || questionDetail.getUserSelectedOption().equalsIgnoreCase("-1")) {
                holder.singleChoiceGroup.clearCheck();
                holder.mTvClearText.setEnabled(false);
                holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_bfbfbf));
            } else {
                int selectedIdx;
                // For BOOLEANCHOICE a stored "1" maps to child 0 and any other value maps to child
                // 1; for SINGLECHOICE the stored 1-based number is shifted to a 0-based index, so
                // "3" becomes child 2.
                if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.BOOLEANCHOICE.toString())) {
                    if (AppUtils.parseIntSafe(questionDetail.getUserSelectedOption()) == 1) {
                        selectedIdx = 0;
                    } else {
                        selectedIdx = 1;
                    }
                } else {
                    selectedIdx = AppUtils.parseIntSafe(questionDetail.getUserSelectedOption()) - 1;
                }
                // getChildAt returns null for an index outside the group's children, so a stored
                // value such as "9" in a six-button group checks nothing and the clear link stays
                // disabled. The setChecked call is not a press, so the group listener stores
                // nothing.
                if ((RadioButton) holder.singleChoiceGroup.getChildAt(selectedIdx) != null) {
                    ((RadioButton) holder.singleChoiceGroup.getChildAt(selectedIdx)).setChecked(true);
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                }
            }
        } else if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MULTICHOICE.toString())) {
            // Multiple choice shows only the check box container; unlike the single-choice branch,
            // the clear link's enabled state is set further down, after the boxes are reset.
            holder.singleChoiceContainer.setVisibility(View.GONE);
            holder.multiChoiceContainer.setVisibility(View.VISIBLE);
            holder.fibContainer.setVisibility(View.GONE);
            holder.matrixContainer.setVisibility(View.GONE);
            holder.mTvClearText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams mClearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mClearParams.gravity = Gravity.CENTER;
            holder.mClearContainer.setLayoutParams(mClearParams);
            holder.mClearContainer.setPadding(0, 0, 0, 0);
            holder.mClearContainer.setGravity(Gravity.CENTER);
            if (position % 2 == 0) {
                holder.mRowDivider.setBackgroundColor(Color.WHITE);
            } else {
                holder.mRowDivider.setBackgroundColor(mContext.getResources().getColor(ColorRes.c_f5f5f5));
            }
            // Same tag-versus-count rule as the radio buttons: each box is shown only when its
            // parsed tag does not exceed getOptionCount().
            if (Integer.parseInt(holder.checkBoxA.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.checkBoxA.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxA.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxB.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.checkBoxB.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxB.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxC.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.checkBoxC.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxC.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxD.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.checkBoxD.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxD.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxE.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.checkBoxE.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxE.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxF.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.checkBoxF.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxF.setVisibility(View.GONE);
            }

            holder.checkBoxA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Each box passes a fixed option label, "1" for A through "6" for F, and also the
                // holder's clear text so that updateMultiChoiceAnswer can enable or disable it.
                // Setting new listeners here drops those from any earlier bind.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMultiChoiceAnswer(buttonView, isChecked, position, "1", holder.mTvClearText);

                }
            });

            holder.checkBoxB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMultiChoiceAnswer(buttonView, isChecked, position, "2", holder.mTvClearText);
                }
            });

            holder.checkBoxC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMultiChoiceAnswer(buttonView, isChecked, position, "3", holder.mTvClearText);
                }
            });

            holder.checkBoxD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMultiChoiceAnswer(buttonView, isChecked, position, "4", holder.mTvClearText);
                }
            });

            holder.checkBoxE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMultiChoiceAnswer(buttonView, isChecked, position, "5", holder.mTvClearText);
                }
            });

            holder.checkBoxF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMultiChoiceAnswer(buttonView, isChecked, position, "6", holder.mTvClearText);
                }
            });

            // Every box is unchecked before restoring, so checks from the question this holder
            // showed before do not carry over. The listeners above do fire for these calls, but
            // updateMultiChoiceAnswer ignores them because the boxes are not pressed.
            holder.checkBoxA.setChecked(false);
            holder.checkBoxB.setChecked(false);
            holder.checkBoxC.setChecked(false);
            holder.checkBoxD.setChecked(false);
            holder.checkBoxE.setChecked(false);
            holder.checkBoxF.setChecked(false);
            holder.mTvClearText.setEnabled(false);
            holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_bfbfbf));
            // Restores the stored labels; a null or empty list leaves every box unchecked and the
            // link disabled.
            if (questionDetail.getMultipleSelectedOption() != null && questionDetail.getMultipleSelectedOption().size() > 0) {
                ArrayList<String> selectedAnswers = questionDetail.getMultipleSelectedOption();
                boolean isOptionSelect = false;
                int size = questionDetail.getMultipleSelectedOption().size();
                if (size > 0) {
                    // Loops over the option count and, at step i, looks only for label i + 1. With
                    // an option count of 4 and stored labels ["2", "6"], box B is checked and "6"
                    // is never reached, so only options within the count are restored.
                    for (int i = 0; i < questionDetail.getOptionCount(); i++) {
                        if (i == 0 && selectedAnswers.contains("1")) {
                            holder.checkBoxA.setChecked(true);
                            isOptionSelect = true;
                        } else if (i == 1 && selectedAnswers.contains("2")) {
                            holder.checkBoxB.setChecked(true);
                            isOptionSelect = true;

                        } else if (i == 2 && selectedAnswers.contains("3")) {
                            holder.checkBoxC.setChecked(true);
                            isOptionSelect = true;

                        } else if (i == 3 && selectedAnswers.contains("4")) {
                            holder.checkBoxD.setChecked(true);
                            isOptionSelect = true;

                        } else if (i == 4 && selectedAnswers.contains("5")) {
                            holder.checkBoxE.setChecked(true);
                            isOptionSelect = true;

                        } else if (i == 5 && selectedAnswers.contains("6")) {
                            holder.checkBoxF.setChecked(true);
                            isOptionSelect = true;

                        }
                    }

                    // The clear link is enabled only if at least one box was restored; a list
                    // holding only labels beyond the option count leaves it disabled.
                    if (isOptionSelect) {
                        holder.mTvClearText.setEnabled(true);
                        holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                    }
                }
            }
        } else if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.FIB.toString())) {
            // Fill-in-blank rows get a white divider and a clear container centered below the
            // blanks with a top padding from dimen_7dp, instead of the centered full-height
            // container used by the choice rows.
            holder.fibContainer.setVisibility(View.VISIBLE);
            holder.singleChoiceContainer.setVisibility(View.GONE);
            holder.multiChoiceContainer.setVisibility(View.GONE);
            holder.matrixContainer.setVisibility(View.GONE);
            holder.mTvClearText.setVisibility(View.VISIBLE);
            holder.mTvClearText.setEnabled(false);
            holder.mRowDivider.setBackgroundColor(Color.WHITE);

            LinearLayout.LayoutParams mClearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mClearParams.gravity = Gravity.CENTER_HORIZONTAL;
            holder.mClearContainer.setLayoutParams(mClearParams);
            holder.mClearContainer.setPadding(0, (int) mContext.getResources().getDimension(DimenRes.dimen_7dp), 0, 0);
            holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_bfbfbf));

            // Shows one blank row per counted option by the same parsed-tag test; an option count
            // of 2 leaves visible only the rows whose tags parse to 2 or less.
            if (Integer.parseInt(holder.fib1.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.fib1.setVisibility(View.VISIBLE);
            } else {
                holder.fib1.setVisibility(View.GONE);
            }

            if (Integer.parseInt(holder.fib2.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.fib2.setVisibility(View.VISIBLE);
            } else {
                holder.fib2.setVisibility(View.GONE);
            }

            if (Integer.parseInt(holder.fib3.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.fib3.setVisibility(View.VISIBLE);
            } else {
                holder.fib3.setVisibility(View.GONE);
            }

            if (Integer.parseInt(holder.fib4.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.fib4.setVisibility(View.VISIBLE);
            } else {
                holder.fib4.setVisibility(View.GONE);
            }

            if (Integer.parseInt(holder.fib5.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.fib5.setVisibility(View.VISIBLE);
            } else {
                holder.fib5.setVisibility(View.GONE);
            }

            if (Integer.parseInt(holder.fib6.getTag().toString()) <= questionDetail.getOptionCount()) {
                holder.fib6.setVisibility(View.VISIBLE);
            } else {
                holder.fib6.setVisibility(View.GONE);
            }

            // Each group passes its blank index, 0 for the first group up to 5 for the sixth, plus
            // the text view that echoes the answer; saveFibAnswer uses the index as the map key.
            holder.fibRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    saveFibAnswer(group, checkedId, position, holder.tvFIBoption1, 0, holder.mTvClearText);
                }
            });

            holder.fibRadioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    saveFibAnswer(group, checkedId, position, holder.tvFIBoption2, 1, holder.mTvClearText);
                }
            });

            holder.fibRadioGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    saveFibAnswer(group, checkedId, position, holder.tvFIBoption3, 2, holder.mTvClearText);
                }
            });

            holder.fibRadioGroup4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    saveFibAnswer(group, checkedId, position, holder.tvFIBoption4, 3, holder.mTvClearText);
                }
            });

            holder.fibRadioGroup5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    saveFibAnswer(group, checkedId, position, holder.tvFIBoption5, 4, holder.mTvClearText);
                }
            });

            holder.fibRadioGroup6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    saveFibAnswer(group, checkedId, position, holder.tvFIBoption6, 5, holder.mTvClearText);
                }
            });
            // Clears every group and its echo text before restoring. clearCheck reports checkedId
            // -1, and saveFibAnswer ignores it because no view is found for that id, so the
            // session map is left untouched.
            holder.fibRadioGroup1.clearCheck();
            holder.fibRadioGroup2.clearCheck();
            holder.fibRadioGroup3.clearCheck();
            holder.fibRadioGroup4.clearCheck();
            holder.fibRadioGroup5.clearCheck();
            holder.fibRadioGroup6.clearCheck();

            holder.tvFIBoption1.setText("");
            holder.tvFIBoption2.setText("");
            holder.tvFIBoption3.setText("");
            holder.tvFIBoption4.setText("");
            holder.tvFIBoption5.setText("");
            holder.tvFIBoption6.setText("");
            holder.mTvClearText.setEnabled(false);
            holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_bfbfbf));
            // The map is keyed by blank index, with the checked child index as the value; -1 is
            // treated as no answer. It is read again from the session list at this position.
            HashMap<Integer, Integer> map = ExamSession.getInstance().getQuestions().get(position).getHashMapFibValues();
            // For each blank up to the option count, only the matching if block runs. With map {0:
            // 2, 1: -1} and an option count of 3, the first group checks child 2 and shows "2",
            // the second stays empty because of the -1, and the third stays empty because key 2 is
            // absent. A null map restores nothing.
            for (int i = 0; i < questionDetail.getOptionCount(); i++) {
                if (map != null) {
                    if (i == 0) {
                        if (map.containsKey(0)) {
                            int key1 = map.get(0);
                            // The stored value indexes the group's children directly, so it has to
                            // lie within the group's child count. The setChecked call is not a
                            // press, so it is not written back.
                            if (key1 != -1) {
                                ((RadioButton) holder.fibRadioGroup1.getChildAt(key1)).setChecked(true);
                                // The echo text shows the raw 0-based index, the same value
                                // saveFibAnswer writes on a tap.
                                holder.tvFIBoption1.setText("" + key1);
                                holder.mTvClearText.setEnabled(true);
                                holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                            }
                        }
                    }
                    if (i == 1) {
                        if (map.containsKey(1)) {
                            int key1 = map.get(1);
                            if (key1 != -1) {
                                ((RadioButton) holder.fibRadioGroup2.getChildAt(key1)).setChecked(true);
                                holder.tvFIBoption2.setText("" + key1);
                                holder.mTvClearText.setEnabled(true);
                                holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                            }
                        }
                    }
                    if (i == 2) {
                        if (map.containsKey(2)) {
                            int key1 = map.get(2);
                            if (key1 != -1) {
                                ((RadioButton) holder.fibRadioGroup3.getChildAt(key1)).setChecked(true);
                                holder.tvFIBoption3.setText("" + key1);
                                holder.mTvClearText.setEnabled(true);
                                holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                            }
                        }
                    }
                    if (i == 3) {
                        if (map.containsKey(3)) {
                            int key1 = map.get(3);
                            if (key1 != -1) {
                                ((RadioButton) holder.fibRadioGroup4.getChildAt(key1)).setChecked(true);
                                holder.tvFIBoption4.setText("" + key1);
                                holder.mTvClearText.setEnabled(true);
                                holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                            }
                        }
                    }

                    if (i == 4) {
                        if (map.containsKey(4)) {
                            int key1 = map.get(4);
                            if (key1 != -1) {
                                ((RadioButton) holder.fibRadioGroup5.getChildAt(key1)).setChecked(true);
                                holder.tvFIBoption5.setText("" + key1);
                                holder.mTvClearText.setEnabled(true);
                                holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                            }
                        }
                    }

                    if (i == 5) {
                        if (map.containsKey(5)) {
                            int key1 = map.get(5);
                            if (key1 != -1) {
                                ((RadioButton) holder.fibRadioGroup6.getChildAt(key1)).setChecked(true);
                                holder.tvFIBoption6.setText("" + key1);
                                holder.mTvClearText.setEnabled(true);
                                holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                            }
                        }
                    }
                }
            }
        } else if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MATCHCOLUMN.toString())) {
            // Match-column rows use the same centered-below clear container as fill-in-blank, then
            // size the grid: rows by the column A count and the cells within each row by the
            // matrix column count.
            holder.singleChoiceContainer.setVisibility(View.GONE);
            holder.multiChoiceContainer.setVisibility(View.GONE);
            holder.fibContainer.setVisibility(View.GONE);
            holder.matrixContainer.setVisibility(View.VISIBLE);
            holder.mTvClearText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams mClearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mClearParams.gravity = Gravity.CENTER_HORIZONTAL;
            holder.mClearContainer.setLayoutParams(mClearParams);
            holder.mClearContainer.setPadding(0, (int) mContext.getResources().getDimension(DimenRes.dimen_7dp), 0, 0);
            holder.mRowDivider.setBackgroundColor(Color.WHITE);
            updateMatrixRowVisibility(holder, questionDetail);
            // A cell is shown only when its parsed tag does not exceed getMatrixColumnCount(). The
            // test runs for all 36 cells, so a recycled holder never keeps a cell visible from a
            // wider question.
            if (Integer.parseInt(holder.checkBoxMatrixA_p.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixA_p.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixA_p.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixA_q.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixA_q.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixA_q.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixA_r.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixA_r.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixA_r.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixA_s.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixA_s.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixA_s.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixA_t.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixA_t.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixA_t.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixA_u.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixA_u.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixA_u.setVisibility(View.GONE);

            if (Integer.parseInt(holder.checkBoxMatrixB_p.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixB_p.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixB_p.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixB_q.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixB_q.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixB_q.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixB_r.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixB_r.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixB_r.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixB_s.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixB_s.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixB_s.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixB_t.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixB_t.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixB_t.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixB_u.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixB_u.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixB_u.setVisibility(View.GONE);

            if (Integer.parseInt(holder.checkBoxMatrixC_p.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixC_p.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixC_p.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixC_q.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixC_q.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixC_q.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixC_r.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixC_r.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixC_r.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixC_s.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixC_s.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixC_s.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixC_t.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixC_t.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixC_t.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixC_u.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixC_u.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixC_u.setVisibility(View.GONE);

            if (Integer.parseInt(holder.checkBoxMatrixD_p.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixD_p.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixD_p.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixD_q.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixD_q.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixD_q.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixD_r.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixD_r.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixD_r.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixD_s.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixD_s.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixD_s.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixD_t.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixD_t.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixD_t.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixD_u.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixD_u.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixD_u.setVisibility(View.GONE);

            if (Integer.parseInt(holder.checkBoxMatrixE_p.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixE_p.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixE_p.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixE_q.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixE_q.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixE_q.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixE_r.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixE_r.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixE_r.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixE_s.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixE_s.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixE_s.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixE_t.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixE_t.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixE_t.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixE_u.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixE_u.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixE_u.setVisibility(View.GONE);

            if (Integer.parseInt(holder.checkBoxMatrixF_p.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixF_p.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixF_p.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixF_q.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixF_q.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixF_q.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixF_r.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixF_r.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixF_r.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixF_s.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixF_s.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixF_s.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixF_t.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixF_t.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixF_t.setVisibility(View.GONE);
            if (Integer.parseInt(holder.checkBoxMatrixF_u.getTag().toString()) <= questionDetail.getMatrixColumnCount())
                holder.checkBoxMatrixF_u.setVisibility(View.VISIBLE);
            else holder.checkBoxMatrixF_u.setVisibility(View.GONE);



            /*Listeners*/
            holder.checkBoxMatrixA_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Row A passes row number 1 and cell p passes option "1". The other listeners
                    // follow the same pattern, rows A to F as 1 to 6 and cells p to u as "1" to
                    // "6", so row D cell s writes option "4" under row 4.
                    updateMatrixAnswer(buttonView, isChecked, position, 1, "1", holder.mTvClearText);
                }
            });

            holder.checkBoxMatrixA_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 1, "2", holder.mTvClearText);

                }
            });
            holder.checkBoxMatrixA_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 1, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixA_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 1, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixA_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 1, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixA_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 1, "6", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 2, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 2, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 2, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 2, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 2, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 2, "6", holder.mTvClearText);
                }
            });

            holder.checkBoxMatrixC_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 3, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 3, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 3, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 3, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 3, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 3, "6", holder.mTvClearText);
                }
            });

            holder.checkBoxMatrixD_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 4, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 4, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 4, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 4, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 4, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 4, "6", holder.mTvClearText);
                }
            });

            holder.checkBoxMatrixE_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 5, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 5, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 5, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 5, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 5, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 5, "6", holder.mTvClearText);
                }
            });

            holder.checkBoxMatrixF_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 6, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 6, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 6, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 6, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 6, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatrixAnswer(buttonView, isChecked, position, 6, "6", holder.mTvClearText);
                }
            });

            // Maps row numbers 1 to 6 to the option strings chosen in that row. It is read before
            // the reset below, and the reset leaves it unchanged because unpressed changes are
            // ignored.
            HashMap<Integer, ArrayList<String>> matrixSelectedAnswers = ExamSession.getInstance().getQuestions().get(position).getHashMapMatchColumnValues();
            // All 36 cells are unchecked before restoring so that a recycled holder starts empty;
            // the listeners attached above fire, but updateMatrixAnswer stores nothing for these
            // unpressed changes.
            holder.checkBoxMatrixA_p.setChecked(false);
            holder.checkBoxMatrixA_q.setChecked(false);
            holder.checkBoxMatrixA_r.setChecked(false);
            holder.checkBoxMatrixA_s.setChecked(false);
            holder.checkBoxMatrixA_t.setChecked(false);
            holder.checkBoxMatrixA_u.setChecked(false);

            holder.checkBoxMatrixB_p.setChecked(false);
            holder.checkBoxMatrixB_q.setChecked(false);
            holder.checkBoxMatrixB_r.setChecked(false);
            holder.checkBoxMatrixB_s.setChecked(false);
            holder.checkBoxMatrixB_t.setChecked(false);
            holder.checkBoxMatrixB_u.setChecked(false);

            holder.checkBoxMatrixC_p.setChecked(false);
            holder.checkBoxMatrixC_q.setChecked(false);
            holder.checkBoxMatrixC_r.setChecked(false);
            holder.checkBoxMatrixC_s.setChecked(false);
            holder.checkBoxMatrixC_t.setChecked(false);
            holder.checkBoxMatrixC_u.setChecked(false);

            holder.checkBoxMatrixD_p.setChecked(false);
            holder.checkBoxMatrixD_q.setChecked(false);
            holder.checkBoxMatrixD_r.setChecked(false);
            holder.checkBoxMatrixD_s.setChecked(false);
            holder.checkBoxMatrixD_t.setChecked(false);
            holder.checkBoxMatrixD_u.setChecked(false);

            holder.checkBoxMatrixE_p.setChecked(false);
            holder.checkBoxMatrixE_q.setChecked(false);
            holder.checkBoxMatrixE_r.setChecked(false);
            holder.checkBoxMatrixE_s.setChecked(false);
            holder.checkBoxMatrixE_t.setChecked(false);
            holder.checkBoxMatrixE_u.setChecked(false);

            holder.checkBoxMatrixF_p.setChecked(false);
            holder.checkBoxMatrixF_q.setChecked(false);
            holder.checkBoxMatrixF_r.setChecked(false);
            holder.checkBoxMatrixF_s.setChecked(false);
            holder.checkBoxMatrixF_t.setChecked(false);
            holder.checkBoxMatrixF_u.setChecked(false);

            holder.mTvClearText.setEnabled(false);
            holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_bfbfbf));

            // A null map leaves the grid empty and the clear link disabled.
            if (matrixSelectedAnswers != null) {
                // Each row key that is present checks the cells whose option strings appear in its
                // list, so {1: ["1", "3"]} checks A_p and A_r. The link is enabled whenever the
                // key is present, even if its list is empty.
                if (matrixSelectedAnswers.containsKey(1)) {
                    ArrayList<String> lhr_1_selected_values = matrixSelectedAnswers.get(1);
                    // Collections.sort reorders the list held in the session in place, ascending
                    // by string. With single-digit labels that matches numeric order, so ["3",
                    // "1"] becomes ["1", "3"]; the contains checks that follow do not depend on
                    // the order.
                    Collections.sort(lhr_1_selected_values);
                    if (lhr_1_selected_values.contains("1")) {
                        holder.checkBoxMatrixA_p.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("2")) {
                        holder.checkBoxMatrixA_q.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("3")) {
                        holder.checkBoxMatrixA_r.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("4")) {
                        holder.checkBoxMatrixA_s.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("5")) {
                        holder.checkBoxMatrixA_t.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("6")) {
                        holder.checkBoxMatrixA_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                }

                // Row B is keyed 2 and is restored into the B cells in the same way; rows C to F
                // follow with keys 3 to 6.
                if (matrixSelectedAnswers.containsKey(2)) {
                    ArrayList<String> lhr_1_selected_values = matrixSelectedAnswers.get(2);
                    Collections.sort(lhr_1_selected_values);
                    if (lhr_1_selected_values.contains("1")) {
                        holder.checkBoxMatrixB_p.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("2")) {
                        holder.checkBoxMatrixB_q.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("3")) {
                        holder.checkBoxMatrixB_r.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("4")) {
                        holder.checkBoxMatrixB_s.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("5")) {
                        holder.checkBoxMatrixB_t.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("6")) {
                        holder.checkBoxMatrixB_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                }

                if (matrixSelectedAnswers.containsKey(3)) {
                    ArrayList<String> lhr_1_selected_values = matrixSelectedAnswers.get(3);
                    Collections.sort(lhr_1_selected_values);
                    if (lhr_1_selected_values.contains("1")) {
                        holder.checkBoxMatrixC_p.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("2")) {
                        holder.checkBoxMatrixC_q.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("3")) {
                        holder.checkBoxMatrixC_r.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("4")) {
                        holder.checkBoxMatrixC_s.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("5")) {
                        holder.checkBoxMatrixC_t.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("6")) {
                        holder.checkBoxMatrixC_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                }

                if (matrixSelectedAnswers.containsKey(4)) {
                    ArrayList<String> lhr_1_selected_values = matrixSelectedAnswers.get(4);
                    Collections.sort(lhr_1_selected_values);
                    if (lhr_1_selected_values.contains("1")) {
                        holder.checkBoxMatrixD_p.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("2")) {
                        holder.checkBoxMatrixD_q.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("3")) {
                        holder.checkBoxMatrixD_r.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("4")) {
                        holder.checkBoxMatrixD_s.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("5")) {
                        holder.checkBoxMatrixD_t.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("6")) {
                        holder.checkBoxMatrixD_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                }

                if (matrixSelectedAnswers.containsKey(5)) {
                    ArrayList<String> lhr_1_selected_values = matrixSelectedAnswers.get(5);
                    Collections.sort(lhr_1_selected_values);
                    if (lhr_1_selected_values.contains("1")) {
                        holder.checkBoxMatrixE_p.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("2")) {
                        holder.checkBoxMatrixE_q.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("3")) {
                        holder.checkBoxMatrixE_r.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("4")) {
                        holder.checkBoxMatrixE_s.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("5")) {
                        holder.checkBoxMatrixE_t.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("6")) {
                        holder.checkBoxMatrixE_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                }

                if (matrixSelectedAnswers.containsKey(6)) {
                    ArrayList<String> lhr_1_selected_values = matrixSelectedAnswers.get(6);
                    Collections.sort(lhr_1_selected_values);
                    if (lhr_1_selected_values.contains("1")) {
                        holder.checkBoxMatrixF_p.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("2")) {
                        holder.checkBoxMatrixF_q.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("3")) {
                        holder.checkBoxMatrixF_r.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("4")) {
                        holder.checkBoxMatrixF_s.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("5")) {
                        holder.checkBoxMatrixF_t.setChecked(true);
                    }
                    if (lhr_1_selected_values.contains("6")) {
                        holder.checkBoxMatrixF_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                }
            }
        } else if (questionDetail.getQuestionType().equals(QuestionType.ORDER.toString())) {
            // ORDER questions hide the number, the clear link and all four answer containers, so
            // the row shows none of these widgets. This comparison is case-sensitive, unlike the
            // others in this method.
            holder.mTvQuestionText.setVisibility(View.GONE);
            holder.mTvClearText.setVisibility(View.GONE);
            holder.singleChoiceContainer.setVisibility(View.GONE);
            holder.fibContainer.setVisibility(View.GONE);
            holder.multiChoiceContainer.setVisibility(View.GONE);
            holder.matrixContainer.setVisibility(View.GONE);

        }

        // Set on every bind whatever the type, so the click handler captures the current
        // questionDetail and position. It acts only while the link is both visible and enabled,
        // which rules out ORDER rows and rows with no restored or chosen answer.
        holder.mClearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.mTvClearText.getVisibility() == View.VISIBLE) {
                    if (holder.mTvClearText.isEnabled()) {
                        // These type checks ignore case, like the bind branches.
                        // Unchecking the widgets fires their listeners without a press, so those
                        // listeners write nothing; the session is updated explicitly here instead.
                        if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.SINGLECHOICE.toString())
                                || questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.BOOLEANCHOICE.toString())) {
                            // Clearing the group sends the next bind down the no-answer path,
                            // because the stored option is set to an empty string below.
                            holder.singleChoiceGroup.clearCheck();
                        } else if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.FIB.toString())) {
                            holder.fibRadioGroup1.clearCheck();
                            holder.fibRadioGroup2.clearCheck();
                            holder.fibRadioGroup3.clearCheck();
                            holder.fibRadioGroup4.clearCheck();
                            holder.fibRadioGroup5.clearCheck();
                            holder.fibRadioGroup6.clearCheck();

                            holder.tvFIBoption1.setText("");
                            holder.tvFIBoption2.setText("");
                            holder.tvFIBoption3.setText("");
                            holder.tvFIBoption4.setText("");
                            holder.tvFIBoption5.setText("");
                            holder.tvFIBoption6.setText("");
                            // Setting the whole map to null clears every blank at once; the next
                            // bind then finds a null map and restores nothing.
                            ExamSession.getInstance().getQuestions().get(position).setHashMapFibValues(null);
                        } else if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MULTICHOICE.toString())) {
                            holder.checkBoxA.setChecked(false);
                            holder.checkBoxB.setChecked(false);
                            holder.checkBoxC.setChecked(false);
                            holder.checkBoxD.setChecked(false);
                            holder.checkBoxE.setChecked(false);
                            holder.checkBoxF.setChecked(false);
                            // The list is set to null rather than emptied; updateMultiChoiceAnswer
                            // handles null by creating a fresh list on the next check.
                            ExamSession.getInstance().getQuestions().get(position).setMultipleSelectedOption(null);
                        } else if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MATCHCOLUMN.toString())) {
                            holder.checkBoxMatrixA_p.setChecked(false);
                            holder.checkBoxMatrixA_q.setChecked(false);
                            holder.checkBoxMatrixA_r.setChecked(false);
                            holder.checkBoxMatrixA_s.setChecked(false);
                            holder.checkBoxMatrixA_t.setChecked(false);
                            holder.checkBoxMatrixA_u.setChecked(false);

                            holder.checkBoxMatrixB_p.setChecked(false);
                            holder.checkBoxMatrixB_q.setChecked(false);
                            holder.checkBoxMatrixB_r.setChecked(false);
                            holder.checkBoxMatrixB_s.setChecked(false);
                            holder.checkBoxMatrixB_t.setChecked(false);
                            holder.checkBoxMatrixB_u.setChecked(false);

                            holder.checkBoxMatrixC_p.setChecked(false);
                            holder.checkBoxMatrixC_q.setChecked(false);
                            holder.checkBoxMatrixC_r.setChecked(false);
                            holder.checkBoxMatrixC_s.setChecked(false);
                            holder.checkBoxMatrixC_t.setChecked(false);
                            holder.checkBoxMatrixC_u.setChecked(false);

                            holder.checkBoxMatrixD_p.setChecked(false);
                            holder.checkBoxMatrixD_q.setChecked(false);
                            holder.checkBoxMatrixD_r.setChecked(false);
                            holder.checkBoxMatrixD_s.setChecked(false);
                            holder.checkBoxMatrixD_t.setChecked(false);
                            holder.checkBoxMatrixD_u.setChecked(false);

                            holder.checkBoxMatrixE_p.setChecked(false);
                            holder.checkBoxMatrixE_q.setChecked(false);
                            holder.checkBoxMatrixE_r.setChecked(false);
                            holder.checkBoxMatrixE_s.setChecked(false);
                            holder.checkBoxMatrixE_t.setChecked(false);
                            holder.checkBoxMatrixE_u.setChecked(false);

                            holder.checkBoxMatrixF_p.setChecked(false);
                            holder.checkBoxMatrixF_q.setChecked(false);
                            holder.checkBoxMatrixF_r.setChecked(false);
                            holder.checkBoxMatrixF_s.setChecked(false);
                            holder.checkBoxMatrixF_t.setChecked(false);
                            holder.checkBoxMatrixF_u.setChecked(false);
                            // With the map set to null, updateMatrixAnswer builds a new one on the
                            // next checked cell, and the next bind leaves the grid empty.
                            ExamSession.getInstance().getQuestions().get(position).setMatchColumnValues(null);
                        }
                        // These steps run for every type that is cleared: the link is disabled,
                        // the selected option and the answer history are emptied, which restarts
                        // the C/U history for multiple choice, and the listener is told once for
                        // the whole clear.
                        holder.mTvClearText.setEnabled(false);
                        holder.mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_bfbfbf));
                        ExamSession.getInstance().getQuestions().get(position).setUserSelectedOption("");
                        ExamSession.getInstance().getQuestions().get(position).setUserAnswerOptionOrder("");
                        mListner.onAnswerChanged(position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty session list yields 0 rows, so the adapter can exist before any
        // questions are loaded.
        if (ExamSession.getInstance().getQuestions() != null && ExamSession.getInstance().getQuestions().size() > 0) {
            return ExamSession.getInstance().getQuestions().size();
        }
        return 0;
    }

    @Override
    public String e(int position) {
        return (position + 1) + ".";
    }

    @Override
    public int a() {
        return 0;
    }

    @Override
    public int f() {
        return scrollSection.d();
    }

    @Override
    public int g() {
        return 0;
    }

    @Override
    public boolean b(int position) {
        return false;
    }

    @Override
    public int c(int position) {
        return scrollSection.b(position);
    }

    @Override
    public void i(int position) {
        scrollSection = new com.turingtechnologies.materialscrollbar.b_2.c_2(position);
        scrollSection.a(this);
    }

    @Override
    public int h(float v) {
        return scrollSection.c(v);
    }

    /**
     * Stores the tapped child index for one blank. questionNumber is the blank index 0 to 5 used
     * as the map key, and tvOptionNumber is the echo text for that blank.
     */
    private void saveFibAnswer(RadioGroup group, int checkedId, int position, TextView tvOptionNumber, int questionNumber, TextView mTvClearText) {
        View radioButton = group.findViewById(checkedId);
        if (radioButton != null) {
            // Skips programmatic checks such as setChecked during binding, so only touches are
            // saved.
            if (radioButton.isPressed()) {
                int idx = group.indexOfChild(radioButton);
                if (idx != -1) {
                    // Fetches the existing map or starts a new one. The map is set back on the
                    // question even when it already existed, so a newly created map is not lost.
                    HashMap<Integer, Integer> fibAnswerHrm = ExamSession.getInstance().getQuestions().get(position).getHashMapFibValues();
                    if (fibAnswerHrm == null) {
                        fibAnswerHrm = new HashMap<>();
                    }
                    // A later tap in the same blank overwrites its entry; tapping the third button
                    // of blank 1 stores {1: 2} and shows "2". Neither the selected option nor the
                    // answer history is touched for blanks.
                    fibAnswerHrm.put(questionNumber, idx);
                    ExamSession.getInstance().getQuestions().get(position).setHashMapFibValues(fibAnswerHrm);
                    mListner.onAnswerChanged(position);
                    tvOptionNumber.setText((idx) + "");
                    mTvClearText.setEnabled(true);
                    mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));

                }
            }
        }
    }

    /**
     * Keeps the question's list of checked option labels in step with one box. Only a pressed box
     * counts, so the resets during binding and clearing never reach this body.
     */
    private void updateMultiChoiceAnswer(CompoundButton buttonView, boolean isChecked, int position, String questionLabel, TextView mTvClearText) {
        if (buttonView.isPressed()) {
            String referenceKey;
            ArrayList<String> arrListA = ExamSession.getInstance().getQuestions().get(position).getMultipleSelectedOption();
            if (isChecked) {
                // A null or empty list is replaced with a new list holding just this label;
                // otherwise the label is added only if it is absent, so this path never stores it
                // twice.
                if (arrListA == null || ExamSession.getInstance().getQuestions().get(position).getMultipleSelectedOption().size() == 0) {
                    ArrayList<String> selectedOptions = new ArrayList<>();
                    selectedOptions.add(questionLabel);
                    ExamSession.getInstance().getQuestions().get(position).setMultipleSelectedOption(selectedOptions);
                } else {
                    if (!ExamSession.getInstance().getQuestions().get(position).getMultipleSelectedOption().contains(questionLabel)) {
                        ExamSession.getInstance().getQuestions().get(position).getMultipleSelectedOption().add(questionLabel);
                    }
                }
                mTvClearText.setEnabled(true);
                mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
                referenceKey = "C";
            } else {

                // With no stored labels there is nothing to remove and the link is disabled;
                // otherwise the label is removed by value if it is present.
                if (arrListA == null || ExamSession.getInstance().getQuestions().get(position).getMultipleSelectedOption().size() <= 0) {

                    mTvClearText.setEnabled(false);
                    mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_bfbfbf));
                } else {
                    if (ExamSession.getInstance().getQuestions().get(position).getMultipleSelectedOption().contains(questionLabel)) {
                        ExamSession.getInstance().getQuestions().get(position).getMultipleSelectedOption().remove(questionLabel);
                    }
                }
                referenceKey = "U";
            }

            // The option is appended to the answer history with C (checked) or U (unchecked)
            if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(position).getUserAnswerOptionOrder())) {
                ExamSession.getInstance().getQuestions().get(position).setUserAnswerOptionOrder(questionLabel + referenceKey);
            } else {
                // Checking 2, then checking 4, then unchecking 2 gives "2C,4C,2U".
                ExamSession.getInstance().getQuestions().get(position).setUserAnswerOptionOrder(ExamSession.getInstance().getQuestions().get(position).getUserAnswerOptionOrder() + "," + questionLabel + referenceKey);
            }
            // The listener is told after every press, whether the box was checked or unchecked.
            mListner.onAnswerChanged(position);
        }
    }

    /**
     * Keeps the match-column map in step with one grid cell. questionLabel is the row number 1 to
     * 6 and optionLabel is the option string "1" to "6".
     */
    private void updateMatrixAnswer(CompoundButton buttonView, boolean isChecked, int position, int questionLabel, String optionLabel, TextView mTvClearText) {
        if (buttonView.isPressed()) {
            HashMap<Integer, ArrayList<String>> questionSelectedAnswers
                    = ExamSession.getInstance().getQuestions().get(position).getHashMapMatchColumnValues();
            if (isChecked) {
                // A null map is created with a single-entry list for this row and set on the
                // question. An existing map is changed through the lists it already holds, with a
                // new list made for a row not yet present. Checking row 2 option "3" on a null map
                // gives {2: ["3"]}, and then checking option "1" gives {2: ["3", "1"]}.
                if (questionSelectedAnswers == null) {
                    questionSelectedAnswers = new HashMap<>();
                    ArrayList<String> option1List = new ArrayList<>();
                    option1List.add(optionLabel);
                    questionSelectedAnswers.put(questionLabel, option1List);
                    ExamSession.getInstance().getQuestions().get(position).setMatchColumnValues(questionSelectedAnswers);
                } else {
                    ArrayList<String> onlist;
                    if (questionSelectedAnswers.containsKey(questionLabel)) {
                        onlist = questionSelectedAnswers.get(questionLabel);
                    } else {
                        onlist = new ArrayList<>();
                    }
                    onlist.add(optionLabel);
                    questionSelectedAnswers.put(questionLabel, onlist);
                }
                mTvClearText.setEnabled(true);
                mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_337AB7));
            } else {
                // Unchecking removes the option by value, since optionLabel is a String and so
                // remove(Object) is the overload used; unchecking option "3" of {2: ["3", "1"]}
                // leaves {2: ["1"]}. A row whose list becomes empty keeps its key.
                if (questionSelectedAnswers != null && questionSelectedAnswers.size() > 0) {
                    if (questionSelectedAnswers.containsKey(questionLabel)) {
                        ArrayList<String> lol = questionSelectedAnswers.get(questionLabel);
                        lol.remove(optionLabel);
                        questionSelectedAnswers.put(questionLabel, lol);
                    }
                } else {
                    // Only a null or empty map disables the link on an uncheck.
                    mTvClearText.setEnabled(false);
                    mTvClearText.setTextColor(mContext.getResources().getColor(ColorRes.c_bfbfbf));
                }
            }
            // Each pressed cell notifies the listener once, whether it was checked or unchecked.
            mListner.onAnswerChanged(position);
        }
    }

    /**
     * Shows the first n option rows, where n is getColumnACount(); 3 shows rows 1 to 3 and hides
     * rows 4 to 6, and 0 hides all six.
     */
    private void updateMatrixRowVisibility(QuestionViewHolder holder, QuestionDetail questionDetail) {
        switch (questionDetail.getColumnACount()) {
            case 0:
                holder.optionRow2.setVisibility(View.GONE);
                holder.optionRow3.setVisibility(View.GONE);
                holder.optionRow4.setVisibility(View.GONE);
                holder.optionRow1.setVisibility(View.GONE);
                holder.optionRow5.setVisibility(View.GONE);
                holder.optionRow6.setVisibility(View.GONE);

                break;
            case 1:
                holder.optionRow1.setVisibility(View.VISIBLE);
                holder.optionRow2.setVisibility(View.GONE);
                holder.optionRow3.setVisibility(View.GONE);
                holder.optionRow4.setVisibility(View.GONE);
                holder.optionRow5.setVisibility(View.GONE);
                holder.optionRow6.setVisibility(View.GONE);

                break;
            case 2:
                holder.optionRow1.setVisibility(View.VISIBLE);
                holder.optionRow2.setVisibility(View.VISIBLE);
                holder.optionRow3.setVisibility(View.GONE);
                holder.optionRow4.setVisibility(View.GONE);
                holder.optionRow5.setVisibility(View.GONE);
                holder.optionRow6.setVisibility(View.GONE);

                break;
            case 3:
                holder.optionRow1.setVisibility(View.VISIBLE);
                holder.optionRow2.setVisibility(View.VISIBLE);
                holder.optionRow3.setVisibility(View.VISIBLE);
                holder.optionRow4.setVisibility(View.GONE);
                holder.optionRow5.setVisibility(View.GONE);
                holder.optionRow6.setVisibility(View.GONE);

                break;
            case 4:
                holder.optionRow1.setVisibility(View.VISIBLE);
                holder.optionRow2.setVisibility(View.VISIBLE);
                holder.optionRow3.setVisibility(View.VISIBLE);
                holder.optionRow4.setVisibility(View.VISIBLE);
                holder.optionRow5.setVisibility(View.GONE);
                holder.optionRow6.setVisibility(View.GONE);

                break;
            case 5:
                holder.optionRow1.setVisibility(View.VISIBLE);
                holder.optionRow2.setVisibility(View.VISIBLE);
                holder.optionRow3.setVisibility(View.VISIBLE);
                holder.optionRow4.setVisibility(View.VISIBLE);
                holder.optionRow5.setVisibility(View.VISIBLE);
                holder.optionRow6.setVisibility(View.GONE);

                break;
            case 6:
                holder.optionRow1.setVisibility(View.VISIBLE);
                holder.optionRow2.setVisibility(View.VISIBLE);
                holder.optionRow3.setVisibility(View.VISIBLE);
                holder.optionRow4.setVisibility(View.VISIBLE);
                holder.optionRow5.setVisibility(View.VISIBLE);
                holder.optionRow6.setVisibility(View.VISIBLE);

                break;
            // A count outside 0 to 6 changes nothing, so the rows keep whatever visibility this
            // holder had before.
            default:
                break;
        }
    }
}
