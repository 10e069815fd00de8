/*
 * Shows the stored user profile, lets the user change their password through a dialog, and offers
 * a hidden gesture that copies the app database to external app storage. onCreateView inflates and
 * binds the views. onActivityCreated then fills them from saved preferences, styles them and
 * attaches listeners, in that order, since each step uses views bound earlier. The password dialog
 * checks the input locally, sends the change through ApiManager and finishes the activity on
 * either callback. Five quick taps on versionTapView open a credentials dialog; matching
 * credentials start DatabaseRestoreTask, which copies the database file and restarts the app on
 * success.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.api.Job;
import app.api.JobListener;

import data.ApiManager;

import res.BoolRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class ProfileFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * All view fields are assigned in bindViews and stay null until onCreateView has run.
     */
    TextView titleView, subtitleView, footerView, phoneView, joinDateView, emailView, contactOneView,
            contactTwoView, nameView, roleView, addressView;
    TextView labelAView, labelBView, labelCView, labelDView, labelFView, labelGView, versionTapView;
    TextView statusView, fieldYView, fieldZView;
    /**
     * Each row is hidden as a whole when its stored value is empty, so no blank label is left on
     * screen.
     */
    LinearLayout addressRow, contactOneRow, contactTwoRow, emailRow;
    View rootView = null;
    Button  changePasswordButton;
    private Dialog mDialog;
    /**
     * mCount holds the number of taps in the current window, and mStartMills holds the time of the
     * window's first tap, or 0 before any tap.
     */
    private int mCount = 0;
    private long mStartMills = 0;
    /**
     * The display format is day, abbreviated month and four-digit year. Locale.ENGLISH keeps month
     * names the same whatever the device language is.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /**
     * Parses stored timestamps that have no zone. parse reads from the start of the string, so any
     * text after the seconds is ignored; a value that does not match up to the seconds throws
     * ParseException.
     */
    SimpleDateFormat inputDateFormat
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is filled in when the fragment is detached, since every later step needs the
        // activity.
        if (getActivity() == null || !isAdded())
            return;

        // Values are loaded before fonts and listeners. All four calls depend on bindViews having
        // run in onCreateView.
        loadSavedDetails();
        applyFonts();
        setupIcon();
        bindListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_profile, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Every profile text view gets the regular font. The change-password button also gets a
     * pressable rounded background and the primary text colour.
     */
    private void applyFonts() {
        AppUtils.applyTypeface(getActivity(), titleView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), subtitleView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), footerView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), fieldYView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), fieldZView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), labelAView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), labelBView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), labelCView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), labelDView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), labelFView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), labelGView, getString(StringRes.font_regular));

        AppUtils.applyTypeface(getActivity(), nameView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), emailView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), contactOneView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), contactTwoView, getString(StringRes.font_regular));

        AppUtils.applyTypeface(getActivity(), roleView, getString(StringRes.font_regular));

        AppUtils.applyTypeface(getActivity(), joinDateView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), phoneView, getString(StringRes.font_regular));

        AppUtils.applyTypeface(getActivity(), addressView, getString(StringRes.font_regular));
        AppUtils.applyTypeface(getActivity(), statusView, getString(StringRes.font_regular));

        AppUtils.setPressableRoundedBackground(getActivity(), changePasswordButton, 1, ColorRes.white,
                ColorRes.button_fill, ColorRes.primary, ColorRes.primary, 10);
        changePasswordButton.setTextColor(getResources().getColor(ColorRes.primary));
        AppUtils.applyTypeface(getActivity(), changePasswordButton, getString(StringRes.font_regular));
    }

    private void setupIcon() {
        AppUtils.setupTextView(getActivity(), versionTapView, "â", Color.BLACK, 0, -1.0f);
        AppUtils.setPressableBackground(getActivity(), versionTapView, 0, ColorRes.white, ColorRes.icon_tint, ColorRes.white, ColorRes.white);
    }

    /**
     * The casts assume each id in the inflated layout is of the matching widget type; a different
     * type throws ClassCastException here.
     */
    private void bindViews() {
        nameView = (TextView) rootView.findViewById(IdRes.tv_name);
        emailView = (TextView) rootView.findViewById(IdRes.tv_email);
        contactOneView = (TextView) rootView.findViewById(IdRes.tv_contact_one);
        contactTwoView = (TextView) rootView.findViewById(IdRes.tv_contact_two);
        roleView = (TextView) rootView.findViewById(IdRes.tv_role);
        joinDateView = (TextView) rootView.findViewById(IdRes.tv_join_date);
        phoneView = (TextView) rootView.findViewById(IdRes.tv_phone);
        addressView = (TextView) rootView.findViewById(IdRes.tv_address);
        statusView = (TextView) rootView.findViewById(IdRes.tv_status);
        changePasswordButton = (Button) rootView.findViewById(IdRes.btn_change_password);

        titleView = (TextView) rootView.findViewById(IdRes.tv_title);
        subtitleView = (TextView) rootView.findViewById(IdRes.tv_subtitle);
        footerView = (TextView) rootView.findViewById(IdRes.tv_footer);

        labelAView = (TextView) rootView.findViewById(IdRes.tv_label_a);
        labelBView = (TextView) rootView.findViewById(IdRes.tv_label_b);
        labelCView = (TextView) rootView.findViewById(IdRes.tv_label_c);
        labelDView = (TextView) rootView.findViewById(IdRes.tv_label_d);
        labelFView = (TextView) rootView.findViewById(IdRes.tv_label_f);
        labelGView = (TextView) rootView.findViewById(IdRes.tv_label_g);

        fieldYView = (TextView) rootView.findViewById(IdRes.tv_field_y);
        fieldZView = (TextView) rootView.findViewById(IdRes.tv_field_z);

        emailRow = (LinearLayout) rootView.findViewById(IdRes.ll_email);
        contactOneRow = (LinearLayout) rootView.findViewById(IdRes.ll_contact_one);
        contactTwoRow = (LinearLayout) rootView.findViewById(IdRes.ll_contact_two);
        addressRow = (LinearLayout) rootView.findViewById(IdRes.ll_address);

        versionTapView = (TextView) rootView.findViewById(IdRes.tv_version_tap);
    }


    /**
     * Relaunches the app's launch activity. NEW_TASK with CLEAR_TASK drops the current task's
     * activities, and NO_HISTORY keeps the relaunched activity off the back stack once the user
     * leaves it. The "isExit" extra is set to true for the receiving activity to read.
     */
    private void restartApp() {
        Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.putExtra("isExit", true);
        startActivity(mStartActivity);
    }


    /**
     * Fills the profile from AppUtils getters and PrefsUtils keys. The PrefsUtils keys read with
     * an empty-string default, so a missing key behaves like an empty value.
     */
    private void loadSavedDetails() {
        if (!AppUtils.getUserName(getActivity()).isEmpty()) {
            nameView.setText(AppUtils.getUserName(getActivity()));

        } else {
            addressRow.setVisibility(View.GONE);
        }
        statusView.setText(AppUtils.getUserStatus(getActivity()));
        String batchName = AppUtils.getBatchName(getActivity());
        String centerName = AppUtils.getCenterName(getActivity());
        // The batch name is shown in addressView and the center name in phoneView.
        addressView.setText(batchName);
        phoneView.setText(centerName);

        // A stored value is parsed with inputDateFormat and shown with dateFormat. If parsing
        // throws, the raw stored text is shown instead, so a stored value is never left off
        // screen; an empty value leaves joinDateView untouched.
        String doa = PrefsUtils.getString2("pref_uservo_doa", "", getActivity());
        if (!TextUtils.isEmpty(doa)) {
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(inputDateFormat.parse(doa));
                Date ret = cal.getTime();
                String formatdDoa = dateFormat.format(ret).toString();
                joinDateView.setText(formatdDoa);
            } catch (ParseException e) {
                e.printStackTrace();
                joinDateView.setText(doa);
            }
        }

        if (!AppUtils.getUserRole(getActivity()).isEmpty()) {
            String role = AppUtils.getUserRole(getActivity());
            // Underscores become spaces for display, so "SITE_ADMIN" is shown as "SITE ADMIN".
            role = role.replace("_", " ");
            roleView.setText(role);
        }
        // Each optional contact field is read once to test for emptiness and again to fill the
        // text. When it is empty, the whole row is hidden.
        if (TextUtils.isEmpty(PrefsUtils.getString2("pref_uservo_contact1", "", getActivity())))
            contactOneRow.setVisibility(View.GONE);
        else
            contactOneView.setText(PrefsUtils.getString2("pref_uservo_contact1", "", getActivity()));

        if (TextUtils.isEmpty(PrefsUtils.getString2("pref_uservo_emailid", "", getActivity())))
            emailRow.setVisibility(View.GONE);
        else
            emailView.setText(PrefsUtils.getString2("pref_uservo_emailid", "", getActivity()));

        if (TextUtils.isEmpty(PrefsUtils.getString2("pref_uservo_contact2", "", getActivity())))
            contactTwoRow.setVisibility(View.GONE);
        else
            contactTwoView.setText(PrefsUtils.getString2("pref_uservo_contact2", "", getActivity()));

    }

    /**
     * binding clickListeners
     */
    private void bindListeners() {
        versionTapView.setOnTouchListener(this);
        changePasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the change-password button is handled; clicks from any other view do nothing.
        if (v == changePasswordButton) {
            final Dialog dialog = new Dialog(getActivity(), StyleRes.AppDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutRes.dialog_change_pwd);
            // Outside taps do not dismiss the dialog, and ADJUST_RESIZE resizes the window so the
            // fields stay visible above the soft keyboard.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            dialog.show();

            final EditText oldPassword = (EditText) dialog
                    .findViewById(IdRes.et_old_pwd);
            final EditText newPassword = (EditText) dialog
                    .findViewById(IdRes.et_new_pwd);
            final EditText confirmPassword = (EditText) dialog
                    .findViewById(IdRes.et_pwd);

            AppUtils.disableTextSelection(confirmPassword, getActivity());
            AppUtils.disableTextSelection(newPassword, getActivity());
            AppUtils.disableTextSelection(oldPassword, getActivity());

            AppUtils.applyTypeface(getActivity(), dialog.findViewById(IdRes.tv_change), getString(StringRes.font_bold));
            AppUtils.applyTypeface(getActivity(), oldPassword, getString(StringRes.font_regular));
            AppUtils.applyTypeface(getActivity(), newPassword, getString(StringRes.font_regular));
            AppUtils.applyTypeface(getActivity(), confirmPassword, getString(StringRes.font_regular));
            AppUtils.applyTypeface(getActivity(), dialog.findViewById(IdRes.tv_change), getString(StringRes.font_bold));
            AppUtils.applyTypeface(getActivity(), dialog.findViewById(IdRes.btn_cancel), getString(StringRes.font_bold));
            AppUtils.applyTypeface(getActivity(), dialog.findViewById(IdRes.btn_save), getString(StringRes.font_bold));
            AppUtils.setPressableBackground(getActivity(), dialog.findViewById(IdRes.btn_save), 0, ColorRes.positive, ColorRes.positive_dark, ColorRes.white, ColorRes.white);
            AppUtils.setPressableBackground(getActivity(), dialog.findViewById(IdRes.btn_cancel), 0, ColorRes.white, ColorRes.neutral, ColorRes.white, ColorRes.white);
            dialog.findViewById(IdRes.btn_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(IdRes.btn_save).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Trimming means an entry made only of spaces becomes empty and fails the
                    // required-field check below.
                    String newPwd = newPassword.getText().toString().trim();
                    String oldPwd = oldPassword.getText().toString().trim();
                    String cfrmPwd = confirmPassword.getText().toString().trim();

                    newPwd.replace("\\s", "");
                    // All three fields are required. On a missing value a toast is shown and the
                    // dialog stays open for correction.
                    if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(cfrmPwd)) {
                        AppUtils.showToast(getActivity(), getResources().getString(StringRes.msg_fill_all_fields), Toast.LENGTH_SHORT, Gravity.CENTER);
                        return;
                    }
                    // When the new password and the confirmation match, the dialog closes before
                    // the request, so only the progress dialog stays on screen. On a mismatch the
                    // dialog stays open with a toast.
                    if (newPwd.equals(cfrmPwd)) {
                        dialog.dismiss();
                        AppUtils.showProgressDialog(getResources().getString(StringRes.msg_updating_password), getActivity());
                        // Both callbacks dismiss the progress dialog before checking attachment,
                        // so it is not left showing when the fragment has gone.
                        ApiManager.getInstance(getActivity()).getApi().changePassword(oldPwd, newPwd, ApiEndpoint.USER_CHANGE_PASSWORD, new JobListener() {
                            @Override
                            public void onJobFailed(Job job) {
                                AppUtils.dismissProgressDialog();
                                // After this check getActivity() is non-null for the toast and
                                // finish() below.
                                if (!isAdded() || getActivity() == null)
                                    return;
                                // Uses the job's message when it is present and non-empty, and
                                // otherwise a fixed string. Both branches then finish the
                                // activity.
                                if (job != null && job.getMessage() != null && !job.getMessage().equals(""))
                                    AppUtils.showToast(getActivity(), job.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                else
                                    AppUtils.showToast(getActivity(), getResources().getString(StringRes.msg_password_changed), Toast.LENGTH_SHORT, Gravity.CENTER);
                                getActivity().finish();
                            }

                            @Override
                            public void onJobFinished(Job job) {
                                AppUtils.dismissProgressDialog();
                                if (!isAdded() || getActivity() == null)
                                    return;
                                AppUtils.showToast(getActivity(), job.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                getActivity().finish();
                            }
                        });
                    } else {

                        AppUtils.showToast(getActivity(), getResources().getString(StringRes.msg_password_mismatch), Toast.LENGTH_SHORT, Gravity.CENTER);

                    }
                }

            });

        }
    }

    /**
     * Counts only ACTION_DOWN events and consumes them by returning true. All other actions return
     * false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            long eventDuration = now - mStartMills;
            // The window starts at the first tap, not the last one. With taps at 0, 0.5, 1, 1.5
            // and 2 seconds, mCount goes 1 to 5 and the dialog opens on the fifth tap. A tap more
            // than 3000 ms after the window start resets mCount to 1. A sixth tap inside the same
            // window makes 6, so no second dialog opens until the window resets.
            if (mStartMills == 0 || eventDuration > 3000) {
                mStartMills = now;
                mCount = 1;
            } else {
                mCount++;
            }

            // five taps within three seconds open the database backup dialog
            if (mCount == 5) {
                // Builds a fresh dialog on each fifth tap, styled like the password dialog: no
                // title, no dismissal on outside touch, and a transparent window background.
                final Dialog mDialog = new Dialog(getActivity(), StyleRes.AppDialogTheme);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(LayoutRes.dialog_db_backup);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

                final Button cancelButton = (Button) mDialog.findViewById(IdRes.btn_cancel);
                final Button submitButton = (Button) mDialog.findViewById(IdRes.btn_confirm);
                final EditText securityPinTxt = (EditText) mDialog.findViewById(IdRes.et_security_pin);
                final EditText securityKeyTxt = (EditText) mDialog.findViewById(IdRes.et_security_key);

                // A boolean resource decides whether both fields start filled with the same
                // resource strings that the submit check compares against.
                if (getResources().getBoolean(BoolRes.prefill_security_credentials)) {
                    securityPinTxt.setText(getResources().getString(StringRes.security_pin));
                    securityKeyTxt.setText(getResources().getString(StringRes.security_key));
                }

                AppUtils.setPressableBackground(getActivity(), submitButton, 0, ColorRes.positive, ColorRes.positive_dark,
                        ColorRes.white, ColorRes.white);
                AppUtils.setPressableBackground(getActivity(), cancelButton, 0, ColorRes.white, ColorRes.neutral,
                        ColorRes.white, ColorRes.white);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimmed input is checked in order, PIN first and then key, so each
                        // submit shows at most one toast.
                        String securityPin = securityPinTxt.getText().toString().trim();
                        String secretKey = securityKeyTxt.getText().toString().trim();

                        if (securityPin.isEmpty())
                            AppUtils.showToast(getActivity(), getResources().getString(StringRes.msg_enter_security_pin), Toast.LENGTH_SHORT, Gravity.CENTER);
                        else if (secretKey.isEmpty())
                            AppUtils.showToast(getActivity(), getResources().getString(StringRes.msg_enter_security_key), Toast.LENGTH_SHORT, Gravity.CENTER);
                        else {
                            // Both values must equal their resource strings exactly. On a match
                            // the dialog closes and the backup task starts; otherwise the dialog
                            // stays open with an error toast.
                            if (securityPin.equals(getResources().getString(StringRes.security_pin)) && secretKey.equals(getResources().getString(StringRes.security_key))) {
                                mDialog.dismiss();
                                new DatabaseRestoreTask().execute();
                            } else
                                AppUtils.showToast(getActivity(), getResources().getString(StringRes.msg_invalid_security_credentials), Toast.LENGTH_SHORT, Gravity.CENTER);

                        }
                    }
                });
                mDialog.show();
            }
            return true;
        }

        return false;
    }


    /**
     * Copies the app's database file into an "internalDB" folder under the app-specific external
     * files directory. The result is true only when AppUtils.copyFile reports success.
     */
    private class DatabaseRestoreTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // getActivity() returns null once the fragment is detached, and the task then reports
            // failure without touching files.
            Context context = getActivity();
            if (context == null)
                return false;
            File internalDBPath = context.getDatabasePath("roboasses.db");
            // When the source database does not exist, the copy is skipped and the task returns
            // false.
            if (internalDBPath.exists()) {
                try {
                    // The folder is created only when absent. The copy's own result then decides
                    // what the task returns.
                    File takePath = new File(context.getExternalFilesDir(null), "internalDB");
                    if (!takePath.exists()) {
                        takePath.mkdir();
                    }
                    String internalDB = takePath.getAbsolutePath() +
                            File.separator + "roboasses.db";
                    String internalSourcePath = internalDBPath.getAbsolutePath();

                    return AppUtils.copyFile(internalSourcePath, internalDB, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // When the fragment is no longer added, no toast or restart is shown.
            if (!isAdded())
                return;
            // On success a toast is shown and the app restarts through restartApp. On failure a
            // fixed failure message is shown and the app keeps running.
            if (aBoolean) {
                AppUtils.showToast(getActivity(), getResources().getString(StringRes.msg_backup_done), Toast.LENGTH_SHORT, Gravity.CENTER);
                restartApp();
            } else {
                AppUtils.showToast(getActivity(), "Backup failed", Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        }
    }


}
