package com.quanenia.roboassessment.dynamicTest;

import com.google.android.material.tabs.TabLayout;

class TabReselectListener implements TabLayout.OnTabSelectedListener {
    /**
     * Kept only to reach the activity and tab list of the selection listener that installed this
     * one.
     */
    final TabSelectionListener selectionListener;

    TabReselectListener(TabSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Every call here re-runs the course selection, so selecting a tab loads its list.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.selectionListener.dashboardActivity.selectCourseTab(tab, this.selectionListener.tabs);
    }
}
