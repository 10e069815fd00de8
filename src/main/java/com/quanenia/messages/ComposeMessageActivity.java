/*
 * Runs the compose-message screen: the user picks a message type and a recipient from server
 * lists, types a subject and body, attaches images or documents, and sends. Each server call
 * passes this activity as the job listener, so replies come back through onJobFinished or
 * onJobFailed. List replies and the send reply are handed to ComposeRequestTask, which parses off
 * the UI thread and then updates the views. Sending is a chain of calls: the message, then one
 * upload per attached file, then a status update, and only after that is the message saved locally
 * and the screen closed. The attachment rows hold each file's path and size as JSON in their view
 * tags, and that JSON is read back when the message is built.
 */
package com.quanenia.messages;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.ColorRes;
import res.AppDrawables;
import res.IdRes;
import res.StyleRes;
import res.LayoutRes;
import res.IntegerRes;
import res.StringRes;

import data.ApiManager;
import data.AppRepository;

import app.api.Job;
import app.api.JobListener;
import app.api.ValueListener;

import app.format.FileSizes;

import app.io.FileUtils;

import app.model.Attachment;
import app.model.Message;
import app.model.RoleInfo;

import app.adapters.SelectableListAdapter;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComposeMessageActivity extends AppCompatActivity implements View.OnClickListener, ValueListener, JobListener {

    /**
     * Glyph labels and selection values. setupTextView gives several of them a single icon
     * character and a font, so their text is not readable words.
     */
    TextView attachmentToggle,
            sendButton, backButton, titleLabel,
            recipientValue, messageTypeValue, recipientArrow, messageTypeArrow, attachmentIcon;
    LinearLayout pickImageButton, pickDocumentButton, attachmentPanel, attachmentContainer, footerLayout;
    EditText subjectEdit, bodyEdit;
    TextView footerLabel, charCountLabel;
    RelativeLayout recipientLayout;
    RelativeLayout messageTypeLayout;
    View messageTypeSeparator;
    SelectableListAdapter recipientAdapter;
    SelectableListAdapter messageTypeAdapter;
    /**
     * Request codes passed to startActivityForResult and checked again in onActivityResult to tell
     * the image picker apart from the document picker.
     */
    int requestImage = 0, requestDocument = 1;
    /**
     * Id of the message being composed. It is built once in initViews and reused for the upload
     * calls, the attachment folder name and the local database key.
     */
    String messageId;
    Message message;
    /**
     * Attachment upload counters. The send reply sets both to the number of attachments, and each
     * upload reply lowers only the variable one. The status update fires when it reaches zero.
     */
    private int mTotalListSizeFixed = 0, mListSizeVariable = 0;
    /**
     * Message types from the server, or null until they are parsed. The message-type dialog is
     * only opened when this list is non-null.
     */
    ArrayList<RoleInfo> messageTypes;
    /**
     * Set by notifyValue when a recipient row is tapped, and cleared whenever a different message
     * type is chosen. Sending refuses while the name is empty.
     */
    String selectedRecipientCode;
    String selectedRecipientName;
    /**
     * Start as the first message type in the server list, and change when a row in the
     * message-type dialog is tapped.
     */
    String selectedMessageTypeCode;
    String selectedMessageTypeName;


    /**
     * Builds the message id, binds every view, and sets fonts, pressed-state backgrounds and the
     * body text watcher. It must run before setClickListeners and loadMessageTypes, because both
     * use the fields found here.
     */
    @SuppressLint("StringFormatInvalid")
    private void initViews() {
        // The id is "msgid", then the stored device code, then the current time in milliseconds.
        // With device code D1 and time 12345 the result is msgid_D1_12345.
        messageId = "msgid";
        messageId = messageId + "_" + PrefsUtils.getString2("pref_key_device_code", "", ComposeMessageActivity.this);
        messageId = messageId + "_" + new Date().getTime();
        // The database check can replace this id with one that has a random part if the key is
        // already in the messages table.
        messageId = ensureUniqueId(messageId);
        backButton = (TextView) findViewById(IdRes.btn_back);
        titleLabel = (TextView) findViewById(IdRes.txt_title);
        sendButton = (TextView) findViewById(IdRes.btn_send);
        bodyEdit = (EditText) findViewById(IdRes.edt_message_body);
        attachmentToggle = (TextView) findViewById(IdRes.btn_attach);
        footerLabel = (TextView) findViewById(IdRes.txt_recipient_icon);
        charCountLabel = (TextView) findViewById(IdRes.txt_char_count);
        attachmentPanel = (LinearLayout) findViewById(IdRes.layout_attachment_panel);
        pickImageButton = (LinearLayout) findViewById(IdRes.layout_pick_image);
        attachmentIcon = (TextView) findViewById(IdRes.txt_attachment_icon);
        pickDocumentButton = (LinearLayout) findViewById(IdRes.layout_pick_document);
        attachmentContainer = (LinearLayout) findViewById(IdRes.layout_attachments);
        recipientArrow = (TextView) findViewById(IdRes.txt_recipient_arrow);
        messageTypeArrow = (TextView) findViewById(IdRes.txt_message_type_arrow);
        recipientLayout = (RelativeLayout) findViewById(IdRes.layout_selection_box);
        messageTypeLayout = (RelativeLayout) findViewById(IdRes.layout_message_type);
        messageTypeSeparator = findViewById(IdRes.view_message_type_divider);
        recipientValue = (TextView) findViewById(IdRes.txt_recipient_value);
        messageTypeValue = (TextView) findViewById(IdRes.txt_message_type_value);
        subjectEdit = (EditText) findViewById(IdRes.edt_subject);
        // Text selection is also turned off for the body field below and for the search field in
        // the selection dialog.
        AppUtils.disableTextSelection(subjectEdit, this);

        //apply text appearance
        applyTextAppearance();

        //apply font
        AppUtils.setupTextView(this, backButton, "~", -1, Typeface.NORMAL, -1);
        AppUtils.setupTextView(this, sendButton, "\u01b2", -1, Typeface.NORMAL, -1);
        AppUtils.setupTextView(this, attachmentToggle, "\u017a", getResources().getColor(ColorRes.attach_icon), Typeface.NORMAL, -1);
        AppUtils.setupTextView(this, footerLabel, "\u01a1", -1, Typeface.NORMAL, -1);
        AppUtils.setupTextView(this, attachmentIcon, "\u017f", -1, Typeface.NORMAL, -1);
        AppUtils.setupTextView(this, recipientArrow, "G", Color.GRAY, Typeface.NORMAL, -1);
        AppUtils.setupTextView(this, messageTypeArrow, "G", Color.GRAY, Typeface.NORMAL, -1);


        //apply pressed state and background
        AppUtils.setPressableBackground(this, backButton, 0, ColorRes.button_normal, ColorRes.header_pressed, ColorRes.button_normal, ColorRes.header_pressed);
        AppUtils.setPressableBackground(this, sendButton, 0, ColorRes.button_normal, ColorRes.header_pressed, ColorRes.button_normal, ColorRes.header_pressed);
        AppUtils.setPressableBackground(this, recipientLayout, 0, ColorRes.button_normal, ColorRes.item_pressed, ColorRes.button_normal, ColorRes.item_pressed);
        AppUtils.setPressableBackground(this, attachmentToggle, 0, ColorRes.button_normal, ColorRes.item_pressed, ColorRes.button_normal, ColorRes.item_pressed);
        titleLabel.setTextColor(Color.WHITE);

        // The counter label shows the body length filled into a format string. It starts at 0 and
        // is updated by the watcher below.
        charCountLabel.setText(String.format(getResources().getString(StringRes.char_count_format), String.valueOf(0)));
        // Send starts disabled. The watcher enables it once the trimmed body has text, and picking
        // an attachment enables it too.
        sendButton.setEnabled(false);

        AppUtils.disableTextSelection(bodyEdit, this);

        // On each change, the watcher recounts all the characters, spaces included. It enables
        // Send only when the trimmed body is non-empty, so a body made only of spaces counts in
        // the label but keeps Send disabled.
        bodyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountLabel.setText(String.format(getResources().getString(StringRes.char_count_format), String.valueOf(bodyEdit.getText().length())));

                if (bodyEdit.getText().toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recipientAdapter = new SelectableListAdapter(ComposeMessageActivity.this, this);

        // Choosing a message type clears any chosen recipient. Recipients are fetched per message
        // type, so an earlier pick may not belong to the new type.
        messageTypeAdapter = new SelectableListAdapter(ComposeMessageActivity.this, new ValueListener() {
            @Override
            public void notifyValue(int value1, Object value2, int value3) {
                RoleInfo mRoleInfo = (RoleInfo) value2;

                selectedMessageTypeName = mRoleInfo.getName();
                selectedMessageTypeCode = mRoleInfo.getCode();

                //Reset selected recipient values and View
                selectedRecipientCode = null;
                selectedRecipientName = null;
                selectedRecipientIndex = -1;
                recipientValue.setText(getString(StringRes.hint_select_recipient));

                // The highlight moves to the tapped type at once, but the label under the header
                // changes only when the dialog's confirm button is pressed.
                messageTypeAdapter.setSelectedPosition(value1);
                if (recipientAdapter != null)
                    recipientAdapter.setSelectedPosition(-1);
            }
        });

    }

    /**
     * Adds one bordered row to the attachment container: the file name, plus an "x" that removes
     * the row. The row's tag holds the attachment JSON, and collectAttachmentTags later joins all
     * the tags into the array that is sent.
     */
    private void addAttachmentView(String name, String extral, Uri uri) {

        LinearLayout linearLayout1 = new LinearLayout(ComposeMessageActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT); // int width, int height
        params.setMargins(0, 20, 0, 20);
        linearLayout1.setLayoutParams(params); // causes layout update
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setPadding(5, 5, 5, 5);
        linearLayout1.setBackground(AppUtils.createRoundedDrawable(Color.TRANSPARENT, new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}, 1, Color.GRAY));
        // The tag is the only record of the attachment outside the view. Removing the row also
        // removes the file from the message.
        linearLayout1.setTag(extral);

        final TextView text1 = new TextView(ComposeMessageActivity.this);
        text1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text1.setText(name);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(50);
        text1.setFilters(FilterArray);
        text1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        text1.setPadding(10, 10, 30, 10);
        linearLayout1.addView(text1);

        TextView text2 = new TextView(ComposeMessageActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.setMargins(10, 0, 10, 0);
        text2.setLayoutParams(layoutParams);
        text2.setPadding(10, 10, 10, 10);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        AppUtils.setupTextView(this, text2, "x", getResources().getColor(ColorRes.remove_icon), Typeface.NORMAL, -1);
        text2.setBackground(AppUtils.createOvalDrawable(0, getResources().getColor(ColorRes.remove_icon), 1));

        // Tapping the row opens the picked uri in whatever app handles ACTION_VIEW. The
        // read-permission grant lets that app open a content uri it does not own.
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(uri, "*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });

        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the row is removed, Send stays enabled if either the trimmed body has text
                // or at least one attachment is left.
                attachmentContainer.removeView(linearLayout1);
                sendButton.setEnabled(bodyEdit.getText().toString().trim().length() > 0 || attachmentContainer.getChildCount() > 0);
            }
        });
        linearLayout1.addView(text2);
        attachmentContainer.addView(linearLayout1);
    }

    /**
     * Order matters here: the layout is set, then views are bound, then listeners are attached,
     * then the window is styled, and only then does the message-type request start, because its
     * reply writes into the views bound earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Reset the VM policy so file uris can be shared
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        setContentView(LayoutRes.activity_compose_message);
        initViews();
        setClickListeners();
        setupWindow();
        // Closes the screen at once when there is no network, so no other setup should come after
        // this call.
        loadMessageTypes();
    }

    /**
     * Locks the orientation, colours the status bar and stops the keyboard from resizing the
     * window.
     */
    private void setupWindow() {
        int landscapeScreen = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // Portrait is chosen when either helper says so. Otherwise the screen stays in landscape
        // and follows the sensor only between the two landscape sides.
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)) {
            landscapeScreen = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }

        setRequestedOrientation(landscapeScreen);
        Window window = getWindow();
        // Android applies setStatusBarColor only when FLAG_TRANSLUCENT_STATUS is clear and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why both flags are changed first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(ColorRes.status_bar));
        // With ADJUST_NOTHING the keyboard covers the lower part of the layout instead of pushing
        // or shrinking it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Builds the JSON object stored in an attachment row's tag: the raw path under "url" and the
     * formatted size of the file under "size". The string is joined by hand, so the path goes in
     * unescaped.
     */
    private String buildAttachmentJson(String path) {
        long fileSize = new File(path).length();
        return "{\"url\": \"" + path + "\"," +
                "\"size\": \"" + FileSizes.format(fileSize) + "\"}";
    }

    /**
     * Without a network the screen closes, because a message type is needed before recipients can
     * be fetched. The reply comes back through onJobFinished or onJobFailed.
     */
    private void loadMessageTypes() {
        if (AppUtils.isNetworkConnected(this)) {
            // The progress dialog stays up until ComposeRequestTask has parsed the reply or
            // onJobFailed handles the error. Both of those dismiss it.
            AppUtils.showProgressDialog(getResources().getString(StringRes.msg_please_wait), this);
            String userCode = AppUtils.getUserCode(this);
            ApiManager.getInstance(this).getService().fetchMessageTypes(userCode, ApiEndpoint.USER_GET_MESSAGETYPE_LIST, this);
        } else {
            AppUtils.showToast(this, getResources().getString(StringRes.msg_no_internet), Toast.LENGTH_SHORT, Gravity.CENTER);
            finish();
        }
    }

    /**
     * Turns the message-type reply into RoleInfo items with name and code. If "MessageTypeData" is
     * missing or null, the result is an empty list, which onPostExecute treats as having no types.
     */
    private ArrayList<RoleInfo> parseMessageTypes(String response) {
        ArrayList<RoleInfo> roleInfoArrayList = new ArrayList<>();
        try {
            JSONObject messageTypeObject = new JSONObject(response);
            if (!messageTypeObject.isNull("MessageTypeData")) {
                JSONArray messageArray = messageTypeObject.getJSONArray("MessageTypeData");
                for (int i = 0; i < messageArray.length(); i++) {
                    RoleInfo mRoleInfo = new RoleInfo();
                    JSONObject mObject = messageArray.getJSONObject(i);
                    if (AppUtils.jsonHasKey(mObject, "MessageName")) {
                        mRoleInfo.setName(mObject.getString("MessageName"));
                    }
                    if (AppUtils.jsonHasKey(mObject, "MessageCode")) {
                        mRoleInfo.setCode(mObject.getString("MessageCode"));
                    }
                    // Each array entry adds one item, even when it lacks MessageName or
                    // MessageCode. The missing fields keep whatever RoleInfo holds by default.
                    roleInfoArrayList.add(mRoleInfo);
                }
            }
        } catch (JSONException e) {
            // A JSON error is only logged. The items parsed before the error are still returned,
            // and an unparsable reply gives an empty list.
            e.printStackTrace();
        }
        return roleInfoArrayList;
    }

    /**
     * Same parsing as parseMessageTypes, but it reads "RecipientData" and also takes the role
     * name. onPostExecute shows the dialog only if this list is non-empty.
     */
    private ArrayList<RoleInfo> parseRecipients(String response) {
        ArrayList<RoleInfo> roleInfoArrayList = new ArrayList<>();
        try {
            JSONObject messageTypeObject = new JSONObject(response);
            if (!messageTypeObject.isNull("RecipientData")) {
                JSONArray messageArray = messageTypeObject.getJSONArray("RecipientData");
                for (int i = 0; i < messageArray.length(); i++) {
                    RoleInfo mRoleInfo = new RoleInfo();
                    JSONObject mObject = messageArray.getJSONObject(i);
                    if (AppUtils.jsonHasKey(mObject, "UserName")) {
                        mRoleInfo.setName(mObject.getString("UserName"));
                    }
                    if (AppUtils.jsonHasKey(mObject, "UserCode")) {
                        mRoleInfo.setCode(mObject.getString("UserCode"));
                    }
                    if (AppUtils.jsonHasKey(mObject, "RoleName")) {
                        mRoleInfo.setRoleName(mObject.getString("RoleName"));
                    }
                    roleInfoArrayList.add(mRoleInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return roleInfoArrayList;
    }

    /**
     * Joins the tag of every attachment row into one JSON array text. Two rows tagged A and B give
     * "[A,B]". With no rows it returns an empty string, and buildAttachmentsArray reads that as
     * having no attachments.
     */
    private String collectAttachmentTags() {
        StringBuilder attachmentJson = new StringBuilder();
        if (attachmentContainer.getChildCount() > 0) {
            attachmentJson.append("[");
            for (int p = 0; p < attachmentContainer.getChildCount(); p++) {
                // Every child of the container is expected to have a tag, since addAttachmentView
                // is the only code shown that adds children.
                attachmentJson.append(attachmentContainer.getChildAt(p).getTag().toString());
                if (p != (attachmentContainer.getChildCount() - 1)) {
                    attachmentJson.append(",");
                }
            }
            attachmentJson.append("]");
        }
        return attachmentJson.toString();
    }

    /**
     * Looks the id up in the local messages table. On a clash it writes a new id of the form
     * msgid_<7 random characters>_<time> into the field and checks that one the same way.
     */
    private String ensureUniqueId(String id) {
        String dbTable = getResources().getString(StringRes.table_messages);
        if (AppRepository.getInstance(ComposeMessageActivity.this).getTable(dbTable).hasKey(id)) {
            messageId = "msgid";
            messageId = messageId + "_" + AppUtils.generateRandomString(7);
            messageId = messageId + "_" + new Date().getTime();
            // Each retry writes into the messageId field, and the outer call returns the field, so
            // the caller gets the last id that was generated.
            ensureUniqueId(messageId);
        }
        return messageId;
    }

    /**
     * The last step of a successful send. It stores the message in the local messages table, asks
     * for the message list to be refreshed, closes the progress dialog and finishes the screen.
     */
    private void onMessageSent(Message sentMessage) {
        String dbTable = getResources().getString(StringRes.table_messages);
        AppRepository.getInstance(ComposeMessageActivity.this).getTable(dbTable).saveEntry(sentMessage);
        // A flag in shared preferences. The message list is expected to read it and reload, since
        // this screen does not hand a result back.
        PrefsUtils.putBoolean2("pref_key_is_refresh_message_list", true, this);
        AppUtils.dismissProgressDialog();
        AppUtils.showToast(ComposeMessageActivity.this, getResources().getString(StringRes.msg_message_sent), Toast.LENGTH_SHORT, Gravity.CENTER);
        finish();
    }

    /**
     * Builds the outgoing Message from the current selections and text, copies the attachments
     * into app storage, and starts the send request. The reply goes to onJobFinished as
     * USER_SEND_MESSAGE.
     */
    private void sendMessage() {
        if (AppUtils.isNetworkConnected(this)) {
            message = new Message();
            message.setMessageId(messageId);
            message.setTitle("Me");
            // The role name field takes whatever the recipient label shows, which is the chosen
            // recipient's name once the dialog has been confirmed.
            message.setRoleName(recipientValue.getText().toString());
            message.setSubTitle(subjectEdit.getText().toString().trim());
            message.setContent(bodyEdit.getText().toString().trim());
            message.setParentMessageId("0");
            // The timestamp is local time with no zone or offset.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String dateformat = simpleDateFormat.format(new Date());
            message.setDate(dateformat);
            message.setReply(true);
            message.setUserID(AppUtils.getUserCode(this));
            message.setMessageUserId(selectedRecipientCode);
            message.setSendStatus(getString(StringRes.send_status_pending));
            // The result is null when copying or parsing an attachment failed. Then the send is
            // stopped with a toast before any progress dialog is shown.
            String attachmentArray = buildAttachmentsArray();
            if (attachmentArray == null) {
                AppUtils.showToast(ComposeMessageActivity.this, getResources().getString(StringRes.msg_request_failed), Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
            message.setAttachmentUrl(attachmentArray);
            message.setMessageTypeCode(selectedMessageTypeCode);

            AppUtils.showProgressDialog(getResources().getString(StringRes.msg_please_wait), this);
            AppUtils.updateProgressMessage(getString(StringRes.msg_sending));
            // The progress dialog opened here stays up through the whole chain. onMessageSent or
            // onJobFailed closes it.
            ApiManager.getInstance(this).getService().sendMessage(message, ApiEndpoint.USER_SEND_MESSAGE, this);
        } else {
            AppUtils.showToast(ComposeMessageActivity.this, getResources().getString(StringRes.msg_no_internet), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Mobile user agents get small text in the value and input fields. Everything else gets
     * medium, except the character counter, which is small in both cases.
     */
    private void applyTextAppearance() {
        if (AppUtils.isMobileUserAgent(this)) {
            titleLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            sendButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            recipientValue.setTextAppearance(this, android.R.style.TextAppearance_Small);
            messageTypeValue.setTextAppearance(this, android.R.style.TextAppearance_Small);
            recipientArrow.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            messageTypeArrow.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            subjectEdit.setTextAppearance(this, android.R.style.TextAppearance_Small);
            charCountLabel.setTextAppearance(this, android.R.style.TextAppearance_Small);
            bodyEdit.setTextAppearance(this, android.R.style.TextAppearance_Small);
        } else {
            titleLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            sendButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            recipientValue.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            messageTypeValue.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            recipientArrow.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            messageTypeArrow.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            subjectEdit.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            charCountLabel.setTextAppearance(this, android.R.style.TextAppearance_Small);
            bodyEdit.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        }
    }

    /**
     * messageTypeLayout is not registered here. onPostExecute gives it a listener only when more
     * than one message type arrives.
     */
    private void setClickListeners() {
        attachmentToggle.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);
        pickDocumentButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        recipientLayout.setOnClickListener(this);
    }

    /**
     * Position of the chosen recipient as reported by the adapter, or -1 when none is chosen.
     * Reopening the recipient dialog restores the highlight and scrolls to it.
     */
    int selectedRecipientIndex = -1;
    /**
     * Shared with notifyValue, which enables the button when a recipient is tapped. Each new
     * dialog replaces these references.
     */
    Button confirmButton;
    TextView titleLabel2;

    /**
     * Shows one list dialog for message types (type 1) or recipients (any other value). It has a
     * search box hidden behind the title, and the confirm button copies the pending choice into
     * the header label.
     */
    private void showSelectionDialog(ArrayList<RoleInfo> roleInfoArrayList, final int type) {
        final Dialog dialog = new Dialog(ComposeMessageActivity.this, StyleRes.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.dialog_selection_list);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // The dialog is shown before its views are looked up, so its content view exists when
        // findViewById runs.
        dialog.show();

        confirmButton = (Button) dialog.findViewById(IdRes.btn_confirm);
        Button cancelButton = (Button) dialog.findViewById(IdRes.btn_cancel);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(IdRes.list_items);
        SearchView searchView2 = (SearchView) dialog.findViewById(IdRes.search_view);

        footerLayout = (LinearLayout) dialog.findViewById(IdRes.layout_footer);
        // Each keystroke filters the adapter for this dialog's list type.
        searchView2.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                (type == 1 ? messageTypeAdapter : recipientAdapter).filter(newText);
                return true;
            }
        });
        titleLabel2 = (TextView) dialog.findViewById(IdRes.txt_dialog_title);

        // These ids point into the SearchView's own layout. Each lookup is null-checked, because
        // the widget may not contain a view with that id.
        ImageView searchViewSearchHint = (ImageView) searchView2.findViewById(IdRes.search_mag_icon); //hintView

        View searchViewUnderline = searchView2.findViewById(IdRes.search_plate); //underLine
        if (searchViewUnderline != null) {
            searchViewUnderline.setBackgroundResource(AppDrawables.search_blank);
        }

        if (searchViewSearchHint != null) {
            searchViewSearchHint.setImageResource(AppDrawables.search_blank);
        }
        ImageView clearbtn_editText = (ImageView) searchView2.findViewById(IdRes.search_close_btn); //Clear Button inside hintView
        EditText et = (EditText) searchView2.findViewById(IdRes.search_src_text);//editText

        // This activity-level listener is replaced by the anonymous listener set a few steps
        // below, because a view keeps only its last click listener. The same happens for the
        // title.
        if (clearbtn_editText != null) {
            clearbtn_editText.setOnClickListener(this);
        }
        if (titleLabel2 != null) {
            titleLabel2.setOnClickListener(this);
        }
        if (et != null) {
            AppUtils.disableTextSelection(et, this);
            et.setTextColor(getResources().getColor(ColorRes.search_text));
            et.setHintTextColor(getResources().getColor(ColorRes.search_text));
            et.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            AppUtils.applyTypeface(this, et, getResources().getString(StringRes.font_search));
        }
        if (clearbtn_editText != null) {
            clearbtn_editText.setImageDrawable(getResources().getDrawable(AppDrawables.search_close));
        }
        // Closing the search shows the title again and clears the query. With the list visible, it
        // also clears the filter for this dialog's type and removes the recipient highlight.
        clearbtn_editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                titleLabel2.setVisibility(View.VISIBLE);
                searchView2.setVisibility(View.GONE);
                et.setText("");
                searchView2.setQuery("", false);
                searchView2.onActionViewCollapsed();

                if (recyclerView.getVisibility() == View.VISIBLE) {
                    // Restore full list or default state
                    if (recipientAdapter != null) {
                        (type == 1 ? messageTypeAdapter : recipientAdapter).filter("");
                        recipientAdapter.setSelectedPosition(-1);
                    }
                }
            }
        });

        // Tapping the title hides it and expands an empty search box in its place.
        titleLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLabel2.setVisibility(View.GONE);
                searchView2.setVisibility(View.VISIBLE);
                searchView2.onActionViewExpanded();
                et.setText("");
                searchView2.setQuery("", false);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Message types always have a selection, because the first type is preselected, so confirm
        // is enabled at once. Recipients enable confirm only when one was already chosen, or later
        // through notifyValue.
        if (type == 1) {
            footerLayout.setVisibility(View.GONE);

            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1f);
            recyclerView.setAdapter(messageTypeAdapter);
            messageTypeAdapter.setList(roleInfoArrayList);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(recipientAdapter);
            recipientAdapter.setList(roleInfoArrayList);
            // The adapter gets its list first so the stored index can be highlighted. With -1
            // nothing is highlighted and the list is not scrolled.
            recipientAdapter.setSelectedPosition(selectedRecipientIndex);
            if (selectedRecipientIndex != -1) {
                recyclerView.smoothScrollToPosition(selectedRecipientIndex);
                confirmButton.setEnabled(true);
                confirmButton.setAlpha(1f);
            }
        }

        // The dialog's box is drawn white with square corners and no visible border.
        RelativeLayout linearLayout = (RelativeLayout) dialog.findViewById(IdRes.layout_selection_box);
        linearLayout.setBackground(AppUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}, 0, Color.parseColor("#ffffff")));

        //apply pressed background
        AppUtils.setPressableBackground(this, confirmButton, 0, ColorRes.dialog_button, ColorRes.item_pressed, ColorRes.dialog_button, ColorRes.item_pressed);
        AppUtils.setPressableBackground(this, cancelButton, 0, ColorRes.dialog_button, ColorRes.item_pressed, ColorRes.dialog_button, ColorRes.item_pressed);

        // The recipient branch refuses to close while no name is chosen. The message-type branch
        // always closes, because a type is chosen from the moment the list loads.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type == 1) {
                    dialog.dismiss();
                    messageTypeValue.setText(selectedMessageTypeName);
                } else {
                    if(TextUtils.isEmpty(selectedRecipientName)){
                        AppUtils.showToast(ComposeMessageActivity.this, getResources().getString(StringRes.msg_select_recipient), Toast.LENGTH_SHORT, Gravity.CENTER);
                        return;
                    }
                    dialog.dismiss();
                    recipientValue.setText(selectedRecipientName);
                }
            }
        });

        // Cancel only closes the dialog. Choices made by tapping rows stay in the fields, because
        // the adapters' listeners already wrote them.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Parses the joined attachment tags, copies each file into a folder for this message, and
     * fills the message's attachment list and count. It returns the JSON array text, an empty
     * string when there are no rows, or null if any step throws.
     */
    private String buildAttachmentsArray() {
        String attachmentTags = collectAttachmentTags();
        JSONArray attachmentArray = null;
        try {
            if (!TextUtils.isEmpty(attachmentTags)) {
                attachmentArray = new JSONArray(attachmentTags);
                // The count is the number of tags, set before any file is copied.
                message.setAttachmentCount(attachmentArray.length());
                String externalDirectory = String.valueOf(getExternalFilesDir(null));
                String attachmentPath = externalDirectory + File.separator + "Attachments";
                // The folder is <external files dir>/Attachments/<ddMMyyhhmm_><messageId>. The hh
                // in the pattern is the 12-hour clock.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyhhmm_");
                String currentDateandTime = sdf.format(new Date());
                attachmentPath = attachmentPath + File.separator + currentDateandTime + messageId;

                ArrayList<Attachment> attachments = new ArrayList<>();
                for (int i = 0; i < attachmentArray.length(); i++) {
                    JSONObject jsonObject = attachmentArray.getJSONObject(i);
                    Attachment mAttachment = new Attachment();
                    if (AppUtils.jsonHasKey(jsonObject, "url")) {
                        String filePath = jsonObject.getString("url");
                        // The file name is the text after the last slash. A path with no slash
                        // adds no attachment entry, but the returned array text still contains
                        // that entry.
                        int lastIndexOfSlash = filePath.lastIndexOf("/");
                        if (lastIndexOfSlash != -1) {
                            String fileName = filePath.substring(lastIndexOfSlash + 1, filePath.length());
                            // Each copy keeps its file name in the new folder. The uploads in
                            // onPostExecute still read the original paths from the "url" values.
                            AppUtils.copyFile(filePath, attachmentPath + File.separator + fileName, false);
                            mAttachment.setLocalPath(attachmentPath + File.separator + fileName);
                            mAttachment.setSize(jsonObject.getString("size"));
                            mAttachment.setMessageId(message.getMessageId());
                            attachments.add(mAttachment);
                        }
                    }
                }
                message.setAttachmentList(attachments);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one in the copy, makes the caller stop the send and show a
            // failed toast.
            return null;
        }

        if (attachmentArray == null) {
            return "";
        } else {
            return attachmentArray.toString();
        }
    }

    /**
     * Handles every failed request. A failure while loading message types closes the screen, since
     * nothing can be picked without them. Other failures close the progress dialog and show a
     * toast.
     */
    @Override
    public void onJobFailed(Job job) {
        if (job != null && job.getMessage() != null && !job.getMessage().equals("")) {
            // With a non-empty server message, that message is shown as the toast text. Without
            // one, a generic string resource is shown instead.
            if (job.getSource().equals(ApiEndpoint.USER_GET_MESSAGETYPE_LIST)) {
                AppUtils.dismissProgressDialog();
                AppUtils.showToast(ComposeMessageActivity.this, job.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                finish();
            } else {
                int status = job.getCode();
                AppUtils.dismissProgressDialog();
                // Code 600 closes the progress dialog and returns without a toast. Every other
                // code shows the job's message.
                if (status == 600) {
                    return;
                } else {
                    AppUtils.showToast(ComposeMessageActivity.this, job.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        } else {
            AppUtils.dismissProgressDialog();
            if (job != null && job.getSource().equals(ApiEndpoint.USER_GET_MESSAGETYPE_LIST)) {
                AppUtils.showToast(ComposeMessageActivity.this, getString(StringRes.msg_load_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                finish();
            } else {
                AppUtils.showToast(ComposeMessageActivity.this, getResources().getString(StringRes.msg_request_failed), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
    }

    /**
     * Every response arrives here with its body in the job message, and an empty message is ignored.
     * Sending runs as a chain: the message request, then one upload per attachment, then a status
     * update, and only the status reply stores the message locally and closes the screen.
     */
    @Override
    public void onJobFinished(Job job) {
        ApiEndpoint requestType = job.getSource();
        // Each upload reply lowers the remaining count and changes the progress text before the
        // task runs. With 3 attachments the replies show "1 of 3", "2 of 3" and "3 of 3
        // Attachments uploaded.", and the count then reaches 0.
        if (job.getMessage() != null && !job.getMessage().equals("")) {
            switch (requestType) {
                case USER_SEND_MESSAGE:
                case USER_GET_RECIPIENT_LIST:
                case USER_GET_MESSAGETYPE_LIST:
                    new ComposeRequestTask(requestType).execute(job.getMessage());
                    break;
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    mListSizeVariable = mListSizeVariable - 1;
                    AppUtils.updateProgressMessage(mTotalListSizeFixed - mListSizeVariable + " of " + mTotalListSizeFixed + " Attachments uploaded.");
                    new ComposeRequestTask(ApiEndpoint.USER_SEND_MESSAGE_ATTACHMENTS).execute(job.getMessage());
                    break;
                case USER_SEND_MESSAGE_STATUS:
                    onMessageSent(message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the result of a picker. A result with no data uri is taken as a camera bitmap and
     * saved to the media store first. The file path is then checked by extension and size before
     * an attachment row is added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Uri uri;
            if (data.getData() == null) {
                //camera
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                // insertImage returns the new content uri as a string, or null if saving fails.
                // With null, the result is dropped silently.
                String pathh = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
                uri = pathh == null ? null : Uri.parse(pathh);
            } else {
                uri = data.getData();
            }
            if (uri != null) {
                String filePath = null;
                if (requestCode == requestImage) {
                    // For images, the path comes from the media store's data column. An empty path
                    // skips the extension test and is then dropped by the empty check below, so
                    // nothing is added and no toast shows.
                    String imagePath = AppUtils.getDataColumnPath(this, uri);
                    if (!TextUtils.isEmpty(imagePath) && !FileUtils.hasExtension(imagePath, ".png") &&
                            !FileUtils.hasExtension(imagePath, ".jpg") && !FileUtils.hasExtension(imagePath, ".bmp") && !FileUtils.hasExtension(imagePath, ".jpeg")) {
                        AppUtils.showToast(ComposeMessageActivity.this, getString(StringRes.error_invalid_image), Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        filePath = imagePath;
                    }
                } else {
                    String _filePath = null;
                    try {
                        _filePath = AppUtils.getFilePathFromUri(this, uri);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    // Documents must be .doc, .docx, .pdf or .mp4, the same types offered to the
                    // document picker. A null path from a failed lookup is dropped without a
                    // toast.
                    if (!TextUtils.isEmpty(_filePath) && !FileUtils.hasExtension(_filePath, ".doc") &&
                            !FileUtils.hasExtension(_filePath, ".docx") && !FileUtils.hasExtension(_filePath, ".pdf") && !FileUtils.hasExtension(_filePath, ".mp4")) {
                        AppUtils.showToast(ComposeMessageActivity.this, getString(StringRes.error_invalid_document), Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        filePath = _filePath;
                    }
                }
                if (!TextUtils.isEmpty(filePath)) {
                    // The size limits are in megabytes and are turned into kilobytes by
                    // multiplying by 1000, while the file length is turned into kilobytes by
                    // dividing by 1024. With a limit of 10 the cutoff is 10000 KB, so a
                    // 12,000,000-byte file (11718 KB) is refused.
                    int FileSizeInKB = Integer.parseInt(String.valueOf(new File(filePath).length() / 1024));
                    String message = null;
                    // Only .mp4 files use the video limit. Every other accepted file uses the
                    // general file limit.
                    if (FileUtils.hasExtension(filePath, ".mp4") &&
                            FileSizeInKB > getResources().getInteger(IntegerRes.max_video_size_mb) * 1000) {
                        message = String.format(getString(StringRes.error_video_too_large), String.valueOf(getResources().getInteger(IntegerRes.max_video_size_mb)));
                    } else if (!FileUtils.hasExtension(filePath, ".mp4") &&
                            FileSizeInKB > getResources().getInteger(IntegerRes.max_file_size_mb) * 1000) {
                        message = String.format(getString(StringRes.error_file_too_large), String.valueOf(getResources().getInteger(IntegerRes.max_file_size_mb)));
                    }
                    if (!TextUtils.isEmpty(message)) {
                        AppUtils.showToast(ComposeMessageActivity.this, message, Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        int lastIndOf = filePath.lastIndexOf("/");
                        if (lastIndOf != -1) {
                            String fileName = filePath.substring(lastIndOf + 1, filePath.length());
                            // The row is tagged with the original path and the formatted size.
                            // Send is enabled even when the body is empty, because an attachment
                            // alone is enough to send.
                            String imageUrl = buildAttachmentJson(filePath);
                            addAttachmentView(fileName, imageUrl, uri);
                            sendButton.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles every view registered with this activity by checking which one was clicked. The
     * header buttons, attachment picking, sending and the two selection rows all come through
     * here.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == attachmentToggle) {
            // The attachment panel and the character counter share space, so showing one hides the
            // other.
            if (attachmentPanel.getVisibility() == View.VISIBLE) {
                attachmentPanel.setVisibility(View.GONE);
                charCountLabel.setVisibility(View.VISIBLE);
            } else {
                attachmentPanel.setVisibility(View.VISIBLE);
                charCountLabel.setVisibility(View.GONE);
            }
        } else if (view == pickImageButton) {
            Intent chooseImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(chooseImage, requestImage);
        } else if (view == pickDocumentButton) {
            String[] mimeTypes = new String[4];
            mimeTypes[0] = "application/msword";
            mimeTypes[1] = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            mimeTypes[2] = "application/pdf";
            mimeTypes[3] = "video/mp4";

            // GET_CONTENT accepts any type, and EXTRA_MIME_TYPES narrows what the picker offers to
            // Word, PDF and MP4. onActivityResult checks the extension again.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            Intent chooser = Intent.createChooser(intent, getString(StringRes.title_select_document));
            startActivityForResult(chooser, requestDocument);
        } else if (view == sendButton) {
            // A recipient is required before sending. Subject and body are not checked here,
            // because Send is enabled only when the body has text or an attachment was added.
            if (!TextUtils.isEmpty(selectedRecipientName)) {
                sendMessage();
            } else {
                AppUtils.showToast(this, getResources().getString(StringRes.msg_select_recipient), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else if (view == recipientLayout) {
            // Recipients are fetched again each time the row is tapped, for the current message
            // type. The reply opens the dialog through ComposeRequestTask.
            if (AppUtils.isNetworkConnected(this)) {
                AppUtils.showProgressDialog(getResources().getString(StringRes.msg_please_wait), this);
                String userCode = AppUtils.getUserCode(this);
                ApiManager.getInstance(this).getService().fetchRecipients(userCode, selectedMessageTypeCode, ApiEndpoint.USER_GET_RECIPIENT_LIST, ComposeMessageActivity.this);
            } else {
                AppUtils.showToast(ComposeMessageActivity.this, getResources().getString(StringRes.msg_no_internet), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else if (view == messageTypeLayout) {
            // This branch runs only after onPostExecute has registered the row, which happens when
            // more than one message type arrived.
            if (messageTypes != null) {
                showSelectionDialog(messageTypes, 1);
            }
        }
    }

    /**
     * Listener for taps in the recipient list. It records the choice and enables the confirm
     * button of the dialog currently open. It assumes showSelectionDialog has already set
     * confirmButton.
     */
    @Override
    public void notifyValue(int position, Object value, int requestCode) {
        confirmButton.setEnabled(true);
        confirmButton.setAlpha(1f);
        RoleInfo roleInfo = (RoleInfo) value;
        recipientAdapter.setSelectedPosition(position);
        selectedRecipientName = roleInfo.getName();
        selectedRecipientCode = roleInfo.getCode();
        // The third argument is kept as the index that showSelectionDialog highlights and scrolls
        // to when the recipient dialog opens again.
        selectedRecipientIndex = requestCode;
    }

    /**
     * Parses a reply on a background thread and then acts on it on the UI thread. The request type
     * given to the constructor selects both the parse and the follow-up step.
     */
    public class ComposeRequestTask extends AsyncTask<String, Void, Object> {

        ApiEndpoint requestType;

        public ComposeRequestTask(ApiEndpoint requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only the two list replies are parsed here. For every other type this returns null and
         * leaves the work to onPostExecute.
         */
        @Override
        protected Object doInBackground(String... params) {
            ArrayList<RoleInfo> roleInfoArrayList = new ArrayList<>();
            switch (requestType) {
                case USER_GET_RECIPIENT_LIST:
                    roleInfoArrayList = parseRecipients(params[0]);
                    return roleInfoArrayList;
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    int status = mListSizeVariable;
                    break;
                case USER_GET_MESSAGETYPE_LIST:
                    roleInfoArrayList = parseMessageTypes(params[0]);
                    return roleInfoArrayList;
                default:
                    break;
            }
            return null;
        }

        /**
         * Runs on the UI thread. It shows the recipient dialog, starts the attachment uploads,
         * moves the upload chain toward its status call, or fills in the message-type row.
         */
        @Override
        protected void onPostExecute(Object result) {
            switch (requestType) {
                case USER_GET_RECIPIENT_LIST:
                    AppUtils.dismissProgressDialog();
                    ArrayList<RoleInfo> roleInfoArrayList = (ArrayList<RoleInfo>) result;
                    // An empty or failed recipient parse shows a toast instead of an empty dialog.
                    if (roleInfoArrayList != null && roleInfoArrayList.size() > 0) {
                        showSelectionDialog(roleInfoArrayList, 0);
                    } else {
                        AppUtils.showToast(ComposeMessageActivity.this, getResources().getString(StringRes.msg_no_recipients), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                    break;
                case USER_SEND_MESSAGE:
                    try {
                        // The attachment JSON was stored on the message by sendMessage. An empty
                        // value means there is nothing to upload, so the message is saved and the
                        // screen closes right away.
                        if (!TextUtils.isEmpty(message.getAttachmentUrl())) {
                            JSONArray jsonArray = new JSONArray(message.getAttachmentUrl());
                            // Both counters are set before any upload starts, so the first upload
                            // reply can already decrease the remaining count.
                            mListSizeVariable = jsonArray.length();
                            mTotalListSizeFixed = mListSizeVariable;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (AppUtils.jsonHasKey(object, "url")) {
                                    String url = object.getString("url");
                                    String size = object.getString("size");
                                    ApiManager.getInstance(ComposeMessageActivity.this).getService().uploadAttachment(url, size,
                                            message.getMessageId(), message.getUserID(), ApiEndpoint.USER_SEND_MESSAGE_ATTACHMENTS,
                                            ComposeMessageActivity.this);
                                }
                            }
                        } else {
                            onMessageSent(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    // When the last upload reply has lowered the count to zero or less, the status
                    // update is sent. Its reply reaches onMessageSent through onJobFinished.
                    if (mListSizeVariable <= 0) {
                        AppUtils.updateProgressMessage(getString(StringRes.msg_attachments_uploaded));
                        ApiManager.getInstance(ComposeMessageActivity.this).getService().updateMessageStatus(getString(StringRes.status_file_transferred), message.getMessageId(), ApiEndpoint.USER_SEND_MESSAGE_STATUS, ComposeMessageActivity.this);
                    }
                    break;
                case USER_GET_MESSAGETYPE_LIST:
                    AppUtils.dismissProgressDialog();
                    // On a failed parse this list is empty, so both the row and its divider stay
                    // hidden and the recipient request goes out with no message type code.
                    messageTypes = (ArrayList<RoleInfo>) result;
                    if (messageTypes != null && !messageTypes.isEmpty()) {
                        messageTypeLayout.setVisibility(View.VISIBLE);
                        messageTypeSeparator.setVisibility(View.VISIBLE);
                        // The first type is preselected, so recipients can be fetched without
                        // opening the type dialog.
                        selectedMessageTypeName = messageTypes.get(0).getName();
                        selectedMessageTypeCode = messageTypes.get(0).getCode();
                        messageTypeValue.setText(selectedMessageTypeName);
                        messageTypeAdapter.setSelectedPosition(0);
                        // With exactly one type the row is not clickable and its arrow is hidden.
                        // With more than one it gets a pressed-state background and this activity
                        // as its click listener.
                        if (messageTypes.size() == 1) {
                            messageTypeLayout.setOnClickListener(null);
                            messageTypeArrow.setVisibility(View.GONE);
                        } else {
                            AppUtils.setPressableBackground(ComposeMessageActivity.this, messageTypeLayout, 0, ColorRes.button_normal, ColorRes.item_pressed, ColorRes.button_normal, ColorRes.item_pressed);
                            messageTypeArrow.setVisibility(View.VISIBLE);
                            messageTypeLayout.setOnClickListener(ComposeMessageActivity.this);
                        }
                    } else {
                        messageTypeLayout.setVisibility(View.GONE);
                        messageTypeSeparator.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
