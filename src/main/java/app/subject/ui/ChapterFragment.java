/*
 * A screen that lists chapters as checkable rows and lets the user go on to GeneratingTestActivity
 * only when at least one chapter is checked. Chapters arrive through showChapters, which can run
 * before or after the view exists. If it runs first, the list is kept in the chapters field, and
 * initViews later builds a fresh adapter from it. Each tap or long press toggles a row in
 * CheckableAdapter, and the proceed button's enabled state and alpha follow the adapter's
 * selectedItems count.
 */
package app.subject.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanenia.roboassessment.testomania.GeneratingTestActivity;

import java.util.ArrayList;

import app.model.Chapter;
import com.quanenia.mtroboassessment.R;
import app.selection.CheckableAdapter;
import app.selection.ItemClickListener;
import app.ui.AppUtils;

public class ChapterFragment extends Fragment implements View.OnClickListener, ItemClickListener {

    TextView titleView;
    Button proceedButton;
    RecyclerView chapterList;
    CheckableAdapter chapterAdapter;
    /**
     * Set by showChapters and read by initViews. It stays null if initViews runs before any
     * chapters arrive.
     */
    ArrayList<Chapter> chapters;
    ArrayList<Chapter> selectedChapters;

    private void initViews(View view) {
        selectedChapters = new ArrayList<>();
        titleView = (TextView) view.findViewById(R.id.tv_frm_tp_titlename);
        proceedButton = (Button) view.findViewById(R.id.btn_frm_tp_proceed);
        chapterList = (RecyclerView) view.findViewById(R.id.rv_frm_tp_chapterlisting);
        // A span count of 1 makes the grid a single vertical column.
        chapterList.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        AppUtils.setPressableBackground(getActivity(), proceedButton, 0, R.color.app_orange_color, R.color.app_orange_color_pressed,
                R.color.app_white_color, R.color.app_white_color);

        // Starts disabled at half alpha and is set again below once the adapter's selection is
        // known.
        proceedButton.setEnabled(false);
        proceedButton.setAlpha(0.5f);

        // This replaces any adapter that showChapters made earlier. The data survives only through
        // the chapters field.
        chapterAdapter = new CheckableAdapter(getActivity(), this);

        chapterAdapter.setItems(chapters);
        chapterList.setAdapter(chapterAdapter);

        if(chapterAdapter.selectedItems.size() <= 0){
            proceedButton.setEnabled(false);
            proceedButton.setAlpha(0.5f);
        } else {
            proceedButton.setEnabled(true);
            proceedButton.setAlpha(1f);
        }
    }

    private void applyLabels() {
        AppUtils.applyTypeface(getActivity(), titleView, getString(R.string.font_open_sans_bold));
        AppUtils.applyTypeface(getActivity(), proceedButton, getString(R.string.font_open_sans_bold));
    }

    private void bindListeners() {
        proceedButton.setOnClickListener(this);
    }

    /**
     * initViews must run first, because applyLabels and bindListeners use the views it finds.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        applyLabels();
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frm_generating_test, container, false);
    }

    @Override
    public void onClick(View v) {
        // The button's enabled state already tracks the selection, but the count is checked again
        // here and a toast is shown when it is empty.
        if (v == proceedButton) {
            if (chapterAdapter.selectedItems.size() > 0) {
                Intent intent = new Intent(getActivity(), GeneratingTestActivity.class);
                // The selected chapters are handed on under the key "SelectedChapterList", which
                // the started activity has to read by the same name.
                intent.putExtra("SelectedChapterList", chapterAdapter.selectedItems);
                startActivity(intent);
            } else {
                AppUtils.showToast(getActivity(), "Please select chapter(s) to continue.", 1 , Gravity.CENTER);
            }
        }
    }

    /**
     * Toggles the row, then recomputes the button state. Example: checking the first row takes the
     * count from 0 to 1 and enables the button at full alpha; unchecking it takes the count back
     * to 0, which disables the button and dims it to 0.5.
     */
    private void refreshProceedButton(int position) {
        chapterAdapter.toggleSelection(position);
        if (chapterAdapter.selectedItems.size() <= 0) {
            proceedButton.setEnabled(false);
            proceedButton.setAlpha(0.5f);
        } else {
            proceedButton.setEnabled(true);
            proceedButton.setAlpha(1f);
        }
    }

    @Override
    public void onItemClick(int position) {
        refreshProceedButton(position);
    }

    @Override
    public boolean onItemLongClick(int position) {
        refreshProceedButton(position);
        return true;
    }

    /**
     * When this runs before onViewCreated, proceedButton is still null, so only the data is stored
     * and the button is left for initViews to set.
     */
    public void showChapters(ArrayList<Chapter> chapters) {
        this.chapters = chapters;
        if(chapterAdapter == null){
            chapterAdapter = new CheckableAdapter(getActivity(), this);
        }
        chapterAdapter.setItems(this.chapters);
        chapterAdapter.refresh();
        if (proceedButton != null) {
            // First resets the button to disabled, then enables it only if the adapter still has
            // selected items after setItems and refresh.
            proceedButton.setEnabled(false);
            proceedButton.setAlpha(0.5f);
            if (chapterAdapter.selectedItems.size() <= 0) {
                proceedButton.setEnabled(false);
                proceedButton.setAlpha(0.5f);
            } else {
                proceedButton.setEnabled(true);
                proceedButton.setAlpha(1f);
            }
        }
    }
}
