/*
 * Displays the signed-in user's profile from stored preferences and offers a password change
 * through a dialog. onCreateView inflates the layout and binds every view. onActivityCreated then
 * fills in values, applies fonts and backgrounds, styles the touch view and attaches listeners, so
 * binding has to come first. Phone numbers are masked, and the stored date is reformatted before
 * it is shown. The change-password button opens a dialog that checks three fields and calls the
 * API client; either outcome shows a toast and finishes the host activity.
 */
package app.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import data.ApiManager;

import app.api.Job;
import app.api.JobListener;

import app.ui.ApiEndpoint;
import app.resources.ids.DimenIds;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.ColorRes;

import app.ui.PrefsUtils;
import app.ui.AppUtils;

public class UserProfileFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {
    TextView spiCodeText;
    TextView emailText;
    TextView contact1Text;
    TextView contact2Text;
    TextView productText;
    TextView doaText;
    TextView centerText;
    TextView batchText;
    TextView touchView;
    TextView headerText;
    TextView spiCodeLabel;
    TextView emailLabel;
    TextView contact1Label;
    TextView contact2Label;
    TextView productLabel;
    TextView doaLabel;
    TextView centerLabel;
    TextView batchLabel;
    TextView deviceIdText;
    TextView infoLabel;
    TextView deviceIdLabel;
    Button changePasswordButton;
    LinearLayout emailLayout;
    LinearLayout contact1Layout;
    LinearLayout contact2Layout;
    LinearLayout spiCodeLayout;
    /**
     * Number of ACTION_DOWN events on touchView in the current three-second run. It is reset to 1
     * when a new run starts.
     */
    private int mCount = 0;
    /**
     * Time in milliseconds of the first tap of the current run. Zero means no tap has been seen
     * yet.
     */
    private long mStartMills = 0L;
    View rootView = null;
    /**
     * Parses text made of year-month-day, a literal T, and then hours:minutes:seconds. The English
     * locale keeps parsing independent of the device locale.
     */
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    /**
     * Formats a date as day, abbreviated English month name, and four-digit year.
     */
    final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    private Dialog mDialog;

    /**
     * Gives every label and value view the body font, then gives the change-password button a
     * rounded pressable background, the button colour as its text colour, and the same font. The
     * font name is looked up again for each view.
     */
    private void applyTexts() {
        AppUtils.applyTypeface(getActivity(), headerText, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), spiCodeLabel, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), emailLabel, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), contact1Label, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), contact2Label, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), productLabel, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), doaLabel, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), centerLabel, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), batchLabel, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), infoLabel, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), deviceIdLabel, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), spiCodeText, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), emailText, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), contact1Text, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), contact2Text, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), productText, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), doaText, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), centerText, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), batchText, getString(StringRes.bodyFont));
        AppUtils.applyTypeface(getActivity(), deviceIdText, getString(StringRes.bodyFont));
        AppUtils.setPressableRoundedBackground(getActivity(), changePasswordButton, 1, ColorRes.baseColor, ColorRes.buttonPressedColor, ColorRes.buttonColor, ColorRes.buttonColor, 10);
        changePasswordButton.setTextColor(getResources().getColor(ColorRes.buttonColor));
        AppUtils.applyTypeface(getActivity(), changePasswordButton, getString(StringRes.bodyFont));
    }

    private void styleTouchView() {
        // Gives the touch view its fixed text in black, plus a background that shows the pressed
        // colour while touched.
        AppUtils.setupTextView(getActivity(), touchView, "â", Color.BLACK, 0, -1f);
        AppUtils.setPressableBackground(getActivity(), touchView, 0, ColorRes.baseColor, ColorRes.touchPressedColor, ColorRes.baseColor, ColorRes.baseColor);
    }

    private void bindViews() {
        // Every lookup reads from rootView, so this must run after the inflate in onCreateView;
        // otherwise rootView is still null.
        spiCodeText = (TextView) rootView.findViewById(IdRes.spiCodeText);
        emailText = (TextView) rootView.findViewById(IdRes.emailText);
        contact1Text = (TextView) rootView.findViewById(IdRes.contact1Text);
        contact2Text = (TextView) rootView.findViewById(IdRes.contact2Text);
        productText = (TextView) rootView.findViewById(IdRes.productText);
        doaText = (TextView) rootView.findViewById(IdRes.doaText);
        centerText = (TextView) rootView.findViewById(IdRes.centerText);
        batchText = (TextView) rootView.findViewById(IdRes.batchText);
        deviceIdText = (TextView) rootView.findViewById(IdRes.deviceIdText);
        changePasswordButton = (Button) rootView.findViewById(IdRes.changePasswordButton);
        headerText = (TextView) rootView.findViewById(IdRes.headerText);
        spiCodeLabel = (TextView) rootView.findViewById(IdRes.spiCodeLabel);
        emailLabel = (TextView) rootView.findViewById(IdRes.emailLabel);
        contact1Label = (TextView) rootView.findViewById(IdRes.contact1Label);
        contact2Label = (TextView) rootView.findViewById(IdRes.contact2Label);
        productLabel = (TextView) rootView.findViewById(IdRes.productLabel);
        doaLabel = (TextView) rootView.findViewById(IdRes.doaLabel);
        centerLabel = (TextView) rootView.findViewById(IdRes.centerLabel);
        batchLabel = (TextView) rootView.findViewById(IdRes.batchLabel);
        infoLabel = (TextView) rootView.findViewById(IdRes.infoLabel);
        deviceIdLabel = (TextView) rootView.findViewById(IdRes.deviceIdLabel);
        emailLayout = rootView.findViewById(IdRes.emailLayout);
        contact1Layout = rootView.findViewById(IdRes.contact1Layout);
        contact2Layout = rootView.findViewById(IdRes.contact2Layout);
        spiCodeLayout = rootView.findViewById(IdRes.spiCodeLayout);
        touchView = rootView.findViewById(IdRes.touchView);
    }

    private void loadUserData() {
        // When the stored code is empty, the whole row is hidden rather than shown blank.
        if(!AppUtils.getUserSpiCode(getActivity()).isEmpty())
            spiCodeText.setText(AppUtils.getUserSpiCode(getActivity()));
        else
            spiCodeLayout.setVisibility(View.GONE);
        deviceIdText.setText(AppUtils.getDeviceId(getActivity()));
        String batchName = AppUtils.getBatchName(getActivity());
        String centerName = AppUtils.getCenterName(getActivity());
        // Batch and center are set whether or not they are empty; unlike the other rows, their
        // rows are never hidden.
        batchText.setText(batchName);
        centerText.setText(centerName);

        // When the stored value does not match isoDateFormat, the stored text is shown as it is.
        String date = PrefsUtils.getString2("pref_uservo_doa", "", getActivity());
        if (!TextUtils.isEmpty(date)) {

            Calendar calendar = Calendar.getInstance();
            try {
                // A value in isoDateFormat's shape is converted to displayDateFormat. Because
                // parse reads from the start of the text, characters after the seconds are ignored
                // and the value still converts.
                calendar.setTime(isoDateFormat.parse(date));
                Date calendarDate = calendar.getTime();
                String parsedDate = (displayDateFormat.format(calendarDate)).toString();
                doaText.setText(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
                doaText.setText(date);
            }
        }
        // When the product name is empty, productText keeps whatever text the layout gave it.
        if (!AppUtils.getProductName(getActivity()).isEmpty()) {
            // Underscores become spaces, so a stored name such as A_B_C is shown as A B C.
            String productname = AppUtils.getProductName(getActivity()).replace("_", " ");

            productText.setText(productname);
        }
        // The contact and email rows follow one rule: an empty preference hides the row, and any
        // other value is shown. Phone numbers pass through maskPhone first.
        if(TextUtils.isEmpty(PrefsUtils.getString2("pref_uservo_contact1","",getActivity())))
            contact1Layout.setVisibility(View.GONE);
        else
        contact1Text.setText(maskPhone(PrefsUtils.getString2("pref_uservo_contact1","",getActivity())));
        if(TextUtils.isEmpty(PrefsUtils.getString2("pref_uservo_emailid","",getActivity())))
            emailLayout.setVisibility(View.GONE);
        else
        emailText.setText(PrefsUtils.getString2("pref_uservo_emailid","",getActivity()));
        if(TextUtils.isEmpty(PrefsUtils.getString2("pref_uservo_contact2","",getActivity())))
            contact2Layout.setVisibility(View.GONE);
        else
        contact2Text.setText(maskPhone(PrefsUtils.getString2("pref_uservo_contact2","",getActivity())));
    }

    private void bindListeners() {
        touchView.setOnTouchListener(this);
        changePasswordButton.setOnClickListener(this);
    }

    public String maskPhone(String phoneNumber) {
        // Matches a digit that has two digits right before it and three digits right after it. For
        // 9876543210 the first two and last three digits stay and the five in between match,
        // giving 98xxxxx210. Digit runs shorter than six have no match and are left unchanged.
        String regex = "(?<=\\d{2})\\d(?=\\d{3})";
        String maskedString;

        // Null or empty input returns an empty string instead of reaching replaceAll.
        if (TextUtils.isEmpty(phoneNumber))
            return "";
        maskedString = phoneNumber.replaceAll(regex, "x");
        return maskedString;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips all setup when the fragment has no host, since every step below needs getActivity.
        if (getActivity() == null || !isAdded())
            return;
        // All four steps use views bound in onCreateView, which the fragment lifecycle runs before
        // this method.
        loadUserData();
        applyTexts();
        styleTouchView();
        bindListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Only the change-password button is handled here. touchView reports through onTouch
        // instead.
        if (v == changePasswordButton) {
            final Dialog dialog = new Dialog(getActivity(), DimenIds.dialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflates and sets the layout for the dialog
            dialog.setContentView(LayoutRes.changePasswordDialogLayout);
            // Touches outside do not close the dialog. Only cancel, or a submit whose fields are
            // valid, dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            // Resizes the dialog window when the keyboard opens, so the password fields stay
            // visible.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            dialog.show();
            final EditText oldPasswordEditText = (EditText) dialog.findViewById(IdRes.oldPasswordEdit);
            final EditText newPasswordEditText = (EditText) dialog.findViewById(IdRes.newPasswordEdit);
            final EditText confirmnewPasswordEditText = (EditText) dialog.findViewById(IdRes.confirmPasswordEdit);
            AppUtils.disableTextSelection(confirmnewPasswordEditText, getActivity());
            AppUtils.disableTextSelection(newPasswordEditText, getActivity());
            AppUtils.disableTextSelection(oldPasswordEditText, getActivity());
            AppUtils.applyTypeface(getActivity(), dialog.findViewById(IdRes.dialogTitle), getString(StringRes.headingFont));
            AppUtils.applyTypeface(getActivity(), oldPasswordEditText, getString(StringRes.bodyFont));
            AppUtils.applyTypeface(getActivity(), newPasswordEditText, getString(StringRes.bodyFont));
            AppUtils.applyTypeface(getActivity(), confirmnewPasswordEditText, getString(StringRes.bodyFont));
            AppUtils.applyTypeface(getActivity(), dialog.findViewById(IdRes.dialogTitle), getString(StringRes.headingFont));
            AppUtils.applyTypeface(getActivity(), dialog.findViewById(IdRes.cancelButton), getString(StringRes.headingFont));
            AppUtils.applyTypeface(getActivity(), dialog.findViewById(IdRes.submitButton), getString(StringRes.headingFont));

            AppUtils.setPressableBackground(getActivity(), dialog.findViewById(IdRes.submitButton), 0, ColorRes.submitColor,
                    ColorRes.submitPressedColor, ColorRes.baseColor, ColorRes.baseColor);
            AppUtils.setPressableBackground(getActivity(), dialog.findViewById(IdRes.cancelButton), 0, ColorRes.baseColor,
                    ColorRes.cancelPressedColor, ColorRes.baseColor, ColorRes.baseColor);

            dialog.findViewById(IdRes.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(IdRes.submitButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three values are trimmed, so input made only of spaces counts as empty
                    // in the check below.
                    String newPassword = newPasswordEditText.getText().toString().trim();
                    String oldPassword = oldPasswordEditText.getText().toString().trim();
                    String confirmNewPassword = confirmnewPasswordEditText.getText().toString().trim();
                    newPassword.replace("\\s", "");
                    // Any empty field shows a toast and returns, leaving the dialog open so the
                    // user can correct it.
                    if(TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(confirmNewPassword)){
                        AppUtils.showToast(getActivity(), getResources().getString(StringRes.emptyFieldsMessage),
                                0, Gravity.CENTER);
                        return;
                    }
                    // On a match the dialog closes before the request starts, and the progress
                    // dialog stays up until one of the callbacks runs.
                    if(newPassword.equals(confirmNewPassword)) {
                        dialog.dismiss();
                        AppUtils.showProgressDialog(getResources().getString(StringRes.changingPasswordMessage), getActivity());
                        ApiManager.getInstance(getActivity()).getClient().changePassword(oldPassword, newPassword, ApiEndpoint.USER_CHANGE_PASSWORD, new JobListener() {
                            @Override
                            public void onJobFailed(Job job) {
                                // The progress dialog is dismissed before the attachment check, so
                                // it closes even when the fragment has already gone.
                                AppUtils.dismissProgressDialog();
                                // The callback can arrive after the fragment has detached. In that
                                // case it returns before getActivity, which would be null.
                                if (getActivity() == null || !isAdded())
                                    return;
                                // Uses the job message when it is present and non-empty, and the
                                // fixed success message otherwise.
                                if(job != null && job.getMessage() != null && !job.getMessage().equals(""))
                                    AppUtils.showToast(getActivity(), job.getMessage() , 0, Gravity.CENTER);
                                else
                                    AppUtils.showToast(getActivity(), getResources().getString(StringRes.passwordChangedMessage), 0,
                                            Gravity.CENTER);
                                getActivity().finish();
                            }

                            @Override
                            public void onJobFinished(Job job) {
                                AppUtils.dismissProgressDialog();
                                if (getActivity() == null || !isAdded())
                                    return;
                                // A null job skips the toast, but the host activity is still
                                // finished, as it is in onJobFailed.
                                if (job != null)
                                    AppUtils.showToast(getActivity(), job.getMessage() , 0, Gravity.CENTER);
                                getActivity().finish();
                            }
                        });
                    }
                    else {
                        // A mismatch shows a toast and leaves the dialog open with the entered
                        // text intact.
                        AppUtils.showToast(getActivity(), getResources().getString(StringRes.passwordMismatchMessage), 0, Gravity.CENTER);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment returns the view and the container
        // attaches it.
        rootView = inflater.inflate(LayoutRes.userProfileLayout, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is counted. Returning true consumes the down event, and any other
        // action returns false. For taps at 0, 1 and 2.5 seconds mCount becomes 1, 2 and 3; a tap
        // at 3.5 seconds starts over at 1, because the window is measured from the first tap of
        // the run, not the last.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Counts taps that follow each other within three seconds
            long currentTime = System.currentTimeMillis();
            // A gap of exactly 3000 ms still counts as part of the same run; only a longer gap
            // restarts it.
            if (mStartMills == 0 || (currentTime - mStartMills) > 3000) {
                mStartMills = currentTime;
                mCount = 1;
            } else {
                mCount++;
            }
            return true;
        }
        return false;
    }

}
