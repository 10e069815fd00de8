/*
 * Shows the user's name and profile picture above a three-page tab pager, and lets the user
 * replace the picture from the gallery, the camera or a bundled default. onCreate binds views,
 * loads the name and stored picture, and builds the pager. Every tab selection goes through
 * selectTab, which repaints the custom tab views and runs a PositionTask that saves the position
 * in preferences and re-attaches that page's fragment. A picked or captured image is resolved to a
 * file path, compressed, copied into the app's .profilepic folder, cropped square in place, shown
 * with Glide and handed to MTDataSyncService for upload. The default picture skips cropping and
 * goes straight to display and upload.
 */
package com.quanenia.roboassessment.dynamicTest.userinfo;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lorritra.lorritra.CustomCircularImageView;

import app.parse.CrashHandler;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import com.bumptech.glide.request.RequestOptions;

import compression.FileCompressor;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import profiletabs.MyBadgesFragment;
import ui.ProductListFragment;
import ui.ProfileFragment;

import res.BoolRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.AppDrawables;
import res.StringRes;
import res.StyleRes;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code sent with the runtime CAMERA permission request in the take-photo handler.
     */
    private static final int MT_PERMISSIONS_REQUEST_CAMERA = 1002;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    TextView nameText, backButton;
    TextView galleryIcon;
    RelativeLayout pickImageLayout;
    /**
     * Index of the tab drawn as selected. It starts at 0, so the first page is highlighted and
     * selected at startup, and selectTab updates it on every selection.
     */
    int selectedTab = 0;
    /**
     * Request codes for startActivityForResult. onActivityResult handles both codes the same way
     * and tells them apart from UCrop.REQUEST_CROP only by value.
     */
    int pickRequestCode = 0;
    int cameraRequestCode = 1;
    CustomCircularImageView profileImage;
    /**
     * Holds the most recent PositionTask. selectTab cancels it if it is still running before
     * starting a new one, so only the latest tab's fragment is re-attached.
     */
    PositionTask positionTask;
    /**
     * Set by loadProfile when some activity can handle ACTION_PICK on external images. When false,
     * the gallery icon is hidden and onClick shows no picture dialog.
     */
    private boolean mIsMideaStoreEnabled;

    /**
     * Puts fixed glyph strings on the back button and gallery icon through AppUtils.setupTextView
     * and gives the back button a pressed-state background. It must run after bindViews, because
     * both views must already be bound.
     */
    private void applyIcons() {
        AppUtils.setupTextView(this, backButton, "~", -1, 0, -1f);
        AppUtils.setPressableBackground(this, backButton, 0, ColorRes.primary, ColorRes.primary_pressed, ColorRes.primary, ColorRes.primary);
        AppUtils.setupTextView(this, galleryIcon, "\u019B", -1, 0, -1f);
    }

    private void bindViews() {
        backButton = findViewById(IdRes.back_button);
        galleryIcon = findViewById(IdRes.gallery_icon);
        nameText = findViewById(IdRes.user_name);
        pickImageLayout = findViewById(IdRes.profile_image_layout);
        mViewPager = findViewById(IdRes.view_pager);
        mTabLayout = findViewById(IdRes.tab_layout);
        profileImage = findViewById(IdRes.profile_image);
    }

    /**
     * Locks orientation to sensor portrait under the same condition onCreate uses to pick the
     * portrait layout, and to sensor landscape otherwise, so layout and orientation agree.
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are needed for
     * setStatusBarColor to take effect.
     */
    private void configureWindow() {
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(ColorRes.status_bar));

    }

    /**
     * Launches the crop screen with the same URI as source and destination, so the cropped PNG
     * overwrites the copy made in onActivityResult. The result returns to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri imageUri) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.d(true);
        options.b(true);
        // With a 1:1 aspect ratio and a 768 by 1024 cap, the square result is at most 768 pixels
        // per side, because the width cap is reached first.
        UCrop.of(imageUri, imageUri)
                .withAspectRatio(1.0F, 1.0F)
                .withMaxResultSize(768, 1024)
                .withOptions(options)
                .start(this);

    }

    /**
     * Runs for a successful crop. A null output URI leaves the current picture in place and skips
     * the upload.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // Disk caching is off so that Glide decodes the file as it now is on disk rather than
            // a cached earlier copy.
            Glide.with(this).load(resultUri.toString())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(profileImage);
            uploadImage(resultUri);
        }
    }

    /**
     * Shows the first and last name joined by a space, decides whether the gallery option is
     * offered, and shows the stored picture if there is one.
     */
    private void loadProfile() {
        nameText.setText(AppUtils.getUserFirstName(this) + " " + AppUtils.getUserLastName(this));
        // Check whether any app can handle the image pick intent.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // resolveActivity returns null when no installed activity accepts the intent, which turns
        // the gallery option off.
        if (intent.resolveActivity(getPackageManager()) != null) {
            mIsMideaStoreEnabled = true;
        } else {
            mIsMideaStoreEnabled = false;
            galleryIcon.setVisibility(View.GONE);
        }
        // Set profile picture.
        String profileImagePath = PrefsUtils.getString2("pref_key_profile_image", "", this);
        if (!TextUtils.isEmpty(profileImagePath)) {
            // Flag 0 is Base64.DEFAULT.
            byte[] decodedBytes = Base64.decode(profileImagePath, 0);
            profileImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(decodedBytes)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(profileImage);
        }
    }

    /**
     * Both views route to this activity's onClick, which tells them apart by reference identity.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        pickImageLayout.setOnClickListener(this);
    }

    private void prepareLayout() {

    }

    /**
     * Does nothing when the tab layout is absent or has no tabs. Otherwise it selects the tab at
     * selectedTab and installs a listener whose selection and reselection callbacks both lead to
     * selectTab.
     */
    private void setupTabListener() {
        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
            // getTabAt returns null for an out-of-range index, so selectedTab must be below the
            // tab count. At startup it is 0 and there are three pages.
            mTabLayout.getTabAt(selectedTab).select();
            TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // The first tab is handled here only once; afterwards only c() updates the tabs.
                    if (tab.getPosition() == 0) {
                        // Reselecting tab 0 runs selectTab and then replaces this listener with
                        // one that reacts only to onTabSelected. After that, reselecting any tab
                        // does nothing.
                        selectTab(tab);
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
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectTab(tab);
                }

                // Records the position, repaints all three tab views, and passes the position to a
                // fresh PositionTask as a string. For example, tab 2 runs execute("2").
                private void selectTab(TabLayout.Tab tab) {
                    selectedTab = tab.getPosition();
                    highlightTab(selectedTab);

                    // A running task is cancelled so its onPostExecute does not run. A task that
                    // has already finished is simply dropped.
                    if (null != positionTask) {
                        if (positionTask.getStatus() == AsyncTask.Status.RUNNING) {
                            positionTask.cancel(true);
                        }
                        positionTask = null;
                    }
                    positionTask = new PositionTask();
                    positionTask.execute(String.valueOf(selectedTab));
                }
            };
            mTabLayout.setOnTabSelectedListener(tabListener);
        }
    }

    /**
     * Rebuilds all three tab views on each call so that exactly one shows the selected colour. Any
     * index other than 0 or 1, such as 5 or -1, highlights the third tab.
     */
    private void highlightTab(int tabIndex) {
        if (tabIndex == 0) {
            setTabView(true, 0, "User Profile", "\u019C");
            setTabView(false, 1, "Product Validity", "\u00E7");
            setTabView(false, 2, "My Badges", "\u0170");
        } else if (tabIndex == 1) {
            setTabView(false, 0, "User Profile", "\u019C");
            setTabView(true, 1, "Product Validity", "\u00E7");
            setTabView(false, 2, "My Badges", "\u0170");
        } else {
            setTabView(false, 0, "User Profile", "\u019C");
            setTabView(false, 1, "Product Validity", "\u00E7");
            setTabView(true, 2, "My Badges", "\u0170");
        }
    }

    /**
     * Order matters here. Fragments are added before setAdapter so the count is 3 when the pager
     * binds, and setupWithViewPager creates the tabs that highlightTab and setupTabListener then
     * look up by index.
     */
    private void setupViewPager() {
        TitledPagerAdapter adapter = new TitledPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ProfileFragment(), "User Profile");
        adapter.addFragment(new ProductListFragment(), "Product Validity");
        adapter.addFragment(new MyBadgesFragment(), "My Badges");

        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        highlightTab(selectedTab);
        setupTabListener();
    }

    /**
     * Inflates a fresh custom_tab view for one tab, with small text for mobile user agents and
     * medium text otherwise. It colours the icon and title with tab_selected or tab_unselected and
     * installs the view on the tab at position.
     */
    private void setTabView(boolean isSelected, int position, String title, String identifier) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes.custom_tab, null);
        TextView tabIcon = view.findViewById(IdRes.tab_icon);
        TextView tabTitle = view.findViewById(IdRes.tab_title);
        int textAppearance = AppUtils.isMobileUserAgent(this) ? android.R.style.TextAppearance_Small : android.R.style.TextAppearance_Medium;
        tabTitle.setTextAppearance(this, textAppearance);
        tabTitle.setText(title);
        if (isSelected) {
            AppUtils.setupTextView(this, tabIcon, identifier, getResources().getColor(ColorRes.tab_selected), 0, 30);
            tabTitle.setTextColor(getResources().getColor(ColorRes.tab_selected));
        } else {
            AppUtils.setupTextView(this, tabIcon, identifier, getResources().getColor(ColorRes.tab_unselected), 0, 30);
            tabTitle.setTextColor(getResources().getColor(ColorRes.tab_unselected));
        }
        // getTabAt must return a tab here, so position must be below the tab count; otherwise this
        // line throws a NullPointerException.
        mTabLayout.getTabAt(position).setCustomView(null);
        mTabLayout.getTabAt(position).setCustomView(view);
    }

    /**
     * Keeps pages and titles in two parallel lists whose indices line up. addFragment is the only
     * method that adds to them, so getPageTitle(i) always names getItem(i).
     */
    class TitledPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public TitledPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored by addFragment, which is the one PositionTask detaches
            // and re-attaches.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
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

    }

    /**
     * The back button goes through onBackPressed. The picture area opens a three-action dialog
     * only when mIsMideaStoreEnabled is true; otherwise the tap is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (view == pickImageLayout) {
            if (mIsMideaStoreEnabled) {
                final Dialog dialog = new Dialog(this, StyleRes.dialog_theme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(LayoutRes.dialog_profile_picture);
                // Touching outside does not close the dialog; the action handlers dismiss it
                // themselves.
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                dialog.show();

                TextView createPoll, createSurvey, createCustomisedPoll, createCustomisedSurvey;
                // By their ids, createPoll holds the title, createSurvey the gallery choice,
                // createCustomisedPoll the take-photo choice and createCustomisedSurvey the
                // remove-photo choice. They are looked up after show().
                createPoll = dialog.findViewById(IdRes.dialog_title);
                createSurvey = dialog.findViewById(IdRes.choose_from_gallery);
                createCustomisedPoll = dialog.findViewById(IdRes.take_photo);
                createCustomisedSurvey = dialog.findViewById(IdRes.remove_photo);

                AppUtils.applyTypeface(this, createPoll, getString(StringRes.font_regular));
                AppUtils.applyTypeface(this, createSurvey, getString(StringRes.font_regular));
                AppUtils.applyTypeface(this, createCustomisedPoll, getString(StringRes.font_regular));
                AppUtils.applyTypeface(this, createCustomisedSurvey, getString(StringRes.font_regular));
                int primaryColor = ColorRes.primary;
                int selectedColor = ColorRes.selected;

                // Only the three action views get a pressed-state background; the title does not.
                AppUtils.setPressableBackground(this, createSurvey, 0, primaryColor, selectedColor, primaryColor, selectedColor);
                AppUtils.setPressableBackground(this, createCustomisedPoll, 0, primaryColor, selectedColor, primaryColor, selectedColor);
                AppUtils.setPressableBackground(this, createCustomisedSurvey, 0, primaryColor, selectedColor, primaryColor, selectedColor);

                createSurvey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picked image returns to onActivityResult under pickRequestCode.
                        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(albumIntent, pickRequestCode);
                        dialog.dismiss();
                    }
                });
                createCustomisedPoll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intentPicture;
                        // On API 23 and later the CAMERA permission is checked at runtime. If it
                        // is not granted, the request is made and the handler returns with the
                        // dialog still open, so this tap starts no capture.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, MT_PERMISSIONS_REQUEST_CAMERA);
                                return;
                            } else {
                                intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            }
                        } else {
                            intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                        // startActivityForResult throws ActivityNotFoundException when nothing
                        // handles the capture intent. The exception is swallowed and the dialog is
                        // still dismissed.
                        try {
                            startActivityForResult(intentPicture, cameraRequestCode);
                        } catch (ActivityNotFoundException e) {
                            // No app on the device handles image capture.
                        }
                        dialog.dismiss();
                    }
                });
                createCustomisedSurvey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replaces the picture with the bundled default drawable, which is written
                        // as a PNG and uploaded like a chosen picture but without cropping.
                        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), AppDrawables.default_profile);
                        // Save Image in Local
                        String localPath = String.valueOf(getExternalFilesDir(null)) + File.separator + ".profilepic" + File.separator + AppUtils.buildTimestampedId(AppUtils.getUserCode(UserInfoActivity.this), "profile") + ".PNG";
                        // Deleting the whole .profilepic folder first leaves only the new default
                        // file in it; mkdirs then recreates the folder.
                        String folderPath = getExternalFilesDir(null) + File.separator + ".profilepic";
                        File newFolder = new File(folderPath);
                        if (newFolder.exists()) {
                            // delete any previously stored pictures
                            AppUtils.deleteRecursively(newFolder);
                        }
                        newFolder.mkdirs();
                        File myDir = new File(localPath);
                        myDir.delete();
                        if (!myDir.exists()) {
                            try {
                                myDir.createNewFile();
                                FileOutputStream out = new FileOutputStream(myDir);
                                // PNG is lossless, so the quality argument of 100 does not change
                                // the output.
                                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                                Uri fileUri = Uri.fromFile(new File(localPath));
                                if (fileUri != null) {
                                    Glide.with(UserInfoActivity.this).load(fileUri.toString())
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                            .into(profileImage);
                                    uploadImage(fileUri);
                                }

                            } catch (IOException e) {
                                // A write failure is only logged, and the displayed picture is not
                                // replaced and nothing is uploaded.
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Passes the URI's path, together with the user code, to
     * MTDataSyncService.startProfilePicUpload. Every URI this class sends here is a file URI built
     * with Uri.fromFile or the crop output for one, so the path is a file path.
     */
    private void uploadImage(Uri fileUri) {
        MTDataSyncService.startProfilePicUpload(UserInfoActivity.this, fileUri.getPath(),
                AppUtils.getUserCode(UserInfoActivity.this));
    }

    /**
     * Carries a tab index from selectTab to the UI thread. doInBackground only parses the string,
     * and onPostExecute does the real work.
     */
    public class PositionTask extends AsyncTask<String, Void, Object> {
        int position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... arg0) {
            // The argument comes from String.valueOf(selectedTab) in selectTab, so "1" parses to
            // 1, for example.
            position = Integer.parseInt(arg0[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Stores the position under the same key that onCreate resets to 0. It then detaches
            // and re-attaches that page's fragment in one transaction so the fragment's view is
            // torn down and rebuilt.
            PrefsUtils.putInt2("pref_user_info_frg_position", position, UserInfoActivity.this);
            FragmentManager fm = getSupportFragmentManager();
            // The cast holds because setupViewPager installs a TitledPagerAdapter.
            TitledPagerAdapter pagerAdapter = (TitledPagerAdapter) mViewPager.getAdapter();
            Fragment mFragment = pagerAdapter.getItem(position);
            FragmentTransaction transaction = fm.beginTransaction();
            if (mFragment != null) {
                transaction.detach(mFragment);
                transaction.attach(mFragment);
                transaction.commit();
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Gallery and camera results lead to a crop request,
     * and a crop result becomes the displayed and uploaded picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == pickRequestCode || requestCode == cameraRequestCode) {
                Uri selectedPic = null;
                // Without a data URI, the image is read as the Bitmap in the "data" extra and
                // inserted into MediaStore to get a URI string. A null result from insertImage
                // abandons this result.
                if (data.getData() == null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
                    if (path == null) {
                        return;
                    }
                    selectedPic = Uri.parse(path);
                } else {
                    selectedPic = data.getData();
                }
                String realPath = null;
                if (null != selectedPic) {
                    // AppUtils.getDataColumnPath turns the URI into a file path. A null path ends
                    // handling here, because the compressor needs a File.
                    realPath = AppUtils.getDataColumnPath(UserInfoActivity.this, selectedPic);
                }
                if (realPath == null) {
                    return;
                }
                // The compressed file is copied to the .profilepic folder under the external files
                // directory, named with the timestamped id built from the user code and "PROFILE".
                // Only if copyFile reports success is that copy cropped in place.
                File muCompressedPic = FileCompressor
                        .getInstance(UserInfoActivity.this)
                        .compress(new File(realPath));
                String mCurrentPhotoPath = String
                        .valueOf(getExternalFilesDir(null))
                        + File.separator
                        + ".profilepic"
                        + File.separator
                        + AppUtils
                        .buildTimestampedId(AppUtils.getUserCode(UserInfoActivity.this),
                                "PROFILE") + ".PNG";
                if (AppUtils.copyFile(muCompressedPic.getPath(), mCurrentPhotoPath, false)) {
                    startCrop(Uri.fromFile(new File(mCurrentPhotoPath)));
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }
    }

    /**
     * When a boolean resource enables it, the crash handler is installed first so it covers the
     * rest of setup. bindViews must run before the other steps, which use the bound fields, and
     * setupViewPager runs last because it needs the tab layout and pager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(BoolRes.enable_crash_handler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        // Chooses the portrait layout under the same condition that configureWindow uses for
        // portrait orientation.
        int userInfoLayout = AppUtils.isMobileUserAgent(UserInfoActivity.this) || AppUtils.isPortraitModeEnabled(UserInfoActivity.this) ? LayoutRes.activity_user_info_portrait : LayoutRes.activity_user_info;
        setContentView(userInfoLayout);
        // Resets the saved tab position to 0 to match selectedTab, which also starts at 0.
        PrefsUtils.putInt2("pref_user_info_frg_position", 0, this);
        bindViews();
        loadProfile();
        applyIcons();
        prepareLayout();
        configureWindow();
        bindClickListeners();
        setupViewPager();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
