/*
 * Builds the navigation drawer panel: a list of menu entries, a header with the user's name,
 * course name and profile picture, and a logout button. Attaching requires the host activity to
 * implement NavigationDrawerCallbacks. onCreateView inflates a phone or tablet layout and binds
 * the views, and onActivityCreated then fills the header from stored preferences and wires the
 * listeners, so it depends on that binding. Picking a list entry records and checks its position,
 * closes the drawer and passes the position and title to the host. Logout goes through a yes/no
 * dialog whose answer returns through ActionListener. On confirmation it asks the server to log
 * out when online, clears the stored user data and relaunches the app's entry activity in a fresh
 * task.
 */
package com.quanenia.mtbookshelf.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.api.Job;
import app.api.JobListener;
import app.config.AppConfig;
import callback.ActionListener;
import app.drawables.ImagePlaceholders;
import app.imaging.ImageRequestOptions;
import data.ApiManager;
import app.profile.ProfileActivity;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import lorritra.lorritra.CustomCircularImageView;

public class NavigationDrawerFragment extends Fragment implements ActionListener, View.OnClickListener, JobListener {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Preference key for whether the user has learned about the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";


    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Only selectItem changes this value. onSaveInstanceState saves it and onCreate restores it,
     * and it defaults to 0 on a fresh start.
     */
    private int mCurrentSelectedPosition = 0;

    private TextView mBtnLogout, mTvUsername, mTvCoursename;
    private RelativeLayout mUserInfoContainer;

    private CustomCircularImageView mUserImage;

    public NavigationDrawerFragment() {
    }

// ------------------------- Lifecycle -------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateDrawerView(inflater, container);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the callbacks fails here with a clearer message, rather
        // than failing later when an item is selected.
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is cleared so a detached fragment never calls into its old activity;
        // selectItem checks for null before calling.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item and returns true when it consumed
        // it, for example the home button opening the drawer.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
        String firstName = AppUtils.getUserFirstName(getActivity());
        String lastName = AppUtils.getUserLastName(getActivity());

        // Name composition example: first name "Ana" and last name "Lee" give "Ana Lee". When the
        // first name is empty, the last name is appended, after a space, to whatever text the view
        // already holds, trimmed.
        if (!TextUtils.isEmpty(firstName))
            mTvUsername.setText(firstName);

        if (!TextUtils.isEmpty(lastName))
            mTvUsername.setText(mTvUsername.getText().toString().trim() + " " + lastName);

        String productName = AppUtils.getProductName(getActivity());
        if (!TextUtils.isEmpty(productName)) {
            // Underscores in the stored product name are shown as spaces, e.g. "Course_One"
            // becomes "Course One".
            productName = productName.replace("_", " ");
            mTvCoursename.setText(productName);
        }
        AppUtils.applyTypeface(getActivity(), mTvUsername, getString(StringRes.fontFamily));
        AppUtils.applyTypeface(getActivity(), mTvCoursename, getString(StringRes.fontFamily));
        AppUtils.applyTypeface(getActivity(), mBtnLogout, getString(StringRes.fontFamily));

        // The profile picture is kept in preferences as a Base64 string and decoded to bytes for
        // Glide, which shows the placeholder while it loads. An empty string means no picture, and
        // the view keeps its inflated content.
        String profileimageBase64 = PrefsUtils.getString2("pref_key_profile_image", "", getActivity());

        if (!TextUtils.isEmpty(profileimageBase64)) {
            byte[] decodedString = Base64.decode(profileimageBase64, Base64.DEFAULT);
            Glide.with(this)
                    .load(decodedString)
                    .apply(ImageRequestOptions.withPlaceholder(ImagePlaceholders.placeholder))
                    .into(mUserImage);
        }
        PrefsUtils.getString2("pref_key_referal_count", "0", getActivity()).isEmpty();
        // Listeners are attached only here, after onCreateView has bound every view they
        // reference.
        setupListeners();
    }

// ------------------------- Public Methods -------------------------

    public void closeDrawer() {
        // Does nothing while no drawer layout is assigned.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

// ------------------------- Callback interface -------------------------

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position, String title);
    }

// ------------------------- Private Methods -------------------------

    /**
     * Inflate drawer view based on device type and bind its views.
     */
    private View inflateDrawerView(LayoutInflater inflater, ViewGroup container) {
        // isMobileUserAgent decides the layout: true selects the phone drawer and false the tablet
        // drawer. Both must contain every id looked up below.
        View view = inflater.inflate(
                AppUtils.isMobileUserAgent(getActivity()) ? LayoutRes.drawerPhone
                        : LayoutRes.drawerTablet,
                container, false);
        mDrawerListView = (ListView) view.findViewById(IdRes.drawerList);
        mBtnLogout = (TextView) view.findViewById(IdRes.logoutButton);
        mUserInfoContainer = (RelativeLayout) view.findViewById(IdRes.userInfoContainer);
        mTvUsername = (TextView) view.findViewById(IdRes.usernameText);
        mTvCoursename = (TextView) view.findViewById(IdRes.courseNameText);
        mUserImage = (CustomCircularImageView) view.findViewById(IdRes.userImage);


        return view;
    }

    /**
     * Initialize drawer listeners.
     */
    private void setupListeners() {
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title passed on is the toString of the adapter's item at the clicked
                // position.
                selectItem(position, parent.getAdapter().getItem(position).toString());
            }
        });

        mBtnLogout.setOnClickListener(this);
        mUserInfoContainer.setOnClickListener(this);
    }

    /**
     * Perform action on user selected menu item.
     */
    private void selectItem(int position, String selectedMenuTitle) {
        // Order: remember the position, mark the row checked, close the drawer, then notify the
        // host if one is attached.
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }

        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position, selectedMenuTitle);
        }
    }


    @Override
    public void onCancel(Object sender) {
        closeDrawer();
    }

    @Override
    public void onConfirm(Object sender) {
        // In restricted mode only a toast is shown. No logout happens and the stored user data
        // stays untouched.
        if (AppConfig.getInstance().isRestricted()) {
            AppUtils.showToast(getActivity(), getResources().getString(StringRes.featureNotAvailable), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            // The server logout is sent only with a network connection, and its replies go to the
            // empty onJobFinished and onJobFailed. The local logout below runs right away in every
            // case and never waits for a reply.
            if (AppUtils.isNetworkConnected(getActivity())) {
                ApiManager.getInstance(getActivity()).getClient().logout(ApiEndpoint.USER_LOG_OUT, this);
            }
            logout();
        }
    }

    /**
     * Perform logout request.
     */
    private void logout() {
        // Steps: reset the process id to 0, report the log_out action to AppUtils as a
        // General_Action event, set the logout flag, clear the user data, then restart the app.
        PrefsUtils.putInt2("pref_app_process_id", 0, getActivity());
        HashMap<String, Object> clevertap = new HashMap<>();
        clevertap.put("Action_performed", "log_out");
        AppUtils.sendCleverTapEvent(getActivity(), clevertap, "General_Action");
        PrefsUtils.putBoolean2("pref_key_user_logout", true, getActivity());
        clearUserPreferences();
        // The launch intent of this same package is used. NEW_TASK together with CLEAR_TASK
        // discards the existing back stack, so the relaunched entry activity stands alone, and
        // isLogOut tells it the user just logged out.
        Intent i = getActivity().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("isLogOut", true);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Delete logged-In user information from preferences.
     */
    private void clearUserPreferences() {
        // Keys are overwritten with empty strings or false, not removed. Readers that default to
        // "" therefore see a logged-out user, and the cleared profile image makes the header skip
        // loading a picture.
        PrefsUtils.putString2("pref_uservo_usercode", "", getActivity());
        PrefsUtils.putString2("pref_key_user_spicode", "", getActivity());
        PrefsUtils.putString2("pref_uservo_firstname", "", getActivity());
        PrefsUtils.putString2("pref_uservo_lastname", "", getActivity());
        PrefsUtils.putString2("pref_uservo_doa", "", getActivity());
        PrefsUtils.putString2("pref_uservo_contact1", "", getActivity());
        PrefsUtils.putString2("pref_uservo_contact2", "", getActivity());
        PrefsUtils.putString2("pref_uservo_emailid", "", getActivity());
        PrefsUtils.putString2("pref_uservo_address", "", getActivity());
        PrefsUtils.putString2("pref_uservo_pincode", "", getActivity());
        PrefsUtils.putString2("pref_uservo_country", "", getActivity());
        PrefsUtils.putBoolean2("pref_uservo_isuat", false, getActivity());
        PrefsUtils.putString2("pref_key_profile_image", "", getActivity());

        // Delete user Product details(i.e) Course details from preferences
        PrefsUtils.putString2("pref_uservo_productvo_coursecode", "", getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Logout button clicked
        if (v == mBtnLogout) {
            // The dialog gets this fragment as its listener, so the answer arrives in onConfirm or
            // onCancel.
            AppUtils.showYesNoDialog(v, getActivity(), getResources().getString(StringRes.logoutTitle),
                    getResources().getString(StringRes.logoutMessage),
                    this);
        }
        // User info section of slider clicked -> redirect to profile page
        else if (v == mUserInfoContainer) {
            startActivity(new Intent(getActivity(), ProfileActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The preference is read again on every resume, so a picture saved in ProfileActivity
        // shows once the user returns here.
        String profileimageBase64 = PrefsUtils.getString2("pref_key_profile_image", "", getActivity());

        if (!TextUtils.isEmpty(profileimageBase64)) {
            byte[] decodedString = Base64.decode(profileimageBase64, Base64.DEFAULT);
            Glide.with(this)
                    .load(decodedString)
                    .apply(ImageRequestOptions.withPlaceholder(ImagePlaceholders.placeholder))
                    .into(mUserImage);
        }
    }

    @Override
    public void onJobFailed(Job mJob) {

    }

    @Override
    public void onJobFinished(Job mJob) {
    }
}
