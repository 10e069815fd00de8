/*
 * Shows the signed-in user's profile screen: the user's name, a circular profile picture and a
 * three-page tab pager. onCreate picks a layout by device type, binds views, loads the name and
 * any stored Base64 picture from preferences, styles the icons and window, then builds the pager
 * and its tab listener. Tapping the picture area opens a dialog to pick from the gallery, take a
 * photo, or clear the stored picture. Picked images return through onActivityResult and are
 * compressed, copied into app storage, cropped square with UCrop, shown with Glide and handed to a
 * sync service for upload. Selecting a tab restyles all tab headers, stores the position in
 * preferences through PositionTask and refreshes that page's fragment.
 */
package app.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.quanenia.intentservices.MTDataSyncService;
import com.yalantis.ucrop.UCrop;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.resources.ids.ColorIds;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import app.ui.AppUtils;
import app.ui.PrefsUtils;

import compression.FileCompressor;
import app.parse.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lorritra.lorritra.CustomCircularImageView;

import profiletabs.MyBadgesFragment;
import ui.ProductListFragment;

/**
 * Handles its own clicks for the back button and the picture area, so onClick tells them apart by
 * comparing the view reference.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener
{

    TextView backButton, nameText, mediaPickerIcon, profilePicIcon;
    RelativeLayout profilePicLayout;
    CustomCircularImageView profileImage;
    /**
     * Index of the highlighted tab: it starts at 0, is read when the listener preselects a tab,
     * and is overwritten by selectTab.
     */
    int selectedTab = 0;
    /**
     * The gallery and camera codes differ, and UCrop.REQUEST_CROP must differ from both, so that
     * onActivityResult can route each result; gallery and camera results then take the same path.
     */
    int galleryRequestCode = 0;
    int cameraRequestCode = 1;

    /**
     * Sent with the camera permission request; the click handler returns right after asking, so
     * the user must tap the camera option again once permission is granted.
     */
    private static final int MT_PERMISSIONS_REQUEST_CAMERA = 1002;
    /**
     * Set by loadProfile to whether any app answers ACTION_PICK on images; onClick opens the
     * picker dialog only when it is true.
     */
    private boolean mIsMideaStoreEnabled;


    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * The latest position task, replaced on every tab selection so that only one is live at a
     * time.
     */
    PositionTask positionTask;


    /**
     * Draws glyph strings into the icon text views through AppUtils.setupTextView, and gives the
     * back button a background that changes colour while pressed.
     */
    private void setupIcons()
    {
        AppUtils.setupTextView(this, backButton, "~", -1, 0, -1);
        AppUtils.setPressableBackground(this, backButton, 0, ColorRes.pressableNormal, ColorRes.backPressed, ColorRes.pressableNormal, ColorRes.pressableNormal);
        AppUtils.setupTextView(this, mediaPickerIcon, "\u019B", -1, 0, -1);
        AppUtils.setupTextView(this, profilePicIcon, "q", -1, 0, -1);
    }

    /**
     * Must run before every other setup step in onCreate, since they all dereference these fields;
     * a missing id leaves the field null.
     */
    private void bindViews()
    {
        backButton = (TextView) findViewById(IdRes.backButton);
        mediaPickerIcon = (TextView) findViewById(IdRes.mediaPickerIcon);
        nameText = (TextView) findViewById(IdRes.nameText);
        profilePicLayout = (RelativeLayout) findViewById(IdRes.fragment_update_profile_RLImagePicker);
        mViewPager = (ViewPager) findViewById(IdRes.viewPager);
        mTabLayout = (TabLayout) findViewById(IdRes.tabLayout);
        profilePicIcon = (TextView) findViewById(IdRes.txtProfilePicIcon);
        profileImage = (CustomCircularImageView) findViewById(IdRes.profileImage);
    }

    private void configureWindow()
    {
        // Same condition that onCreate uses to choose the layout, so the mobile layout is locked
        // to portrait and the other layout to landscape.
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // setStatusBarColor only takes effect when the translucent flag is cleared and the window
        // draws system bar backgrounds, hence the two flag changes first.
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(getResources().getColor(ColorRes.statusBar));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop returns a result code other than RESULT_OK and is ignored,
        // leaving the current picture as it was.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == galleryRequestCode || requestCode == cameraRequestCode)
            {
                // A camera capture launched without an output URI returns no data URI, only a
                // thumbnail Bitmap in the "data" extra; inserting it into MediaStore gives it a
                // content URI like a gallery pick, and insertImage returns null if that fails.
                String insertedImage = data.getData() == null ? MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "Title", null) : null;
                Uri imageContent = data.getData() == null ? (insertedImage == null ? null : Uri.parse(insertedImage)) : data.getData();
                // The content URI is resolved to a file path; if the URI or the path is null,
                // handling stops with no message.
                String selectedFilePath = imageContent != null ? AppUtils.getDataColumnPath(this, imageContent) : null;
                if (selectedFilePath == null)
                {
                    return;
                }

                File file;
                File compressedImageFile = new File(selectedFilePath);
                // The source file is compressed before it is copied, so the crop works on the
                // smaller file.
                file = FileCompressor.getInstance(ProfileActivity.this).compress(compressedImageFile);

                // The name is built from the user code and a "PROFILE" tag with a ".PNG" suffix,
                // and placed in a ".profilepic" folder in the app's external files directory.
                String localId = AppUtils.buildTimestampedId(AppUtils.getUserCode(this), "PROFILE") + ".PNG";
                String fullPath = this.getExternalFilesDir(null) + File.separator + ".profilepic" + File.separator + localId;
                Boolean isCopied = AppUtils.copyFile(file.getPath(), fullPath, false);
                // When the copy fails, no crop is started and the picture stays unchanged.
                if (isCopied)
                {
                    startCrop(Uri.fromFile(new File(fullPath)));
                }

            } else if (requestCode == UCrop.REQUEST_CROP)
            {
                handleCropResult(data);
            }
        }

    }

    /**
     * Uses the same URI as source and destination, so the cropped PNG overwrites the copied file;
     * the crop is fixed to a 1:1 ratio with output at most 768 wide and 1024 high, and the result
     * comes back to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri)
    {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.d(true);
        options.b(true);
        UCrop.of(uri, uri).withAspectRatio(1, 1).withMaxResultSize(768, 1024).withOptions(options).start(this);
    }

    /**
     * A null output URI means no cropped image, and the screen is left unchanged.
     */
    private void handleCropResult(Intent result)
    {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null)
        {
            profileImage.setVisibility(View.VISIBLE);
            profilePicIcon.setVisibility(View.GONE);
            // Disk caching is turned off so that Glide reads the freshly written file rather than
            // an earlier cached image.
            Glide.with(this).load(resultUri.toString()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profileImage);
            // The preference-stored Base64 picture is not updated here, so loadProfile on a later
            // launch shows whatever that preference holds.
            uploadProfilePic(resultUri);
        }
    }


    private void loadProfile()
    {
        // First and last name joined by one space.
        nameText.setText(AppUtils.getUserFirstName(this) + " " + AppUtils.getUserLastName(this));

        PackageManager packageManager = getPackageManager();
        if (new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).resolveActivity(packageManager) != null)
        {
            mIsMideaStoreEnabled = true;
        } else
        {
            mIsMideaStoreEnabled = false;
            // With no gallery app, the picker icon is hidden and the picture area's click does
            // nothing.
            mediaPickerIcon.setVisibility(View.GONE);
        }

        // An empty string means no stored picture, so the placeholder icon is shown instead of the
        // image view.
        String imageBase64 = PrefsUtils.getString2("pref_key_profile_image", "", this);
        if (!TextUtils.isEmpty(imageBase64))
        {
            profileImage.setVisibility(View.VISIBLE);
            // The stored value is decoded to raw image bytes, which Glide loads directly without
            // disk caching.
            byte[] decodedImageBytes = Base64.decode(imageBase64, Base64.DEFAULT);
            Glide.with(this).load(decodedImageBytes).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profileImage);
            profilePicIcon.setVisibility(View.GONE);

        } else
        {
            profileImage.setVisibility(View.GONE);
            profilePicIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setClickListeners()
    {
        backButton.setOnClickListener(this);
        profilePicLayout.setOnClickListener(this);
    }

    /**
     * Guarded against a missing tab layout or a pager with no tabs.
     */
    private void setupTabListener()
    {
        if (mTabLayout != null && mTabLayout.getTabCount() > 0)
        {
            // getTabAt returns null for an index outside the tab range, so this relies on
            // selectedTab being below the tab count; it is 0 at creation.
            mTabLayout.getTabAt(selectedTab).select();
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                // Restyles the headers, then cancels any running PositionTask before starting a
                // new one; cancelling stops the old task's onPostExecute, so only the latest
                // position is stored and refreshed. Example: switching from tab 0 to 2 quickly
                // leaves only the task for 2 in effect.
                private void selectTab(TabLayout.Tab tab) {
                    selectedTab = tab.getPosition();
                    updateTabStyles(selectedTab);
                    if (positionTask != null)
                    {
                        if (positionTask.getStatus() == AsyncTask.Status.RUNNING)
                        {
                            positionTask.cancel(true);
                        }
                        positionTask = null;
                    }
                    positionTask = new PositionTask();
                    positionTask.execute(String.valueOf(selectedTab));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting tab 0 runs selectTab and then swaps in a listener that reacts
                    // only to onTabSelected, so further reselections of any tab do nothing.
                    if (tab.getPosition() == 0) {
                        selectTab(tab);
                        // After the first tab is handled, only c() selects tabs
                        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
                public void onTabUnselected(TabLayout.Tab tab)
                {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    selectTab(tab);
                }
            });
        }
    }

    /**
     * Rebuilds all three headers so that exactly one is drawn as selected. Example: position 1
     * marks tab 0 unselected, tab 1 selected through case 1, then tab 2 unselected at the end.
     * Position 2, or any value other than 0 and 1, falls to default, which highlights tab 2 and
     * returns early so the last line does not unmark it.
     */
    private void updateTabStyles(int position)
    {
        if (position == 0) {
            createTabView(true, 0, "User Profile", "\u019C");
            createTabView(false, 1, "Product Validity", "\u00E7");
        } else {
            createTabView(false, 0, "User Profile", "\u019C");
            switch (position) {
                case 1:
                    createTabView(true, 1, "Product Validity", "\u00E7");
                    break;
                default:
                    createTabView(false, 1, "Product Validity", "\u00E7");
                    createTabView(true, 2, "My Badges", "\u0170");
                    return;
            }
        }
        createTabView(false, 2, "My Badges", "\u0170");
    }

    private void setupViewPager()
    {
        // The order in which fragments are added fixes the tab indices 0, 1 and 2 that
        // updateTabStyles and PositionTask use.
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new UserProfileFragment(), "User Profile");
        adapter.addFragment(new ProductListFragment(), "Product Validity");
        adapter.addFragment(new MyBadgesFragment(), "My Badges");
        mViewPager.setAdapter(adapter);
        // This creates the tabs from the adapter's page titles, so it must run before
        // updateTabStyles, which looks tabs up by index.
        mTabLayout.setupWithViewPager(mViewPager);

        updateTabStyles(selectedTab);

        // The listener is installed after getTabAt(selectedTab).select() has run. That call therefore
        // reaches neither selectTab nor PositionTask.
        setupTabListener();

    }

    @SuppressWarnings("deprecation")
    private void createTabView(boolean isSelected, int index, String label, String iconSource)
    {
        // A new header view is inflated on every call, so no header view is shared between tabs or
        // between restylings.
        LayoutInflater inflater = (LayoutInflater) ProfileActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabHeader = inflater.inflate(LayoutRes.tabHeader, null);
        TextView tabIcon = (TextView) tabHeader.findViewById(IdRes.tabIcon);
        TextView tabLabel = (TextView) tabHeader.findViewById(IdRes.tabLabel);
        // The label is small on mobile and medium otherwise; the icon gets size 30 and the
        // selected or unselected colour.
        if (AppUtils.isMobileUserAgent(this))
            tabLabel.setTextAppearance(this, android.R.style.TextAppearance_Small);
        else
            tabLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);

        tabLabel.setText(label);
        if (isSelected)
        {
            AppUtils.setupTextView(this, tabIcon, iconSource, getResources().getColor(ColorRes.tabSelected), 0, 30);
            tabLabel.setTextColor(getResources().getColor(ColorRes.tabSelected));
        } else
        {
            AppUtils.setupTextView(this, tabIcon, iconSource, getResources().getColor(ColorRes.tabUnselected), 0, 30);
            tabLabel.setTextColor(getResources().getColor(ColorRes.tabUnselected));
        }

        // Any header set earlier is replaced by the new one.
        mTabLayout.getTabAt(index).setCustomView(null);
        mTabLayout.getTabAt(index).setCustomView(tabHeader);

    }

    /**
     * Keeps two parallel lists in step through addFragment, so index i in each names the same
     * page; getItem returns the stored instance rather than creating a new fragment.
     */
    class ProfilePagerAdapter extends FragmentPagerAdapter
    {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ProfilePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }

    /**
     * Passes the file path of the cropped image and the user code to the sync service.
     */
    private void uploadProfilePic(Uri fileUri)
    {

        MTDataSyncService.startProfilePicUpload(ProfileActivity.this, fileUri.getPath(), AppUtils.getUserCode(this));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        if (view == backButton)
        {
            finish();
        } else if (view == profilePicLayout)
        {
            // The dialog is built only when a gallery app exists, so the camera and remove options
            // are also unavailable without one.
            if (mIsMideaStoreEnabled)
            {
                final Dialog dialog = new Dialog(this, StyleRes.dialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(LayoutRes.imagePickerDialog);
                // Touching outside does not close the dialog; each option dismisses it once its
                // action has started.
                dialog.setCanceledOnTouchOutside(false);

                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                dialog.show();
                TextView dialogTitle = (TextView) dialog.findViewById(IdRes.dialogTitle);
                TextView gallery = (TextView) dialog.findViewById(IdRes.gallery);
                TextView camera = (TextView) dialog.findViewById(IdRes.camera);
                TextView removePic = (TextView) dialog.findViewById(IdRes.removePic);
                AppUtils.applyTypeface(this, dialogTitle, getString(StringRes.stringSelectImage));
                AppUtils.applyTypeface(this, gallery, getString(StringRes.stringSelectImage));
                AppUtils.applyTypeface(this, camera, getString(StringRes.stringSelectImage));
                AppUtils.applyTypeface(this, removePic, getString(StringRes.stringSelectImage));

                AppUtils.setPressableBackground(this, gallery, 0, ColorRes.pressableNormal, ColorRes.optionPressed, ColorRes.pressableNormal, ColorRes.optionPressed);
                AppUtils.setPressableBackground(this, camera, 0, ColorRes.pressableNormal, ColorRes.optionPressed, ColorRes.pressableNormal, ColorRes.optionPressed);
                AppUtils.setPressableBackground(this, removePic, 0, ColorRes.pressableNormal, ColorRes.optionPressed, ColorRes.pressableNormal, ColorRes.optionPressed);

                gallery.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Launching the Gallery
                        Intent getGalleryImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(getGalleryImageIntent, galleryRequestCode);

                        dialog.dismiss();
                    }
                });
                removePic.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Clearing the stored Base64 makes the next loadProfile show the
                        // placeholder.
                        PrefsUtils.putString2("pref_key_profile_image", "", ProfileActivity.this);
                        profileImage.setVisibility(View.GONE);
                        profilePicIcon.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
                camera.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = null;
                        // From API 23, camera permission is checked at run time; below that, the
                        // capture intent is sent directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            int permissionCheck = ProfileActivity.this.checkSelfPermission(Manifest.permission.CAMERA);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                            {
                                ProfileActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, MT_PERMISSIONS_REQUEST_CAMERA);
                                return;
                            } else
                            {
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            }
                        } else
                        {
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                        // If no app handles image capture, the exception is swallowed and the
                        // dialog is still dismissed.
                        try
                        {
                            startActivityForResult(intent, cameraRequestCode);
                        } catch (ActivityNotFoundException e)
                        {
                            // No app on the device handles image capture.
                        }
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The crash handler is installed for all threads only when the resource flag is true.
        if (getResources().getBoolean(ColorIds.enableCrashHandler))
        {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        if (AppUtils.isMobileUserAgent(ProfileActivity.this) || AppUtils.isPortraitModeEnabled(ProfileActivity.this))
            setContentView(LayoutRes.profileActivityMobile);
        else
            setContentView(LayoutRes.profileActivity);

        // Resets the stored tab position to 0 on every creation, matching selectedTab's starting
        // value.
        PrefsUtils.putInt2("pref_user_info_frg_position", 0, this);


        // bindViews must come first, and setupViewPager last, since it needs the bound pager and
        // tab layout.
        bindViews();
        loadProfile();
        setupIcons();
        initExtras();
        configureWindow();
        setClickListeners();
        setupViewPager();
    }

    private void initExtras()
    {
    }

    /**
     * Parses the position on a background thread, then on the main thread stores it and refreshes
     * that page's fragment.
     */
    public class PositionTask extends AsyncTask<String, Void, Object>
    {
        int position;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params)
        {
            // The string always comes from String.valueOf of a tab index, so the parse succeeds.
            position = Integer.parseInt(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Object objArgs)
        {
            super.onPostExecute(objArgs);
            PrefsUtils.putInt2("pref_user_info_frg_position", position, ProfileActivity.this);
            // Getting the current fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            ProfilePagerAdapter adapter = (ProfilePagerAdapter) mViewPager.getAdapter();
            // getItem returns the stored instance; detaching and re-attaching it in one committed
            // transaction rebuilds its view, so the page reloads its content.
            Fragment currentFragment = adapter.getItem(position);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (currentFragment != null)
            {
                ft.detach(currentFragment);
                ft.attach(currentFragment);
                ft.commit();
            }

        }
    }
}
