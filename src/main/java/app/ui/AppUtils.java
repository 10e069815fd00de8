package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.clevertap.android.sdk.CleverTapAPI;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import callback.ActionListener;
import callback.ClickListener;
import lorritra.helpscreen.HelpScreenView;
import res.StringRes;

/**
 * Static helpers shared by the screens: fonts and backgrounds, dialogs, device and app facts,
 * the stored user and product (default SharedPreferences, written at login and sign-up), JSON,
 * dates, files and event logging.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Largest gap between the device clock and the server's that a test start accepts. */
    private static final long MAX_CLOCK_DIFFERENCE_MS = 5 * 60 * 1000L;

    private static ProgressDialog progressDialog;

    // ---------------------------------------------------------------- fonts and text

    /** Sets the typeface at asset path fontAsset on a TextView (buttons and edit texts included). */
    public static void applyTypeface(Context context, View view, String fontAsset) {
        Typeface typeface = TypefaceCache.loadTypeface(context, fontAsset);
        if (view instanceof TextView && typeface != null)
            ((TextView) view).setTypeface(typeface);
    }

    /**
     * Shows an icon-font glyph: the icon font, the glyph as text, its colour, a background colour
     * (0 keeps the view's own) and a text size in sp (-1 keeps the current size).
     */
    public static void setupTextView(Context context, TextView view, String glyph, int color, int backgroundColor, float size) {
        applyTypeface(context, view, context.getString(StringRes.icon_font));
        view.setText(glyph);
        view.setTextColor(color);
        if (backgroundColor != 0)
            view.setBackgroundColor(backgroundColor);
        if (size > 0)
            view.setTextSize(size);
    }

    /** Bolds the text of the selected tab in a tab strip (when highlight is set) and not the others. */
    public static void styleTextViews(Context context, ViewGroup tabStrip, boolean highlight, int selected) {
        for (int i = 0; i < tabStrip.getChildCount(); i++)
            styleText(tabStrip.getChildAt(i), highlight && i == selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    private static void styleText(View view, int style) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTypeface(Typeface.create(text.getTypeface(), style));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                styleText(((ViewGroup) view).getChildAt(i), style);
        }
    }

    /** Keeps the text of an edit field from being selected, copied or pasted. */
    public static void disableTextSelection(EditText editText, Context context) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        });
    }

    // ---------------------------------------------------------------- backgrounds

    /**
     * Background that changes when pressed. The colours are colour resource ids: fill when
     * normal, fill when pressed, border when normal, border when pressed (border of strokeWidth px).
     */
    public static void setPressableBackground(Context context, View view, int strokeWidth, int normalColor, int pressedColor, int strokeColor, int pressedStrokeColor) {
        setPressableRoundedBackground(context, view, strokeWidth, normalColor, pressedColor, strokeColor, pressedStrokeColor, 0);
    }

    /** As setPressableBackground, with corners of the given radius in px. */
    public static void setPressableRoundedBackground(Context context, View view, int strokeWidth, int normalColor, int pressedColor, int strokeColor, int pressedStrokeColor, int radius) {
        if (view == null)
            return;
        float[] radii = new float[8];
        java.util.Arrays.fill(radii, radius);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(ContextCompat.getColor(context, pressedColor), radii, strokeWidth, ContextCompat.getColor(context, pressedStrokeColor)));
        states.addState(new int[]{}, createRoundedDrawable(ContextCompat.getColor(context, normalColor), radii, strokeWidth, ContextCompat.getColor(context, strokeColor)));
        view.setBackground(states);
    }

    /** Rectangle of colour value color with per-corner radii (8 values) and a border. */
    public static Drawable createRoundedDrawable(int color, float[] radii, int strokeWidth, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(radii);
        shape.setColor(color);
        shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }

    /** Oval of colour value color with a border of strokeWidth px in strokeColor. */
    public static Drawable createOvalDrawable(int color, int strokeColor, int strokeWidth) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }

    // ---------------------------------------------------------------- dialogs and feedback

    /** Shows the one progress dialog of the app, replacing the one already showing. */
    public static void showProgressDialog(String message, Context context) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void updateProgressMessage(String message) {
        if (progressDialog != null)
            progressDialog.setMessage(message);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    public static void showToast(Context context, String message, int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /** Dialog with one OK button; the listener gets the anchor back on OK. */
    public static void showOneButtonDialog(final Object anchor, Context context, String title, String message, final ClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null)
                        listener.onConfirm(anchor);
                }).show();
    }

    /** Yes/No dialog; the listener gets the anchor back with the answer. */
    public static void showYesNoDialog(final Object anchor, Context context, String title, String message, final ActionListener listener) {
        showDialog(anchor, context, title, message, context.getString(android.R.string.yes), context.getString(android.R.string.no), listener);
    }

    public static void showTwoButtonDialog(Context context, Context owner, String title, String message, String positive, String negative, ActionListener listener) {
        showDialog(owner, context, title, message, positive, negative, listener);
    }

    private static void showDialog(final Object anchor, Context context, String title, String message, String positive, String negative, final ActionListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positive, (dialog, which) -> listener.onConfirm(anchor))
                .setNegativeButton(negative, (dialog, which) -> listener.onCancel(anchor)).show();
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * One step of a help tour: a card with title, message, the button text, a Skip button (when
     * showSkip and not the last step) and a "Don't show again" box, set below the target view
     * (arrowPosition 0) or above it (1). The button reports setExpanded(box ticked), which moves
     * the tour on; Skip reports onRetry; ticking the box reports setLoading(ticked).
     */
    public static void showHelpScreen(Activity activity, View target, String title, String buttonText, String message,
                                      boolean isLast, boolean showSkip, int arrowPosition, final HelpScreenView callback, boolean dontShowAgain) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        card.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        final CheckBox box = new CheckBox(activity);
        box.setText("Don't show again");
        box.setChecked(dontShowAgain);
        box.setOnCheckedChangeListener((b, checked) -> callback.setLoading(checked));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        if (showSkip && !isLast) {
            Button skip = new Button(activity);
            skip.setText("Skip");
            skip.setOnClickListener(v -> {
                dialog.dismiss();
                callback.onRetry();
            });
            buttons.addView(skip);
        }
        Button next = new Button(activity);
        next.setText(buttonText);
        next.setOnClickListener(v -> {
            dialog.dismiss();
            callback.setExpanded(box.isChecked());
        });
        buttons.addView(next);
        card.addView(titleView);
        card.addView(messageView);
        card.addView(box);
        card.addView(buttons);
        card.setBackground(createRoundedDrawable(Color.WHITE, new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 0, 0));
        dialog.setContentView(card);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (target != null) {
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            WindowManager.LayoutParams params = window.getAttributes();
            if (arrowPosition == 1) {
                params.gravity = Gravity.BOTTOM;
                params.y = activity.getResources().getDisplayMetrics().heightPixels - location[1];
            } else {
                params.gravity = Gravity.TOP;
                params.y = location[1] + target.getHeight();
            }
            window.setAttributes(params);
        }
        dialog.show();
    }

    // ---------------------------------------------------------------- app and device

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The device's ANDROID_ID (the IMEI is not readable by apps on current Android). */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The SIM's phone number, or "" where the phone-number permission is not granted. */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMobileId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceType(Context context) {
        return isMobileUserAgent(context) ? "Mobile" : "Tablet";
    }

    /** Calling code of the SIM's (else the network's) country: "91" in India, "" elsewhere. */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? "" : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso) && tm != null)
            iso = tm.getNetworkCountryIso();
        return "in".equalsIgnoreCase(iso) ? "91" : "";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    @SuppressLint("HardwareIds")
    public static String getWifiMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True on phones (smallest width under 600dp): they get the phone layouts. */
    public static boolean isMobileUserAgent(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /** Small tablets: smallest width from 600dp to under 720dp. */
    public static boolean isPhablet(Context context) {
        int width = context.getResources().getConfiguration().smallestScreenWidthDp;
        return width >= 600 && width < 720;
    }

    public static boolean isSmallScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /** Set from the server configuration's "portrait_mode". */
    public static boolean isPortraitModeEnabled(Context context) {
        return PrefsUtils.getBoolean2("pref_portrait_mode_enabled", false, context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // ---------------------------------------------------------------- stored user and product

    private static String pref(Context context, String key) {
        return PrefsUtils.getString2(key, "", context);
    }

    /** The user's token for a link on the store's own host; any other host gets "". */
    public static String getStoreToken(String url, Context context) {
        String storeHost = Uri.parse(PrefsUtils.getString2("pref_store_url", context.getString(StringRes.store_url), context)).getHost();
        return storeHost != null && storeHost.equalsIgnoreCase(Uri.parse(url).getHost()) ? PrefsUtils.getString2("pref_key_user_token", "", context) : "";
    }

    public static String getUserCode(Context context) {
        return pref(context, "pref_uservo_usercode");
    }

    public static String getUserFirstName(Context context) {
        return pref(context, "pref_uservo_firstname");
    }

    public static String getUserLastName(Context context) {
        return pref(context, "pref_uservo_lastname");
    }

    public static String getUserSpiCode(Context context) {
        return pref(context, "pref_key_user_spicode");
    }

    public static String getUserName(Context context) {
        return pref(context, "pref_key_user_name");
    }

    public static String getUserRole(Context context) {
        return pref(context, "pref_uservo_role");
    }

    public static String getUserStatus(Context context) {
        return pref(context, "pref_uservo_status");
    }

    public static String getSessionToken(Context context) {
        return pref(context, "pref_key_user_token");
    }

    /** Written per user from the user details' "InstitutionId". */
    public static int getUserInstitutionId(Context context) {
        return PrefsUtils.getInt2(String.format("%1$s_user_institution_id", getUserCode(context)), 0, context);
    }

    /** The selected product's code, stored per user. */
    public static String getProductCode(Context context) {
        return pref(context, String.format("%1$s_pref_uservo_productvo_productcode", getUserCode(context)));
    }

    public static String getProductName(Context context) {
        return pref(context, String.format("%1$s_pref_uservo_productvo_productname", getUserCode(context)));
    }

    public static String getProductDbName(Context context) {
        return pref(context, "pref_uservo_productvo_dbname");
    }

    public static String getCourseCode(Context context) {
        return pref(context, "pref_uservo_productvo_coursecode");
    }

    public static String getProductVersion(Context context) {
        return pref(context, "pref_uservo_productvo_productversion");
    }

    public static String getSubscriptionType(Context context) {
        return pref(context, "pref_uservo_productvo_subscriptiontype");
    }

    public static String getBatchName(Context context) {
        return pref(context, "pref_uservo_productvo_batchname");
    }

    public static String getCenterName(Context context) {
        return pref(context, "pref_uservo_productvo_centername");
    }

    /** The student's centre code, which the tests record as their centre. */
    public static String getPrn(Context context) {
        return pref(context, "pref_uservo_productvo_centercode");
    }

    public static String getContentFolderName(Context context) {
        return pref(context, "pref_uservo_productvo_contentfolder");
    }

    public static String getPackageFolderName(Context context) {
        return pref(context, "pref_uservo_productvo_packagefolder");
    }

    public static String getDecryptionKey(Context context) {
        return pref(context, "pref_uservo_productvo_decryptionkey");
    }

    public static String getDecryptionIv(Context context) {
        return pref(context, "pref_uservo_productvo_decryptioniv");
    }

    public static boolean isOnlineContent(Context context) {
        return PrefsUtils.getBoolean2("pref_uservo_productvo_isonline", true, context);
    }

    public static boolean skipTestQuestionSync(Context context) {
        return PrefsUtils.getBoolean2("pref_skip_test_question_sync", false, context);
    }

    // ---------------------------------------------------------------- values and text

    /** True when the key is present with a value other than JSON null. */
    public static boolean jsonHasKey(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key);
    }

    public static boolean isTrue(int value) {
        return value == 1;
    }

    /** The integer in text, 0 when it holds none. */
    public static int parseIntSafe(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String formatNumber(int number) {
        return String.format(Locale.getDefault(), "%d", number);
    }

    /** 1 → "A", 2 → "B" ... */
    public static String numberToLetterA(int number) {
        return String.valueOf((char) ('A' + number - 1));
    }

    /** 1 → "P", 2 → "Q" ... (the second column of match-the-column questions). */
    public static String numberToLetterP(int number) {
        return String.valueOf((char) ('P' + number - 1));
    }

    /** Answer of a true/false question: 1 → "True", 2 → "False". */
    public static String getBooleanLabel(int answer) {
        return answer == 1 ? "True" : answer == 2 ? "False" : "";
    }

    /** "HH:mm:ss", "mm:ss" or "ss" to milliseconds. */
    public static long timeToMillis(String time) {
        long seconds = 0;
        for (String part : time.trim().split(":"))
            seconds = seconds * 60 + parseIntSafe(part);
        return seconds * 1000;
    }

    public static String generateRandomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            builder.append(chars.charAt(random.nextInt(chars.length())));
        return builder.toString();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** True when the device clock and the server time differ by more than five minutes. */
    public static boolean isDifferenceExceeded(Date deviceDate, Date serverDate) {
        return Math.abs(deviceDate.getTime() - serverDate.getTime()) > MAX_CLOCK_DIFFERENCE_MS;
    }

    /** Now in UTC, "yyyy-MM-dd HH:mm:ss". */
    public static String getUtcTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Now in local time, "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /** Seconds from start to end, both getUtcTimestamp texts; 0 when either does not parse. */
    public static long diffSeconds(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (format.parse(end).getTime() - format.parse(start).getTime()) / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** A new id: prefix, base and the current time in milliseconds. */
    public static String buildTimestampedId(String base, String prefix) {
        return prefix + "_" + base + "_" + System.currentTimeMillis();
    }

    public static String buildIdFromThreeParts(String first, String second, String third) {
        return first + "_" + second + "_" + third;
    }

    /** MathJax set up to read TeX between the given delimiters, loaded from the assets. */
    public static String buildMathJaxHtml(String delimiter) {
        String d = delimiter.replace("\\", "\\\\").replace("'", "\\'");
        return "<script type=\"text/x-mathjax-config\">MathJax.Hub.Config({tex2jax:{inlineMath:[['" + d + "','" + d
                + "']]}});</script>\n<script src=\"file:///android_asset/appjs/MathJax/MathJax.js?config=TeX-AMS_HTML\"></script>";
    }

    // ---------------------------------------------------------------- files

    /** Text of an asset file, "" when it cannot be read. */
    public static String readAssetFile(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readAssetFile " + path, e);
            return "";
        }
    }

    /** Every byte of in, read until its end. */
    public static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }

    /** Copies src to dst (creating its folder), deleting src afterwards when move is set. */
    public static boolean copyFile(String src, String dst, boolean move) {
        File target = new File(dst);
        if (target.getParentFile() != null)
            target.getParentFile().mkdirs();
        try (InputStream in = new java.io.FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + src, e);
            return false;
        }
        return !move || new File(src).delete();
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        file.delete();
    }

    /** The file path of a content uri (its MediaStore "_data" column), or null. */
    public static String getDataColumnPath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } catch (RuntimeException e) {
            Log.e(TAG, "getDataColumnPath " + uri, e);
        }
        return null;
    }

    public static String getFilePathFromUri(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return new File(new URI(uri.toString())).getPath();
        return getDataColumnPath(context, uri);
    }

    /** Opens a local file in an app that views its type. */
    public static void openFile(String path, Context context) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Another app gets the file through the app's FileProvider; a file:// URI would throw on Android 7 and later.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Downloads url into folder under the url's file name; returns the file's path or "fail". */
    public static String downloadFile(String url, String folder) {
        String name = Uri.parse(url).getLastPathSegment();
        return downloadFileWithAuth(url, name == null ? "download" : name, folder, "");
    }

    /** Downloads url to dir/fileName, sending auth as Authorization when given; the path or "fail". */
    public static String downloadFileWithAuth(String url, String fileName, String dir, String auth) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (!TextUtils.isEmpty(auth))
                connection.setRequestProperty("Authorization", auth);
            if (connection.getResponseCode() / 100 != 2)
                return "fail";
            File folder = new File(dir);
            folder.mkdirs();
            File file = new File(folder, fileName);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "download " + url, e);
            return "fail";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /** Writes a test page to <external files>/TEST/fileName, where the web views load it from. */
    public static void writeTestLog(Context context, String html, String fileName) {
        File folder = new File(context.getExternalFilesDir(null), "TEST");
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "writeTestLog " + fileName, e);
        }
    }

    public static void saveBitmapPng(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapPng " + path, e);
        }
    }

    /** First frame of a local video, or null without one. */
    public static Bitmap extractVideoFrame(String videoPath) {
        if (TextUtils.isEmpty(videoPath))
            return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- events

    /** Records an analytics event with its parameters (through the log until analytics is built in). */
    public static void logFirebaseEvent(Context context, Bundle params, String event) {
        Log.i("Analytics", event + " " + params);
    }

    /** Records a marketing event with its properties; CleverTap has no instance without an account in the manifest. */
    public static void sendCleverTapEvent(Context context, Map<String, Object> properties, String event) {
        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(context);
        if (cleverTap != null) {
            cleverTap.pushEvent(event, properties);
        }
    }
}
