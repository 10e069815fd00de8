/*
 * Builds the navigation drawer's view and fills its header with the stored user name and Base64
 * profile image. It links the drawer to the action bar through an ActionBarDrawerToggle. The host
 * activity must implement NavigationDrawerCallbacks, which onAttach casts it to, and must call
 * setUp once the activity layout exists so that the drawer layout and container view are known.
 * List taps flow through selectItem to the host callback. The logout button opens a yes/no dialog
 * whose onConfirm updates the logout preferences and relaunches the app in a fresh task, while
 * tapping the header opens the user info screen with a shared-element transition.
 */
package com.quanenia.roboassessment.dynamicTest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quanenia.roboassessment.dynamicTest.userinfo.UserInfoActivity;

import app.api.Job;
import app.api.JobListener;

import callback.ActionListener;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import data.ApiManager;

import lorritra.lorritra.CustomCircularImageView;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements ActionListener,
        View.OnClickListener, JobListener {

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Set only by setUp, so it is null before then; closeDrawer, onCancel and selectItem each
	 * check it before touching the drawer.
	 */
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;

	/**
	 * This fragment's own view as found in the activity layout by setUp; it is the view handed to
	 * DrawerLayout.closeDrawer.
	 */
	private View mFragmentContainerView;

	/**
	 * Index of the last selected list item, 0 by default, restored in onCreate from saved state
	 * and written back in onSaveInstanceState.
	 */
	private int mCurrentSelectedPosition = 0;

	private Button mBtnLogout;
	private RelativeLayout mUserInfoContainer;
	private TextView mTvUsername;

	/**
	 * The host activity seen through the callback interface, set in onAttach and cleared in
	 * onDetach, which is why selectItem checks it for null.
	 */
	private NavigationDrawerCallbacks mCallbacks;

	private CustomCircularImageView mUserImage;

	public NavigationDrawerFragment() {
	} // Required empty public constructor

	/**
	 * Casts the host to AppCompatActivity, so a host of any other type throws ClassCastException
	 * here.
	 */
	private ActionBar getActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Picks the mobile or the regular drawer layout from AppUtils.isMobileUserAgent and caches
	 * five child views; both layouts need all five ids, since setupListeners and onActivityCreated
	 * use the list, button, header, label and avatar without null checks.
	 */
	private View createDrawerView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(AppUtils.isMobileUserAgent(getActivity()) ? LayoutRes
				.fragment_dynamic_navigation_drawer_mob : LayoutRes.fragment_dynamic_navigation_drawer,
				container, false);

		mDrawerListView = (ListView) view.findViewById(IdRes.lv_navigation_items);
		mDrawerListView.setBackgroundColor(Color.WHITE);
		mBtnLogout = (Button) view.findViewById(IdRes.btn_logout);
		mUserInfoContainer = (RelativeLayout) view.findViewById(IdRes.rl_user_info);
		mTvUsername = (TextView) view.findViewById(IdRes.menu_user_name_id);
		mUserImage = (CustomCircularImageView) view.findViewById(IdRes.menu_user_thumb);

		return view;
	}

	/**
	 * Sets the process id preference to 0, logs a log_out event, sets the logout flag, then
	 * restarts the app's launcher activity in a new, cleared task so no earlier screen stays
	 * behind; the isLogOut extra tells the launched activity how it was started.
	 */
	private void logout() {
		PrefsUtils.putInt2("pref_app_process_id", 0, getActivity());

		Bundle bundle = new Bundle();
		bundle.putString("Action_performed", "log_out");
		AppUtils.logFirebaseEvent(getActivity(), bundle, "General_Action");

		PrefsUtils.putBoolean2("pref_key_user_logout", true, getActivity());
		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("isLogOut", true);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Order matters: the position is stored and checked in the list, the drawer is closed, and
	 * only then is the host told; for a tap on row 2 the host receives (2, the toString of adapter
	 * item 2).
	 */
	private void selectItem(int position, String data) {
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			closeDrawer();
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position, data);
		}
	}

	/**
	 * ActionListener callback; it only closes the drawer, and does nothing if setUp has not run.
	 */
	@Override
	public void onCancel(Object params) {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	/**
	 * Reached from the logout dialog, since onClick passes this fragment as its listener. The
	 * server logout is only requested when a network is connected, but the local logout runs
	 * either way, so an offline user still leaves the session.
	 */
	@Override
	public void onConfirm(Object params) {
		if (AppUtils.isNetworkConnected(getActivity())) {
			// Its result comes back to onJobFinished or onJobFailed, which both ignore it; nothing
			// here waits for it.
			ApiManager.getInstance(getActivity()).getHelper().logout(ApiEndpoint.USER_LOG_OUT, this);
		}
		// Runs straight after queuing the request, so the activity finishes whatever the server
		// later answers.
		logout();
	}

	public void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	/**
	 * Needs the views cached by createDrawerView; it is called at the end of onActivityCreated,
	 * after the header is filled.
	 */
	private void setupListeners() {
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item's toString becomes the string passed through selectItem to the
				// host.
				selectItem(position, parent.getAdapter().getItem(position).toString());
			}
		});

		// Both views share onClick, which tells them apart by reference.
		mBtnLogout.setOnClickListener(this);
		mUserInfoContainer.setOnClickListener(this);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Must be called while attached and after the activity's content view is set, because the
		// container is looked up among the activity's views.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// The host needs a support action bar, or this throws; the two flags show the home button
		// that the toggle drives.
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);

		// The toggle keeps the home indicator in step with the drawer and refreshes the options
		// menu on open and close; the isAdded guards stop that work when an event arrives after
		// the fragment has left its activity.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                StringRes.navigation_drawer_open, StringRes.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (getActivity() == null || !isAdded()) {
					return;
				}

				PrefsUtils.getString2("pref_key_referal_count", "0", getActivity()).isEmpty();
				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (getActivity() == null || !isAdded()) {
					return;
				}
				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};

		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				// syncState sets the indicator to match whether the drawer is currently open.
				mDrawerToggle.syncState();
			}
		});

		// Registering the toggle as the drawer listener is what makes its onDrawerOpened and
		// onDrawerClosed overrides run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Joins first and last name with one space, adding each only if non-empty: "Ann" and "Lee"
	 * give "Ann Lee"; with only a last name, the label's existing text, trimmed, is followed by a
	 * space and "Lee".
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets onOptionsItemSelected receive the home button press so the toggle can open and
		// close the drawer.
		setHasOptionsMenu(true);
		String name = AppUtils.getUserFirstName(getActivity());
		String lastName = AppUtils.getUserLastName(getActivity());
		AppUtils.getProductName(getActivity());

		if (!TextUtils.isEmpty(name)) {
			mTvUsername.setText(name);
		}

		if (!TextUtils.isEmpty(lastName)) {
			mTvUsername.setText(mTvUsername.getText().toString().trim() + " " + lastName);
		}

		AppUtils.applyTypeface(getActivity(), mTvUsername, getString(StringRes.default_typeface));
		AppUtils.applyTypeface(getActivity(), mBtnLogout, getString(StringRes.default_typeface));

		// The avatar is kept as a Base64 string in preferences; it is decoded to bytes and loaded
		// with Glide's disk cache off, so a replaced image is not read back from a disk cache
		// entry.
		String userImage = PrefsUtils.getString2("pref_key_profile_image", "", getActivity());

		if (!TextUtils.isEmpty(userImage)) {
			byte[] decodedString = Base64.decode(userImage, Base64.DEFAULT);
			Glide
					.with(this)
					.load(decodedString)
					.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(mUserImage);
		}
		PrefsUtils.getString2("pref_key_referal_count", "0", getActivity()).isEmpty();

		setupListeners();
	}

	/**
	 * Fails at attach time with ClassCastException if the host does not implement
	 * NavigationDrawerCallbacks.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mBtnLogout) {
			// This fragment is the dialog's ActionListener, so the user's answer returns through
			// onConfirm or onCancel.
			AppUtils.showYesNoDialog(view, getActivity(), getResources().getString(StringRes.logout_title), getResources().getString(StringRes.logout_message), this);
		} else if (view == mUserInfoContainer) {
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			// The avatar and name label carry transition names; the started activity needs views
			// with the same names for the shared-element animation to pair them.
			Pair<View, String> profile = new Pair<>(mUserImage, "profileimagetransition");
			Pair<View, String> name = new Pair<>(mTvUsername, "profilenametransition");
			startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), profile, name).toBundle());
		}
	}

	/**
	 * Forwarding lets the toggle update its indicator for the new configuration; mDrawerToggle is
	 * only created in setUp, so setUp must have run first.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager.getDefaultSharedPreferences(getActivity());

		if (savedInstanceState != null) {
			// Restores the selection saved by onSaveInstanceState.
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createDrawerView(inflater, container);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so no selection is reported to a detached activity.
		mCallbacks = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button press; every other item falls through to the default
		// handling.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads the avatar each time the fragment resumes, so an image stored in preferences after
	 * onActivityCreated shows up on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String userImage = PrefsUtils.getString2("pref_key_profile_image", "", getActivity());

		if (!TextUtils.isEmpty(userImage)) {
			byte[] decodedString = Base64.decode(userImage, Base64.DEFAULT);
			Glide
					.with(this)
					.load(decodedString)
					.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(mUserImage);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position, String title);
	}

	/**
	 * The outcome of the server logout is not used; the local logout already ran in onConfirm.
	 */
	@Override
	public void onJobFailed(Job job) {
		//DO NOTHING
	}

	@Override
	public void onJobFinished(Job job) {
		//DO NOTHING
	}
}
