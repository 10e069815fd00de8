/*
 * Shows one user's messages for a chosen month and year. The screen has twelve month tabs over a
 * pager of list fragments, a year and month picker dialog, a compose button and a three-step help
 * walkthrough. The selection lives in selectedMonth and selectedYear. loadMessages reads them and
 * a last-download date stored per year, month and user, then either fetches from the network or
 * reads the local message store. A finished fetch hands its response body to a LoadMessagesTask,
 * which parses and saves it on a background thread and then reads back the stored list for its
 * month. The task pushes that list into the selected tab's fragment only if the selection has not
 * changed in the meantime, and onCreate must run initViews before listener and tab setup because
 * those use the views and starting date it sets.
 */
package com.quanenia.messages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import res.ColorRes;
import res.IdRes;
import res.StyleRes;
import res.LayoutRes;
import res.StringRes;

import data.ApiManager;
import data.AppRepository;

import app.api.Job;
import app.api.JobListener;
import app.api.LocalStore;

import app.messages.MessageDetailFragment;
import app.messages.MessageListFragment;

import app.model.Attachment;
import app.model.Message;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import lorritra.helpscreen.HelpScreenView;

import app.http.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends androidx.appcompat.app.AppCompatActivity implements OnClickListener, JobListener, HelpScreenView {
    TextView backButton, filterButton, headerText, yearText;
    TabLayout tabLayout;
    /**
     * Selected month, 1-based (1..12); the matching tab position is this value minus one.
     * initViews sets it to today's month before any load.
     */
    int selectedMonth = 0;
    /**
     * Starts at the current year; the picker keeps it between 2015 and the year current when the
     * picker opened.
     */
    int selectedYear;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    TextView helpButton;
    /**
     * Current walkthrough step: showHelp renders steps 1 to 3, setExpanded advances it, and a
     * value of 4 means the list-screen steps are finished.
     */
    public int helpStep = 1;
    int helpStepFirst = 1;
    int helpStepSecond = 2;
    int helpStepThird = 3;
    LinearLayout helpAnchor;
    /**
     * Most recent load task; starting a new one first cancels this one if it is still running and
     * then replaces it.
     */
    LoadMessagesTask loadTask;
    FloatingActionButton composeButton;

    private void applyWindowSettings() {
        // Same mobile-or-portrait test as the layout choice in onCreate, so the portrait layout is
        // always paired with portrait orientation.
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Window window = getWindow();
        // setStatusBarColor only takes effect with the translucent-status flag cleared and the
        // system-bar-background flag set, so both flag changes must precede it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(ColorRes.statusBar));
    }
    /**
     * Chooses among three paths using the stored last-download date for the selected year, month
     * and user: a network fetch that sends that date, a fetch that sends an empty date, or a read
     * of the local store alone. Fetch results return through onJobFinished or onJobFailed, not
     * through this method.
     */
    private void loadMessages(){
        // Key example: year 2024, month 3 and user code U7 give
        // 2024_3_U7_pref_message_last_downloaddate; the month is not zero-padded. An empty result
        // means no download has been recorded for that month.
        String lastDownloadDate = PrefsUtils.getString2(String.format("%1$s_%2$s_%3$s_pref_message_last_downloaddate",String.valueOf(selectedYear),String.valueOf(selectedMonth),AppUtils.getUserCode(this)),"",this);
        if (!TextUtils.isEmpty(lastDownloadDate)){
            Calendar tempCalendar = Calendar.getInstance();
            int currentYear = tempCalendar.get(Calendar.YEAR);
            int currentMonth = tempCalendar.get(Calendar.MONTH) + 1;
            // After a first download, only today's month is fetched again. With no network this
            // branch falls through to the toast at the end without reading the store.
            if (selectedYear == currentYear && selectedMonth == currentMonth){
                if (AppUtils.isNetworkConnected(this)){
                    AppUtils.showProgressDialog(getResources().getString(StringRes.loadingMessage), this);
                    ApiManager.getInstance(this).getClient().fetchMessageList(AppUtils.getUserCode(this),String.valueOf(selectedMonth),String.valueOf(selectedYear), lastDownloadDate, ApiEndpoint.USER_GET_MESSAGE_LIST, this);
                    return;
                }
            }else {
                // An earlier month with a recorded date is served from the local store only. A
                // running task is cancelled and its progress dialog dismissed here, because a
                // cancelled task never reaches onPostExecute.
                if (loadTask != null) {
                    if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        loadTask.cancel(true);
                        AppUtils.dismissProgressDialog();
                    }
                    loadTask = null;
                }
                loadTask = new LoadMessagesTask();
                // The empty argument makes the JSON parse in parseMessageList fail and be caught,
                // so the task just reads the stored list.
                loadTask.execute("");
                return;
            }
        } else{
            // No recorded date: the whole month is fetched, passing the empty date.
            if (AppUtils.isNetworkConnected(this)){
                AppUtils.showProgressDialog(getResources().getString(StringRes.loadingMessage), this);
                ApiManager.getInstance(this).getClient().fetchMessageList(AppUtils.getUserCode(this),String.valueOf(selectedMonth),String.valueOf(selectedYear),lastDownloadDate, ApiEndpoint.USER_GET_MESSAGE_LIST, this);
                return;
            }
        }
        // Reached only when the device is offline in either fetch branch.
        AppUtils.showToast(this, getResources().getString(StringRes.noInternetMessage), Toast.LENGTH_SHORT, Gravity.CENTER);
    }
    /**
     * Must run before setClickListeners and setupTabs, which both use the fields assigned here.
     */
    private void initViews() {
        backButton = (TextView) findViewById(IdRes.backButton);
        AppUtils.setupTextView(this, backButton, "~", -1, 0, -1f);

        viewPager = (ViewPager) findViewById(IdRes.viewPager);
        tabLayout = (TabLayout) findViewById(IdRes.tabLayout);
        filterButton = (TextView) findViewById(IdRes.filterButton);
        helpButton = (TextView) findViewById(IdRes.helpButton);
        helpAnchor = (LinearLayout) findViewById(IdRes.helpAnchor);

        AppUtils.setupTextView(this, filterButton, "G", -1, 0, -1f);
        AppUtils.setupTextView(this, helpButton, "\u0169", -1, 0, -1f);

        headerText = (TextView) findViewById(IdRes.headerText);
        yearText = (TextView) findViewById(IdRes.yearText);
        composeButton = (FloatingActionButton) findViewById(IdRes.composeButton);
        // Calendar.MONTH is 0-based, so in March it returns 2 and selectedMonth becomes 3.
        Calendar tempCalendar = Calendar.getInstance();
        selectedYear = tempCalendar.get(Calendar.YEAR);
        yearText.setText(selectedYear + "");
        selectedMonth = tempCalendar.get(Calendar.MONTH) + 1;

        int transparentColor = ColorRes.backgroundNormal;
        int accentColor = ColorRes.headerAccent;
        AppUtils.setPressableBackground(this, backButton, 0, transparentColor, accentColor, transparentColor, accentColor);
        AppUtils.setPressableBackground(this, helpButton, 0, transparentColor, accentColor, transparentColor, accentColor);
        AppUtils.setPressableBackground(this, filterButton, 0, transparentColor, accentColor, transparentColor, accentColor);
    }
    /**
     * All four views report to onClick, which tells them apart by identity.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        composeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    /**
     * Selects today's tab and loads it before attaching the listener, so the programmatic
     * selection triggers no listener and the explicit loadMessages call is the only first load.
     * Nothing happens when the layout is missing or has no tabs.
     */
    private void setupTabListener(){
        if (tabLayout != null && tabLayout.getTabCount() > 0){
            int month = selectedMonth - 1;
            // Position is the month minus one: month 3 selects tab 2.
            tabLayout.getTabAt(month).select();
            // Child 0 of the TabLayout is treated as the tab strip; its text views are restyled
            // after the selection change.
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            if (tabStrip != null){
                AppUtils.styleTextViews(this, tabStrip, false, 0);
            }
            loadMessages();
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                // Maps a tab back to its month (position 0 gives 1, position 11 gives 12) and
                // reloads for that month.
                private void selectTab(TabLayout.Tab tab){
                    selectedMonth = tab.getPosition() + 1;
                    loadMessages();
                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting the first tab loads January once and then swaps in a listener
                    // that ignores reselection and unselection. After the swap, only selections
                    // trigger a load.
                    if (tab.getPosition() == 0){
                        selectTab(tab);
                        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                selectTab(tab);
                            }
                        });
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A user tap or a programmatic select() from the picker both land here.
                    selectTab(tab);
                }




            });
        }
    }
    /**
     * Builds twelve month fragments in calendar order, so pager position i shows month i+1.
     */
    private void setupTabs() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        List<String> list_title = Arrays.asList(getResources().getString(StringRes.january), getResources().getString(StringRes.february), getResources().getString(StringRes.march), getResources().getString(StringRes.april),
                getResources().getString(StringRes.may), getResources().getString(StringRes.june), getResources().getString(StringRes.july), getResources().getString(StringRes.august),
                getResources().getString(StringRes.september),  getResources().getString(StringRes.october), getResources().getString(StringRes.november), getResources().getString(StringRes.december));
        for (int i = 0; i < list_title.size(); i++) {
            pagerAdapter.addFragment(new MessageListFragment(), list_title.get(i));
        }
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter's page titles, so the tab loop
        // below only works after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < list_title.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab is tagged with its month number, position plus one.
            tab.setTag(i + 1);
        }
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        if (tabStrip != null){
            AppUtils.styleTextViews(this, tabStrip, false, 0);
        }
        // Also performs the first load for today's month.
        setupTabListener();
        // The walkthrough opens automatically until the show flag is turned off by setExpanded or
        // onRetry.
        Boolean isHelpShow = PrefsUtils.getBoolean2("pref_key_is_help_show_message", true,this);
        if (isHelpShow){
            showHelp();
        }
    }

    /**
     * Year changes are bounded to 2015..current year. Year and month clicks write straight into
     * selectedYear and selectedMonth; the negative button and Back restore the values held when
     * the dialog opened. Only the positive button updates the header and moves the tab.
     */
    private void showYearPicker(){
        final Dialog dialog = new Dialog(this, StyleRes.dialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.yearPickerDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.show();
        final Button btn_Positive = (Button) dialog.findViewById(IdRes.positiveButton);
        final Button btn_Negative = (Button) dialog.findViewById(IdRes.negativeButton);
        final TextView summaryText = (TextView) dialog.findViewById(IdRes.summaryText);
        final TextView prevText = (TextView) dialog.findViewById(IdRes.previousYearButton);
        final TextView nextText = (TextView) dialog.findViewById(IdRes.nextYearButton);
        // This local yearText is the dialog's label and hides the activity field of the same name;
        // the positive button reaches the header label through MessageListActivity.this.
        final TextView yearText = (TextView) dialog.findViewById(IdRes.yearText);
        TextView jan = (TextView) dialog.findViewById(IdRes.january);
        TextView feb = (TextView) dialog.findViewById(IdRes.february);
        TextView mar = (TextView) dialog.findViewById(IdRes.march);
        TextView apr = (TextView) dialog.findViewById(IdRes.april);
        TextView may = (TextView) dialog.findViewById(IdRes.may);
        TextView jun = (TextView) dialog.findViewById(IdRes.june);
        TextView jul = (TextView) dialog.findViewById(IdRes.july);
        TextView aug = (TextView) dialog.findViewById(IdRes.august);
        TextView sep = (TextView) dialog.findViewById(IdRes.september);
        TextView oct = (TextView) dialog.findViewById(IdRes.october);
        TextView nov = (TextView) dialog.findViewById(IdRes.november);
        TextView dec = (TextView) dialog.findViewById(IdRes.december);
        // Index i holds month i+1, so months[selectedMonth - 1] is always the selected month's
        // view.
        final TextView[] months = {jan, feb, mar, apr, may, jun, jul, aug, sep, oct, nov, dec};
        // Snapshot for onCancel to restore, because the handlers below write straight into the
        // fields while the dialog is open.
        final int initialYear = selectedYear;
        final int initialMonth = selectedMonth;
        Calendar tempCalendar = Calendar.getInstance();
        // Upper bound for the next-year button, fixed when the dialog opens.
        int currentYear = tempCalendar.get(Calendar.YEAR);
        LinearLayout headerLayout = (LinearLayout) dialog.findViewById(IdRes.dialogHeader);
        headerLayout.setBackground(AppUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 0, Color.parseColor("#ffffff")));
        AppUtils.setPressableBackground(this, btn_Positive, 0, ColorRes.backgroundNormal, ColorRes.dialogAccent, ColorRes.monthHighlight, ColorRes.dialogAccent);
        AppUtils.setPressableBackground(this, btn_Negative, 0, ColorRes.backgroundNormal, ColorRes.dialogAccent, ColorRes.monthHighlight, ColorRes.dialogAccent);
        AppUtils.setupTextView(this, prevText, "<", Color.BLACK, 0, -1f);
        AppUtils.setupTextView(this, nextText, ">", Color.BLACK, 0, -1f);
        AppUtils.setPressableBackground(this, prevText, 0, ColorRes.backgroundNormal, ColorRes.dialogAccent, ColorRes.backgroundNormal, ColorRes.dialogAccent);
        AppUtils.setPressableBackground(this, nextText, 0, ColorRes.backgroundNormal, ColorRes.dialogAccent, ColorRes.backgroundNormal, ColorRes.dialogAccent);
        AppUtils.applyTypeface(this, btn_Positive, getString(StringRes.buttonFont));
        AppUtils.applyTypeface(this, btn_Negative, getString(StringRes.buttonFont));
        yearText.setText(selectedYear + "");
        // Marks the month selected at opening with the oval highlight and white text; the other
        // eleven keep their layout styling.
        months[selectedMonth - 1].setBackground(AppUtils.createOvalDrawable(getResources().getColor(ColorRes.monthHighlight), 0, 0));
        months[selectedMonth - 1].setTextColor(Color.WHITE);
        // The summary is the month label, a comma and the year: a label X with year 2023 reads "X,
        // 2023".
        summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));

        prevText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // From 2016 one click reaches 2015; further clicks change nothing.
                if (selectedYear > 2015) {
                    selectedYear--;
                    yearText.setText(selectedYear + "");
                    summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                }
            }
        });

        nextText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // From currentYear - 1 one click reaches currentYear; further clicks change
                // nothing.
                if (selectedYear < currentYear) {
                    selectedYear++;
                    yearText.setText(selectedYear + "");
                    summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                }
            }
        });
        btn_Positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss, unlike cancel, does not fire the cancel listener, so the chosen year
                // and month are kept.
                dialog.dismiss();
                MessageListActivity.this.yearText.setText(selectedYear + "");
                // Only the year changed: the tab is already selected and reselecting it loads nothing.
                if (tabLayout.getSelectedTabPosition() == selectedMonth - 1) {
                    loadMessages();
                    return;
                }
                // A different tab fires onTabSelected, which sets selectedMonth from the position
                // (the same value) and calls loadMessages.
                tabLayout.getTabAt(selectedMonth - 1).select();
            }
        });
        btn_Negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // The negative button and Back both cancel the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface cancelled) {
                // The header label was never changed while the dialog was open, so restoring the
                // two fields fully undoes the edits.
                selectedYear = initialYear;
                selectedMonth = initialMonth;
            }
        });
        jan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {selectedMonth = Integer.parseInt(jan.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                // Exactly one view gets the highlight and white text; every other view loses its
                // background and turns black, so the previous selection is cleared.
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        feb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as January: tag to month, refresh the summary with the current year,
                // then move the highlight.
                selectedMonth = Integer.parseInt(feb.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        mar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMonth = Integer.parseInt(mar.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        apr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMonth = Integer.parseInt(apr.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        may.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMonth = Integer.parseInt(may.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        jun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the month does not touch selectedYear, so the summary keeps the year
                // chosen with the arrows.
                selectedMonth = Integer.parseInt(jun.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        jul.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMonth = Integer.parseInt(jul.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        aug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMonth = Integer.parseInt(aug.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        sep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMonth = Integer.parseInt(sep.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        oct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMonth = Integer.parseInt(oct.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        nov.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMonth = Integer.parseInt(nov.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
        dec.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With tag 12 this selects months[11], the last entry.
                selectedMonth = Integer.parseInt(dec.getTag().toString());
                summaryText.setText(months[selectedMonth - 1].getText().toString() + ", " + String.valueOf(selectedYear));
                for (int i = 0; i < months.length; i++){
                    if(selectedMonth == (i+1)){
                        int diableColor = getResources().getColor(ColorRes.monthHighlight);
                        months[i].setBackground(AppUtils.createOvalDrawable(diableColor,0, 0));
                        months[i].setTextColor(Color.WHITE);
                    }else {
                        months[i].setBackground(null);
                        months[i].setTextColor(Color.BLACK);
                    }
                }
            }
        });
    }

    /**
     * The message travels as a Serializable argument, so Message must stay Serializable. Each
     * call replaces whatever fragment sits in the detail container.
     */
    public void openMessageDetail(int position, Message message) {
        Bundle bundle = new Bundle();
        bundle.putInt("message_position", position);
        bundle.putSerializable("message_detail", message);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MessageDetailFragment fragment = new MessageDetailFragment();
        fragment.setArguments(bundle);
        // replace removes whatever fragment the container holds before adding the new one; commit
        // schedules the transaction rather than running it immediately.
        ft.replace(IdRes.detailContainer, fragment);
        ft.commit();
    }
    /**
     * Renders the overlay for the current helpStep through AppUtils.showHelpScreen, anchored to
     * the view that the step explains. This activity is passed as the HelpScreenView the overlay
     * reports to. A helpStep outside 1..3 leaves the anchor null and the texts empty.
     */
    public void showHelp() {
        String title = "";
        String message = "";
        View anchorView = null;
        boolean clickable = false;
        int anchorMode = 0;
        String nextButtonText = getResources().getString(StringRes.helpNext);
        // The do-not-show option mirrors the show flag, which defaults to true.
        boolean doNotshowMore = PrefsUtils.getBoolean2("pref_key_is_help_show_message", true,this);
        if (helpStep == helpStepFirst) {
            anchorView = helpAnchor;
            title = getResources().getString(StringRes.helpStepOneTitle);
            message = getResources().getString(StringRes.helpStepOneMessage);
            anchorMode = 1;
        }else if (helpStep == helpStepSecond) {
            anchorView = tabLayout;
            title = getResources().getString(StringRes.helpStepTwoTitle);
            message = getResources().getString(StringRes.helpStepTwoMessage);
            anchorMode = 1;
        } else if (helpStep == helpStepThird) {
            anchorView = composeButton;
            title = getResources().getString(StringRes.helpComposeTitle);
            message = getResources().getString(StringRes.helpComposeMessage);
            clickable = false;
            // On the portrait layout this is the final step, so the button reads as done, the
            // do-not-show option is off and the overlay is clickable. In landscape the walkthrough
            // goes on into the detail fragment from setExpanded.
            if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)) {
                nextButtonText = getResources().getString(StringRes.helpDone);
                doNotshowMore = false;
                clickable = true;
            }
        }
        // The last argument is the skip flag, default false, which setExpanded sets when the user
        // opts out.
        AppUtils.showHelpScreen(MessageListActivity.this, anchorView, title, nextButtonText, message, clickable, doNotshowMore, anchorMode, MessageListActivity.this, PrefsUtils.getBoolean2("pref_key_is_help_skip_show_message", false,this));
    }

    /**
     * Missing keys leave the matching Message fields unset. The JSON "UserID" goes to the
     * message's user id, while setUserID always stores the signed-in user's code as the owner.
     */
    public void parseMessageList(String response) {
        // Uses the live selection; the task path calls the private overload with the year and
        // month it captured.
        parseMessageList(response, selectedYear, selectedMonth);
    }
    /**
     * Builds the whole list and saves only after the loop. A JSONException anywhere, whether from
     * an unparsable or empty body or a value of the wrong type, therefore saves nothing, not even
     * messages parsed earlier.
     */
    private void parseMessageList(String response, int year, int month) {
        CopyOnWriteArrayList<Message> messageList = new CopyOnWriteArrayList<Message>();
        try {
            JSONObject responseObject = new JSONObject(response);
            // isNull is true both for a missing key and for a JSON null, and either case yields an
            // empty list.
            if (!responseObject.isNull("MessageList")) {
                JSONArray messageArray = responseObject.getJSONArray("MessageList");
                for (int i = 0; i < messageArray.length(); i++) {
                    Message message = new Message();
                    JSONObject messageObject = messageArray.getJSONObject(i);
                    if (AppUtils.jsonHasKey(messageObject, "MessageID")) {
                        message.setMessageId(messageObject.getString("MessageID"));
                    }
                    if (AppUtils.jsonHasKey(messageObject, "ParentMessageId")) {
                        message.setParentMessageId(messageObject.getString("ParentMessageId"));
                    }
                    if (AppUtils.jsonHasKey(messageObject, "Title")) {
                        message.setTitle(messageObject.getString("Title"));
                    }
                    if (AppUtils.jsonHasKey(messageObject, "SubTitle")) {
                        message.setSubTitle(messageObject.getString("SubTitle"));
                    }
                    if (AppUtils.jsonHasKey(messageObject, "Content")) {
                        message.setContent(messageObject.getString("Content"));
                    }
                    if (AppUtils.jsonHasKey(messageObject, "DateTime")) {
                        message.setDate(messageObject.getString("DateTime"));
                    }
                    if (AppUtils.jsonHasKey(messageObject, "ModifiedTime")) {
                        message.setModifiedDate(messageObject.getString("ModifiedTime"));
                    }
                    if (AppUtils.jsonHasKey(messageObject, "UserID")) {
                        message.setMessageUserId(messageObject.getString("UserID"));
                    }

                    message.setUserID(AppUtils.getUserCode(this));

                    if (AppUtils.jsonHasKey(messageObject, "RoleName")) {
                        message.setRoleName(messageObject.getString("RoleName"));
                    }
                    if (AppUtils.jsonHasKey(messageObject, "IsReply")) {
                        // IsReply and IsDeleted are read as integers before AppUtils.isTrue
                        // converts them. A value that is neither a number nor a numeric string
                        // throws and aborts the whole parse.
                        message.setReply(AppUtils.isTrue(messageObject.getInt("IsReply")));
                    }
                    if (AppUtils.jsonHasKey(messageObject, "IsDeleted")) {
                        message.setDeleted(AppUtils.isTrue(messageObject.getInt("IsDeleted")));
                    }
                    // The raw array is kept as a string and also expanded into Attachment objects.
                    // Each URL passes through HttpClient.buildUrl, and each attachment takes the
                    // message id already set on its message.
                    if (!messageObject.isNull("AttachmentUrl")) {
                        JSONArray attachmentArray = messageObject.getJSONArray("AttachmentUrl");
                        message.setAttachmentUrl(attachmentArray.toString());
                        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                        for (int j = 0; j < attachmentArray.length(); j++) {
                            Attachment messageAttachment = new Attachment();
                            JSONObject attachmentObject = attachmentArray.getJSONObject(j);
                            if (AppUtils.jsonHasKey(attachmentObject, "url")) {
                                messageAttachment.setServerUrl(HttpClient.buildUrl(attachmentObject.getString("url")));
                            }
                            if (AppUtils.jsonHasKey(attachmentObject, "size")) {
                                messageAttachment.setSize(attachmentObject.getString("size"));
                            }
                            messageAttachment.setMessageId(message.getMessageId());
                            attachments.add(messageAttachment);
                        }
                        message.setAttachmentList(attachments);
                    }
                    messageList.add(message);
                }
            }
            // An empty result stores neither the date nor any messages, so the next load for that
            // month sends the same last-download date again.
            if (messageList.size() > 0) {
                // ludt is stored under the same key loadMessages reads, so the next fetch for this
                // month sends it as the last-download date.
                if (!responseObject.isNull("ludt")) {
                    String lastDownloadDateTime = responseObject.getString("ludt");
                    // This runs on the task's background thread; the date is filed under the
                    // year and month passed in.
                    PrefsUtils.putString2(String.format("%1$s_%2$s_%3$s_pref_message_last_downloaddate",String.valueOf(year),String.valueOf(month),AppUtils.getUserCode(this)), lastDownloadDateTime, this);
                }
                String jobName = getResources().getString(StringRes.messageStore);
                LocalStore store = AppRepository.getInstance(this).getStore(jobName);
                // Saved to the store named by the messageStore string, the same store the task
                // then reads from.
                store.saveMessages(messageList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void setLoading(boolean loading) {
    }
    /**
     * Called as each help step is left, with isDoNotShow carrying the opt-out. Opting out sets the
     * skip flag and clears the show flag, so setupTabs no longer starts the walkthrough, but the
     * current run still advances.
     */
    @Override
    public void setExpanded(boolean isDoNotShow) {
        if (isDoNotShow){
            PrefsUtils.putBoolean2("pref_key_is_help_skip_show_message", true,this);
            if (PrefsUtils.getBoolean2("pref_key_is_help_show_message", true,this)) {
                PrefsUtils.putBoolean2("pref_key_is_help_show_message", false,this);
            }
        }
        // Trace: from step 2 this makes 3 and shows the compose step. From 3 it makes 4, shows
        // nothing here and, in landscape, starts the detail fragment's tips at step 1.
        helpStep++;
        if ( helpStep != 0 && helpStep <= helpStepThird) {
            showHelp();
        }
        if (helpStep == helpStepThird + 1) {
            if (!AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this)) {
                // Only in landscape, and only when a detail fragment occupies the container;
                // otherwise the walkthrough ends at step 3.
                MessageDetailFragment fragment = (MessageDetailFragment) getSupportFragmentManager().findFragmentById(IdRes.detailContainer);
                if (fragment != null) {
                    if (isDoNotShow){
                        PrefsUtils.putBoolean2("pref_key_is_help_skip_show_message", true,this);
                    }
                    fragment.helpTipStep = 1;
                    fragment.showHelpTip();
                }
            }
        }
    }
    /**
     * Every path dismisses the progress dialog. A non-empty message with code 600 ends silently,
     * any other non-empty message is shown as it is, and a null job or empty message shows the
     * generic error string.
     */
    @Override
    public void onJobFailed(Job job) {
        String message = "";
        int errorCode = 0;
        if (job != null && job.getMessage() != null && !job.getMessage().equals("")) {
            errorCode = job.getCode();

            AppUtils.dismissProgressDialog();
            if (errorCode == 600) {
                return;
            } else {
                message = job.getMessage();
            }
        } else {
            AppUtils.dismissProgressDialog();
            message = getResources().getString(StringRes.errorMessage);
        }
        AppUtils.showToast(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
    }
    /**
     * For the message list call the job message carries the response body, which is handed to a
     * fresh LoadMessagesTask for parsing. Other sources and empty titles are ignored.
     */
    @Override
    public void onJobFinished(Job job) {
        ApiEndpoint source = job.getSource();
        if (job.getMessage() != null && !job.getMessage().equals("")) {
            switch (source) {
                case USER_GET_MESSAGE_LIST:
                    // Same replacement as in loadMessages: a still-running task is cancelled so
                    // that only the newest response reaches the fragment.
                    if (loadTask != null) {
                        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                            loadTask.cancel(true);
                            AppUtils.dismissProgressDialog();
                        }
                        loadTask = null;
                    }
                    loadTask = new LoadMessagesTask();
                    // The new task captures selectedYear and selectedMonth now, when the response
                    // arrives, not when the request was sent.
                    loadTask.execute(job.getMessage());
                    break;
                default:
                    break;

            }
        }
    }
    /**
     * Turns off the automatic walkthrough and leaves the skip flag as it is.
     */
    @Override
    public void onRetry() {
        PrefsUtils.putBoolean2("pref_key_is_help_show_message", false,this);
    }
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }  else if (view == filterButton) {
            showYearPicker();
        } else if (view == composeButton) {
            // Composing needs network; offline shows the same toast as loadMessages.
            if (AppUtils.isNetworkConnected(this)) {
                Intent messageIntent = new Intent(MessageListActivity.this, ComposeMessageActivity.class);
                startActivity(messageIntent);
            } else {
                AppUtils.showToast(this, getResources().getString(StringRes.noInternetMessage), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }else if (view == helpButton) {
            // Restarts from step 1, even after the automatic walkthrough has been turned off.
            helpStep = 1;
            showHelp();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews finds the views and sets today's month and year, the click
        // listeners attach to those views, and setupTabs builds the tabs, selects today's month
        // and starts the first load.
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Uses the same test as applyWindowSettings, so the layout matches the forced orientation.
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)) {
            setContentView(LayoutRes.messageListPortrait);
        }
        else {
            setContentView(LayoutRes.messageListLandscape);
        }
        initViews();
        applyWindowSettings();
        setClickListeners();
        setupTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh flag is cleared before reloading so the reload happens once; onPostExecute
        // clears it again after it delivers a list.
        boolean isRefreshList = PrefsUtils.getBoolean2("pref_key_is_refresh_message_list", false, this);
        if(isRefreshList){
            PrefsUtils.putBoolean2("pref_key_is_refresh_message_list", false,this);
            Log.d("SAN", "call on resume");
            loadMessages();
        }
    }

    /**
     * Holds the month fragments and their titles as two parallel lists, matched index for index.
     * getItem returns the instances created in setupTabs, which lets LoadMessagesTask reach a
     * tab's fragment by position.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition(Object object){
            return super.getItemPosition(object);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }
    }
    /**
     * Parses a response (if any), then returns the stored list for the user and the month and
     * year selected when the task was created. The result is delivered to the selected tab's
     * fragment only while that month and year are still selected.
     */
    public class LoadMessagesTask extends AsyncTask<String, Void, Object> {
        /**
         * Field initializers run in the constructor on the creating thread, so these hold the
         * selection as it was when the task was built.
         */
        private final int taskYear = selectedYear;
        private final int taskMonth = selectedMonth;
        @Override
        protected Object doInBackground(String... jsonResponse) {
            // jsonResponse[0] is either a response body or the empty string from loadMessages,
            // which parses to nothing.
            parseMessageList(jsonResponse[0], taskYear, taskMonth);
            String jobName = getResources().getString(StringRes.messageStore);
            LocalStore store = AppRepository.getInstance(MessageListActivity.this).getStore(jobName);
            // Reads back everything stored for this user, month and year, which includes rows
            // saved by earlier downloads.
            return store.getMessagesByDate(AppUtils.getUserCode(MessageListActivity.this), taskMonth, taskYear);
        }
        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // Dismissed before the stale check, so a dropped result still closes the dialog.
            AppUtils.dismissProgressDialog();
            // Resets a per-user value to 0; the key repeats the user code, so U7 gives
            // U7_U7_pref_key_message_download_diff.
            PrefsUtils.putInt2(String.format("%1$s_%2$s_pref_key_message_download_diff",AppUtils.getUserCode(MessageListActivity.this), AppUtils.getUserCode(MessageListActivity.this)), 0, MessageListActivity.this);
            // A result for a month or year that is no longer selected is dropped, and the newer
            // selection loads for itself.
            if (taskMonth != selectedMonth || taskYear != selectedYear) {
                return;
            }
            try {
                // The cast and the update sit inside the try, so a wrong result type or a missing
                // fragment is logged instead of thrown.
                CopyOnWriteArrayList<Message> messageList = (CopyOnWriteArrayList<Message>) object;
                TabPagerAdapter pagerAdapter = (TabPagerAdapter) viewPager.getAdapter();
                // The selected tab's position indexes the adapter; because the stale check passed,
                // this is the task's own month fragment.
                MessageListFragment listFragment = (MessageListFragment) pagerAdapter.getItem(tabLayout.getSelectedTabPosition());
                listFragment.updateMessageList(messageList);
                PrefsUtils.putBoolean2("pref_key_is_refresh_message_list", false, MessageListActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(getResources().getString(StringRes.loadingMessage), MessageListActivity.this);
        }
    }
}
