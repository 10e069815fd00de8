/*
 * Forwards each tab selection to DashboardActivity.selectCourseTab, together with the course list
 * given at construction. Reselecting the first tab also runs that selection, then replaces this
 * listener with a TabReselectListener, which ignores reselections.
 */
package com.quanenia.roboassessment.dynamicTest;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    final DashboardActivity dashboardActivity;
    final ArrayList tabs;

    TabSelectionListener(DashboardActivity activity, ArrayList list) {
        this.dashboardActivity = activity;
        this.tabs = list;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            this.dashboardActivity.selectCourseTab(tab, this.tabs);
            this.dashboardActivity.mTabLayout.setOnTabSelectedListener(new TabReselectListener(this));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.dashboardActivity.selectCourseTab(tab, this.tabs);
    }
}
