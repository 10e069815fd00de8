/*
 * Shows one message with its sender, date, attachments and cached replies, and lets the user write
 * a reply, attach images or documents, and send it. Sending is a chain of network callbacks that
 * all land in onJobFinished and are finished in MessageRequestTask: the reply is sent, each
 * attachment is uploaded while shared counters count down, a status update is posted, then the
 * message list is fetched, parsed and cached, and the reply list is reloaded. Attachments waiting
 * to be sent live only as child rows of attachmentContainer, and each row's tag holds that file's
 * JSON. Tapping an attachment in the adapters comes back through bindRow, which opens the local
 * copy or starts AttachmentDownloadTask. onCreateView must run bindViews before anything else,
 * because every other method reads the views and the message that bindViews sets.
 */
package app.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanenia.messages.MessageListActivity;

import app.adapters.FileListAdapter;
import app.adapters.MessageListAdapter;
import app.api.Job;
import app.api.JobListener;
import app.api.RowBinder;
import app.color.ColorPalette;
import data.ApiManager;
import data.AppRepository;
import app.io.FileUtils;
import app.format.FileSizes;
import app.model.Attachment;
import app.model.Message;
import app.http.HttpClient;
import res.ColorRes;
import res.IdRes;
import res.IntegerRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import lorritra.helpscreen.HelpScreenView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the click handler for its own views, as the row callback for both adapters (bindRow), as
 * the listener for ApiManager jobs, and as the callback target for the help overlay (setExpanded,
 * onRetry, setLoading).
 */
public class MessageDetailFragment extends Fragment implements View.OnClickListener, RowBinder, JobListener, HelpScreenView {

    /**
     * Attachment uploads still outstanding. The send step in MessageRequestTask sets it to the
     * attachment count, and onJobFinished lowers it by one per finished upload. Once it reaches
     * zero or below, the status update is posted.
     */
    private int mListSizeVariable = 0;
    /**
     * Total attachment count for the current send. It is kept only to build the "x of n" progress
     * text.
     */
    private int mTotalListSizeFixed = 0;
    /**
     * Current help tip, 1 to 3 (see helpStepOne to helpStepThree). setExpanded raises it after
     * each tip, and any value above 3 ends the sequence.
     */
    public int helpTipStep = 1;
    /**
     * Taken from the message date in bindMessage. Both are used in the last-download preference
     * key and in the message list request. They stay 0 when the message has no date.
     */
    int year;
    int month;
    /**
     * The two request codes let onActivityResult tell a gallery pick (0) from a document pick (1).
     */
    int imageRequestCode = 0;
    int fileRequestCode = 1;
    int helpStepOne = 1, helpStepTwo = 2, helpStepThree = 3;
    TextView senderName, dateView, descriptionView, detailView, countView, replyText, expandToggle, subjectView, sendButton, backButton, sizeLabel, titleView, refreshButton, emptyView, senderLetter, avatarView;

    LinearLayout replyInputPanel, imagePickButton, filePickButton, attachmentContainer, repliesSection, repliesFooter;
    RelativeLayout attachmentBox;

    RecyclerView replyList, attachmentList;

    MessageListAdapter replyAdapter;
    FileListAdapter attachmentAdapter;
    Message message, replyMessage;
    NestedScrollView scrollView;
    /**
     * Read from the "message_position" argument. It only selects the avatar colour from
     * ColorPalette.
     */
    int position;
    /**
     * Finishes one network step off the UI thread and then updates the UI. The endpoint given to
     * the constructor picks the branch in both doInBackground and onPostExecute. onJobFinished
     * creates a new instance for each completed job, since an AsyncTask runs only once.
     */
    public class MessageRequestTask extends AsyncTask<Job, Void, Object> {
        // Read on the UI thread when the task is made: the work runs after the fragment may be detached.
        private final Context context = getActivity();


        ApiEndpoint requestType;

        public MessageRequestTask(ApiEndpoint type_) {
            requestType = type_;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * USER_SEND_MESSAGE has no case here, so it does no background work and returns null. Its
         * real work is in onPostExecute.
         */
        @Override
        protected Object doInBackground(Job... strings) {
            Object object_ = null;
            switch (requestType) {
                case USER_GET_MESSAGE_LIST:
                    // The parsed messages are written to the cache inside parseMessages. That is
                    // why this runs in the background and not on the UI thread.
                    parseMessages(strings[0].getMessage(), context);
                    String tableName = context.getResources().getString(StringRes.messageCacheName);
                    // Also stores the reply that was built locally in sendReply under the same
                    // cache table, so the reloaded reply list includes it.
                    AppRepository.getInstance(context).table(tableName).saveEntry(replyMessage);

                    break;
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    if(mListSizeVariable <=0){
                        object_ = true;
                    }
                    break;
            }
            return object_;
        }

        @Override
        protected void onPostExecute(Object object_) {
            // Once the fragment is detached, getResources and the views can no longer be used.
            // Only the progress dialog, which AppUtils holds, is closed.
            if (!isAdded()) {
                AppUtils.dismissProgressDialog();
                return;
            }

            switch (requestType){
                case USER_GET_MESSAGE_LIST:
                    // End of the send chain: reloads the replies for this message from the cache
                    // and resets the reply text, character count, pending attachment rows and send
                    // button to their empty state.
                    replyAdapter.setList(loadSavedAttachments());
                    repliesFooter.setVisibility(View.VISIBLE);
                    countView.setText(String.format(getResources().getString(StringRes.replyCountFormat), String.valueOf(0)));
                    replyText.setText(getResources().getString(StringRes.replyHint));

                    attachmentContainer.removeAllViews();
                    scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                    sendButton.setEnabled(false);
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getActivity(), getResources().getString(StringRes.noMessagesMessage), Toast.LENGTH_SHORT, Gravity.CENTER);


                break;
                case USER_SEND_MESSAGE:
                    try {
                        // When the reply carried attachments, each one is uploaded with this
                        // fragment as listener and the method returns. The list fetch then waits
                        // for the last upload to finish (see the USER_SEND_MESSAGE_ATTACHMENTS
                        // branch).
                        if(!TextUtils.isEmpty(replyMessage.getAttachmentUrl())){
                            JSONArray array = new JSONArray(replyMessage.getAttachmentUrl());
                            // Both counters start at the array length. For example, 3 attachments
                            // set both to 3, and the progress then reads 1 of 3, 2 of 3 and 3 of
                            // 3.
                            mTotalListSizeFixed = mListSizeVariable = array.length();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject ob = array.getJSONObject(i);
                                if (AppUtils.jsonHasKey(ob, "url")) {
                                    String url = ob.getString("url");
                                    String size = ob.getString("size");
                                    ApiManager.getInstance(getActivity())
                                            .service()
                                            .uploadAttachment(url, size, replyMessage.getMessageId(), replyMessage.getUserID(), ApiEndpoint.USER_SEND_MESSAGE_ATTACHMENTS, MessageDetailFragment.this);
                                }
                            }

                            return;
                        }
                        // With no attachments the reply is complete, so the list is fetched right
                        // away. Any exception closes the progress dialog so the screen is not left
                        // blocked.
                        fetchMessageList();

                    }catch (Exception ex){
                        AppUtils.dismissProgressDialog();
                        ex.printStackTrace();
                    }
                    ///if attchments not forund then fetch again
                    break;
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    // onJobFinished has already decremented the counter before starting this task,
                    // so only the task for the last finished upload sees zero and posts the status
                    // update. The update's callback then fetches the list.
                    if(mListSizeVariable <=0){
                        AppUtils.updateProgressMessage(getString(StringRes.attachmentsUploaded));
                        ApiManager.getInstance(getActivity())
                                .service()
                                .updateMessageStatus(getString(StringRes.replySentMessage), replyMessage.getMessageId(), ApiEndpoint.USER_SEND_MESSAGE_STATUS, MessageDetailFragment.this);
                    }
                    break;
            }
        }
    }



    /**
     * Downloads one attachment's server file into app storage, records the local path in the
     * cache, and marks the row as selected in whichever adapter has items. execute expects the URL
     * first and the row position as a decimal string second.
     */
    private class AttachmentDownloadTask extends AsyncTask<String, Void, String> {
        Attachment attachment;
        int position;
        private final Context context = getActivity();
        public AttachmentDownloadTask(Attachment attachment_){
            attachment = attachment_;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(getResources().getString(StringRes.progressSending), getActivity());
        }

        @Override
        protected String doInBackground(String... strings) {
            // The position comes from the second execute argument (see bindRow). It is stored on
            // the task and used in onPostExecute.
            position = Integer.parseInt(strings[1]);
            // Files go under the app's external files folder, in DownloadedMessage/<message id>/,
            // so each message's downloads are kept in their own folder.
            String strFolderPath = String.valueOf(context.getExternalFilesDir(null)) + File.separator + "DownloadedMessage" + File.separator + message.getMessageId()+File.separator;
            return AppUtils.downloadFile(strings[0], strFolderPath);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog opened in onPreExecute is closed first, so it does not stay up when the
            // fragment has been detached.
            AppUtils.dismissProgressDialog();
            if (!isAdded())
                return;
            // AppUtils.downloadFile returns the literal "fail" when it cannot download, and the
            // saved file path otherwise.
            if (s.equals("fail")) {
                AppUtils.showToast(getActivity(), getString(StringRes.downloadFailed), Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }else{
                // Saving the local path lets bindRow open the file next time instead of
                // downloading it again.
                attachment.setLocalPath(s);
                String tableName = getResources().getString(StringRes.messageCacheName);
                AppRepository.getInstance(getActivity()).table(tableName).saveAttachment(attachment);
                AppUtils.showToast(getActivity(), getString(StringRes.downloadSuccess), Toast.LENGTH_SHORT, Gravity.CENTER);
                if(attachmentAdapter !=null && attachmentAdapter.getItemCount()>0){
                    attachmentAdapter.setSelectedPosition(position);
                }

                if(replyAdapter !=null && replyAdapter.getItemCount() > 0){
                    replyAdapter.setSelectedPosition(position);
                }
                // Sets the shared refresh flag, the same key that refreshLocalCache sets.
                PrefsUtils.putBoolean2("pref_key_is_refresh_message_list", true, getActivity());

            }


        }
    }

    /**
     * Turns a MessageList JSON response into Message objects, copying only the keys that are
     * present. It then caches the whole batch and the server's "ludt" value. A JSONException
     * anywhere stops the parse, and nothing from that response is saved, because saving happens
     * inside the same try block.
     */
    public void parseMessages(String response, Context context) {
        CopyOnWriteArrayList<Message> messageList = new CopyOnWriteArrayList<>();
        try {
            JSONObject rootObject = new JSONObject(response);
            if (!rootObject.isNull("MessageList")) {
                JSONArray arrayItems = rootObject.getJSONArray("MessageList");
                for (int i = 0; i < arrayItems.length(); i++) {
                    Message message = new Message();
                    JSONObject object = arrayItems.getJSONObject(i);
                    if (AppUtils.jsonHasKey(object, "MessageID")) {
                        message.setMessageId(object.getString("MessageID"));
                    }
                    if (AppUtils.jsonHasKey(object, "ParentMessageId")) {
                        message.setParentMessageId(object.getString("ParentMessageId"));
                    }
                    if (AppUtils.jsonHasKey(object, "Title")) {
                        message.setTitle(object.getString("Title"));
                    }
                    if (AppUtils.jsonHasKey(object, "SubTitle")) {
                        message.setSubTitle(object.getString("SubTitle"));
                    }
                    if (AppUtils.jsonHasKey(object, "Content")) {
                        message.setContent(object.getString("Content"));
                    }
                    if (AppUtils.jsonHasKey(object, "DateTime")) {
                        message.setDate(object.getString("DateTime"));
                    }
                    if (AppUtils.jsonHasKey(object, "ModifiedTime")) {
                        message.setModifiedDate(object.getString("ModifiedTime"));
                    }
                    if (AppUtils.jsonHasKey(object, "UserID")) {
                        message.setMessageUserId(object.getString("UserID"));
                    }
                    // The owner id is always the signed-in user's code from AppUtils, whatever the
                    // response contains. The server's UserID goes into messageUserId instead.
                    message.setUserID(AppUtils.getUserCode(context));
                    if (AppUtils.jsonHasKey(object, "RoleName")) {
                        message.setRoleName(object.getString("RoleName"));
                    }
                    if (AppUtils.jsonHasKey(object, "IsReply")) {
                        // IsReply and IsDeleted arrive as integers, and AppUtils.isTrue converts
                        // them to booleans.
                        message.setReply(AppUtils.isTrue(object.getInt("IsReply")));
                    }
                    if (AppUtils.jsonHasKey(object, "IsDeleted")) {
                        message.setDeleted(AppUtils.isTrue(object.getInt("IsDeleted")));
                    }
                    // The raw attachment array is kept as a string for later use, and it is also
                    // expanded into Attachment objects. Their server URLs are made absolute
                    // through HttpClient.buildUrl.
                    if (!object.isNull("AttachmentUrl")) {
                        JSONArray linkArray = object.getJSONArray("AttachmentUrl");
                        message.setAttachmentUrl(linkArray.toString());
                        ArrayList<Attachment> attachments = new ArrayList<>();
                        for (int j = 0; j < linkArray.length(); j++) {
                            Attachment attachment = new Attachment();
                            JSONObject obj  =  linkArray.getJSONObject(j);
                            if(AppUtils.jsonHasKey(obj, "url")){
                                attachment.setServerUrl(HttpClient.buildUrl(obj.getString("url")));
                            }
                            if(AppUtils.jsonHasKey(obj, "size")){
                                attachment.setSize(obj.getString("size"));
                            }

                            attachment.setMessageId(message.getMessageId());
                            attachments.add(attachment);


                        }
                        message.setAttachmentList(attachments);
                    }

                    messageList.add(message);
                }
            }
            // An empty or missing MessageList leaves both the cache and the last-download date
            // unchanged.
            if (messageList.size() > 0) {

                if (!rootObject.isNull("ludt")) {
                    String lastDate = rootObject.getString("ludt");
                    // The key combines year, month and user code. For example, month 7 for user U1
                    // gives "<year>_7_U1_pref_message_last_downloaddate", so each month and user
                    // keeps its own incremental download point. fetchMessageList builds the same
                    // key.
                    String lastDownloadPrefKey = String.format("%1$s_%2$s_%3$s_pref_message_last_downloaddate", String.valueOf(year), String.valueOf(month), AppUtils.getUserCode(context));
                    PrefsUtils.putString2(lastDownloadPrefKey, lastDate, context);
                }

                String messageTable = context.getResources().getString(StringRes.messageCacheName);
                AppRepository.getInstance(context).table(messageTable).saveMessages(messageList);
                
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onClick(View view) {
        // The reply text opens the editing dialog. If the attachment panel is open, the code also
        // falls through to the bottom to close the panel and show the count again.
        if (view == replyText) {
            showReplyDialog(replyText.getText().toString());
            if (replyInputPanel.getVisibility() != View.VISIBLE) return;
        } else if (view == expandToggle) {
            // The expand control toggles. A closed panel is opened here and the character count is
            // hidden. An open panel falls through to the bottom and is closed.
            if (replyInputPanel.getVisibility() != View.VISIBLE) {
                replyInputPanel.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
                return;
            }
        } else if (view == imagePickButton) {
            Intent gallIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(gallIntent, imageRequestCode);
            return;
        } else if (view == filePickButton) {
            // Only Word documents, PDF and MP4 are offered. onActivityResult checks the extension
            // again, because a picker may still return other files.
            String [] mimeTypes =
                    {
                            "application/msword",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                            // .doc & .docx
                            "application/pdf",  //PDF Format
                            "video/mp4"

                    };

            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
            String mime_test = "";
            for (int i = 0; i<mimeTypes.length; i++) {
                mime_test = mime_test + mimeTypes[i] +"|";
            }
            chooseFile.setType("*/*");
            chooseFile.putExtra(Intent.EXTRA_MIME_TYPES,mimeTypes);
            chooseFile = Intent.createChooser(chooseFile, getString(StringRes.chooserTitle));
            startActivityForResult(chooseFile,fileRequestCode);
            return;
        } else if (view == sendButton) {
            sendReply();
            return;
        } else if (view == backButton) {
            getActivity().onBackPressed();
            return;
        } else if (view == refreshButton) {
            // On phone-style or portrait layouts this fragment runs its own three-step tips from
            // step 1. Otherwise the host MessageListActivity's help is reset and shown.
            if (AppUtils.isMobileUserAgent(getActivity()) || AppUtils.isPortraitModeEnabled(getActivity())) {
                helpTipStep = 1;
                showHelpTip();
            } else {
                ((MessageListActivity) getActivity()).helpStep = 1;
                ((MessageListActivity) getActivity()).showHelp();
            }

            return;
        } else {
            return;
        }
        // Reached only from the two fall-through cases above. It closes the attachment panel and
        // restores the character count.
        replyInputPanel.setVisibility(View.GONE);
        countView.setVisibility(View.VISIBLE);
    }



    /**
     * Marks the message read in the cache. On phone-style or portrait layouts it also raises
     * pref_key_is_refresh_message_list.
     */
    private void refreshLocalCache() {
        String tableName = getResources().getString(StringRes.messageCacheName);
        AppRepository.getInstance(getActivity()).table(tableName).markMessageRead(message.getMessageId(), true);

        if (AppUtils.isMobileUserAgent(getActivity()) || AppUtils.isPortraitModeEnabled(getActivity())) {

            PrefsUtils.putBoolean2("pref_key_is_refresh_message_list", true, getActivity());
        }
    }

    /**
     * Handles both picker results. It resolves a file path, rejects wrong extensions and oversized
     * files, and adds one attachment row for a file that passes. A cancelled pick (anything other
     * than RESULT_OK) changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String path = null;
            String photoPath = null;
            Uri imageUri = null;
            // Some camera or gallery results return only a thumbnail Bitmap in the "data" extra.
            // It is inserted into MediaStore so that it gets a content Uri like a normal pick. If
            // the insert fails, the Uri stays null and nothing is added.
            if (data.getData() == null) {

                Bitmap photo = (Bitmap) data.getExtras().get("data");
                String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), photo, "Title", null);
                imageUri = url == null ? null : Uri.parse(url);
            } else {
                imageUri = data.getData();

            }

            if (imageUri != null) {
                // Images need a .png, .jpg, .bmp or .jpeg path. Any other result shows a toast and
                // clears the path, so no row is added.
                if (requestCode == imageRequestCode) {
                    path = AppUtils.getDataColumnPath(getActivity(), imageUri);
                    if (!TextUtils.isEmpty(path)) {

                        if (!FileUtils.hasExtension(path, ".png") && !FileUtils.hasExtension(path, ".jpg") && !FileUtils.hasExtension(path, ".bmp") && !FileUtils.hasExtension(path, ".jpeg")) {
                            AppUtils.showToast(getActivity(), getString(StringRes.invalidImageType), Toast.LENGTH_LONG, Gravity.CENTER);
                            path = null;
                        } else {
                            photoPath = path;
                        }
                    }
                } else {

                    // Document picks resolve through getFilePathFromUri. A URISyntaxException
                    // leaves the path null, which skips the rest quietly.
                    try {
                        path = AppUtils.getFilePathFromUri(getActivity(), imageUri);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    if (!TextUtils.isEmpty(path)) {
                        if (!FileUtils.hasExtension(path, ".doc") && !FileUtils.hasExtension(path, ".docx") && !FileUtils.hasExtension(path, ".pdf") && !FileUtils.hasExtension(path, ".mp4")) {
                            AppUtils.showToast(getActivity(), getString(StringRes.invalidDocType), Toast.LENGTH_LONG, Gravity.CENTER);
                            path = null;
                        } else {
                            photoPath = path;
                        }
                    }
                }

                if (!TextUtils.isEmpty(photoPath)) {
                    File file = new File(photoPath);

                    // Size is measured in whole kilobytes (bytes / 1024) and compared against the
                    // resource limit times 1000. For example, with a limit value of 5, a
                    // 6,000,000-byte file is 5859 KB, which is over 5000, so it is refused.
                    int file_size = Integer.parseInt(String.valueOf(file.length()/1024));

                    if (FileUtils.hasExtension(photoPath, ".mp4") && file_size > (getResources().getInteger(IntegerRes.maxVideoSizeRes) * 1000)) {
                        AppUtils.showToast(getActivity(), String.format(getString(StringRes.videoTooLarge), String.valueOf(getResources().getInteger(IntegerRes.maxVideoSizeRes))), Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    else if (!FileUtils.hasExtension(photoPath, ".mp4") && file_size > (getResources().getInteger(IntegerRes.maxFileSizeRes) * 1000)) {
                        AppUtils.showToast(getActivity(), String.format(getString(StringRes.fileTooLarge), String.valueOf(getResources().getInteger(IntegerRes.maxFileSizeRes))), Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    // The row shows only the name after the last slash, but its tag keeps the full
                    // path and size as JSON for sending.
                    int slashIndex = photoPath.lastIndexOf("/");
                    if (slashIndex != -1) {
                        String attachmentName = photoPath.substring(slashIndex + 1, photoPath.length());
                        addAttachmentView(attachmentName, attachmentJson(photoPath), imageUri);
                        sendButton.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Reads the pending attachment rows and copies each file into a per-send folder. It fills
     * replyMessage's attachment list and count and returns the JSON array of the rows, or an empty
     * string when there are no rows or the JSON could not be parsed. The returned "url" values are
     * still the original picked paths, and those are what the send step uploads.
     */
    private String collectAttachments() {
        JSONArray attachmentArray = null;
        String jsonString = attachmentJson();
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                attachmentArray = new JSONArray(jsonString);

                replyMessage.setAttachmentCount(attachmentArray.length());
                // Folder name is the current day, month, two-digit year, 12-hour hour and minute,
                // an underscore, and then the message id. Two sends in the same minute for one
                // message therefore share a folder.
                String strFolderPath = String.valueOf(getActivity().getExternalFilesDir(null)) + File.separator + "Attachments" + File.separator + new SimpleDateFormat("ddMMyyhhmm_").format(new Date()) + message.getMessageId();

                ArrayList<Attachment> attachments = new ArrayList<>();
                for (int i = 0; i < attachmentArray.length(); i++) {
                    JSONObject ob = attachmentArray.getJSONObject(i);
                    Attachment attachment = new Attachment();
                    if (AppUtils.jsonHasKey(ob, "url")){
                        String url = ob.getString("url");

                        int lastSlash = url.lastIndexOf("/");
                        if (lastSlash != -1) {
                            String fileName = url.substring(lastSlash + 1, url.length());
                            // The copy keeps the original file name, so the local path recorded
                            // below matches the copied file.
                            AppUtils.copyFile(url, strFolderPath + File.separator + fileName, false);
                            attachment.setLocalPath(strFolderPath + File.separator + fileName);
                            attachment.setSize(ob.getString("size"));
                            attachment.setMessageId(message.getMessageId());
                            attachments.add(attachment);

                        }
                    }
                }

                replyMessage.setAttachmentList(attachments);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // On any failure a generic toast is shown. The return value below is still decided by
            // whether the array was parsed.
            AppUtils.showToast(getActivity(), getResources().getString(StringRes.errorGeneric), Toast.LENGTH_SHORT, Gravity.CENTER);
        }

        if(attachmentArray ==null){
            return "";
        }
        return attachmentArray.toString();
    }

    /**
     * Returns the cached messages whose parent id is this message's id, which are its replies.
     */
    private CopyOnWriteArrayList<Message> loadSavedAttachments() {

        String messageTable = getResources().getString(StringRes.messageCacheName);
        return AppRepository.getInstance(getActivity()).table(messageTable).getMessagesByParent(message.getMessageId());

    }

    /**
     * Builds the reply from the current screen state and sends it through ApiManager. The result
     * comes back in onJobFinished as USER_SEND_MESSAGE. Without a network only a toast is shown
     * and the built reply is not kept anywhere else.
     */
    private void sendReply() {
        replyMessage = new Message();

        // The candidate id is made from the device code preference and the current time in
        // milliseconds, and it is then checked against the cache.
        String messageId = ensureUniqueId("replymsgid_" + PrefsUtils.getString2("pref_key_device_code", "", getActivity()) + "_" + new Date().getTime());
        replyMessage.setMessageId(messageId);
        replyMessage.setParentMessageId(message.getMessageId());
        replyMessage.setTitle("");
        replyMessage.setRoleName("");
        replyMessage.setSubTitle("");
        // replyText holds the hint string when nothing was typed. That case is sent as empty
        // content, not as the hint.
        replyMessage.setContent((!replyText.getText().toString().equals(getResources().getString(StringRes.replyHint))) ? replyText.getText().toString() : "");
        // Same pattern that bindMessage parses, so a cached reply displays its date.
        replyMessage.setDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        replyMessage.setUserID(message.getUserID());
        replyMessage.setMessageUserId(message.getUserID());
        replyMessage.setSendStatus(getString(StringRes.sendStatusSending));
        // Must run before the send: it copies the files and fills the attachment fields that the
        // send step reads back from replyMessage.
        String attachments = collectAttachments();
        replyMessage.setAttachmentUrl(attachments);
        if (AppUtils.isNetworkConnected(getActivity())) {
            AppUtils.showProgressDialog(getResources().getString(StringRes.progressSending), getActivity());
            AppUtils.updateProgressMessage(getString(StringRes.uploadingMessage));
            ApiManager.getInstance(getActivity())
                    .service()
                    .sendMessage(replyMessage, ApiEndpoint.USER_SEND_MESSAGE, MessageDetailFragment.this);

        } else {
            AppUtils.showToast(getActivity(), getResources().getString(StringRes.noNetworkMessage), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Looks up the candidate id in the message cache table. If it is already present, it builds a
     * new id from seven random characters and the current time, and that new id is returned.
     */
    private String ensureUniqueId(String messageId) {
        String messageListKey = getResources().getString(StringRes.messageCacheName);
        if (AppRepository.getInstance(getActivity()).table(messageListKey).hasKey(messageId)) {
            messageId = "replymsgid_" + AppUtils.generateRandomString(7) + "_" + new Date().getTime();
            ensureUniqueId(messageId);
        }
        return messageId;
    }

    /**
     * Adds one bordered row to attachmentContainer for a picked file, made of the file name and an
     * "x" remove control. The row's tag stores attachmentLink, and attachmentJson() later joins
     * those tags into the array that is sent.
     */
    private void addAttachmentView(String attachmentName_, String attachmentLink, Uri imageUri_) {
        final LinearLayout mainLayout = new LinearLayout(getActivity());

        LinearLayout.LayoutParams params_main = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_main.setMargins(0, 20, 0, 20);
        mainLayout.setLayoutParams(params_main);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        final Uri imageUri = imageUri_;
        mainLayout.setPadding(5, 5, 5, 5);
        mainLayout.setBackground(AppUtils.createRoundedDrawable(Color.TRANSPARENT, new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 1, Color.GRAY));


        mainLayout.setTag(attachmentLink);
        final TextView attachmentNameView = new TextView(getActivity());
        LinearLayout.LayoutParams params_name = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        attachmentNameView.setLayoutParams(params_name);
        attachmentNameView.setText(attachmentName_);
        InputFilter[] fArray = new InputFilter[1];
        // The name is limited to 50 characters and ellipsized in the middle, so long file names
        // keep their extension visible.
        fArray[0] = new InputFilter.LengthFilter(50);
        attachmentNameView.setFilters(fArray);
        attachmentNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        attachmentNameView.setPadding(10, 10, 30, 10);
        mainLayout.addView(attachmentNameView);


        final TextView cancelLayout = new TextView(getActivity());
        LinearLayout.LayoutParams params_cancel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_cancel.gravity = Gravity.RIGHT;
        params_cancel.setMargins(10, 0, 10, 0);
        cancelLayout.setLayoutParams(params_cancel);
        cancelLayout.setPadding(10, 10, 10, 10);
        cancelLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        AppUtils.setupTextView(getActivity(), cancelLayout, "x", getResources().getColor(ColorRes.link), 0, -1.0F);
        cancelLayout.setBackground(AppUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(ColorRes.link), 1));
        // Tapping the row opens the picked Uri in any app that accepts it. The read-permission
        // flag lets that app open a content Uri.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setDataAndType(imageUri, "*/*");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentContainer.removeView(mainLayout);
                // After removal, sending stays enabled only if text was typed (the field no longer
                // shows the hint) or other attachment rows remain.
                sendButton.setEnabled(!replyText.getText().toString().equals(getResources().getString(StringRes.replyHint)) || attachmentContainer.getChildCount() > 0);

            }
        });

        mainLayout.addView(cancelLayout);
        attachmentContainer.addView(mainLayout);

    }

    @SuppressLint("StringFormatInvalid")
    private void bindViews(View view) {
        // The message arrives as a Serializable under "message_detail". It may be null, and
        // bindMessage shows the empty view in that case.
        message = (Message) getArguments().getSerializable("message_detail");
        titleView = (TextView) view.findViewById(IdRes.titleView);
        backButton = (TextView) view.findViewById(IdRes.backButton);
        senderLetter = (TextView) view.findViewById(IdRes.senderLetter);
        sendButton = (TextView) view.findViewById(IdRes.sendButton);
        avatarView = (TextView) view.findViewById(IdRes.avatarView);
        senderName = (TextView) view.findViewById(IdRes.senderName);
        dateView = (TextView) view.findViewById(IdRes.dateView);
        descriptionView = (TextView) view.findViewById(IdRes.descriptionView);
        detailView = (TextView) view.findViewById(IdRes.detailView);
        replyText = (TextView) view.findViewById(IdRes.replyText);
        expandToggle = (TextView) view.findViewById(IdRes.expandToggle);
        subjectView = (TextView) view.findViewById(IdRes.subjectView);
        countView = (TextView) view.findViewById(IdRes.countView);
        replyInputPanel = (LinearLayout) view.findViewById(IdRes.replyInputPanel);
        imagePickButton = (LinearLayout) view.findViewById(IdRes.imagePickButton);
        sizeLabel = (TextView) view.findViewById(IdRes.sizeLabel);
        filePickButton = (LinearLayout) view.findViewById(IdRes.filePickButton);
        attachmentContainer = (LinearLayout) view.findViewById(IdRes.attachmentContainer);
        scrollView = (NestedScrollView) view.findViewById(IdRes.scrollView);
        refreshButton = (TextView) view.findViewById(IdRes.refreshButton);
        emptyView = (TextView) view.findViewById(IdRes.emptyView);
        repliesSection = (LinearLayout) view.findViewById(IdRes.repliesSection);
        repliesFooter = (LinearLayout) view.findViewById(IdRes.repliesFooter);
        replyList = (RecyclerView) view.findViewById(IdRes.replyList);
        attachmentList = (RecyclerView) view.findViewById(IdRes.attachmentList);
        attachmentBox = (RelativeLayout) view.findViewById(IdRes.attachmentBox);

        // Styling needs the views found above. The one-character labels set next become icon text
        // through AppUtils.setupTextView.
        applyTextAppearance();
        AppUtils.setupTextView(getActivity(), backButton, "~", -1, 0, -1.0F);
        AppUtils.setupTextView(getActivity(), sendButton, "\u01b2", -1, 0, -1.0F);
        AppUtils.setupTextView(getActivity(), expandToggle, "\u017a", getResources().getColor(ColorRes.accent), 0, -1.0F);
        AppUtils.setupTextView(getActivity(), subjectView, "\u01a1", -1, 0, -1.0F);
        AppUtils.setupTextView(getActivity(), sizeLabel, "\u017f", -1, 0, -1.0F);
        AppUtils.setupTextView(getActivity(), refreshButton, "\u0169", -1, 0, -1.0F);
        AppUtils.setPressableBackground(getActivity(), backButton, 0, ColorRes.primary, ColorRes.secondary, ColorRes.primary, ColorRes.secondary);
        AppUtils.setPressableBackground(getActivity(), sendButton, 0, ColorRes.primary, ColorRes.secondary, ColorRes.primary, ColorRes.secondary);
        AppUtils.setPressableBackground(getActivity(), refreshButton, 0, ColorRes.primary, ColorRes.secondary, ColorRes.primary, ColorRes.secondary);
        AppUtils.setPressableBackground(getActivity(), expandToggle, 0, ColorRes.primary, ColorRes.muted, ColorRes.primary, ColorRes.muted);
        senderLetter.setText(getResources().getString(StringRes.senderLetterDefault));
        senderLetter.setTextColor(Color.WHITE);

        bindMessage();


    }

    /**
     * Fills the screen from message, or shows only the empty view when there is none. Sending
     * always starts disabled until text or an attachment is added.
     */
    private void bindMessage() {

        sendButton.setEnabled(false);
        if (!AppUtils.isMobileUserAgent(getActivity()) && !AppUtils.isPortraitModeEnabled(getActivity())) {
            backButton.setVisibility(View.INVISIBLE);
        }
        if (message != null) {
            if (!TextUtils.isEmpty(message.getDate())) {
                // Only the first two hyphen-separated fields are read, giving year and month for
                // the preference key and the list request.
                String [] split = message.getDate().split("-");
                year = Integer.parseInt(split[0]);
                month = Integer.parseInt(split[1]);
            }

            position = getArguments().getInt("message_position");
            emptyView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            repliesSection.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            senderName.setText(message.getTitle());
            detailView.setText(message.getRoleName());
            descriptionView.setText(TextUtils.isEmpty(message.getSubTitle())?getResources().getString(StringRes.defaultSubtitle):message.getSubTitle());
            // The avatar shows the title's first letter in upper case on an oval in the colour
            // picked from position.
            String letter = String.valueOf(message.getTitle().charAt(0));
            int color = ColorPalette.ColorGenerator.colorFor(position);
            avatarView.setText(letter.toUpperCase());
            avatarView.setTextColor(Color.WHITE);
            avatarView.setBackground(AppUtils.createOvalDrawable(color, color, 1));
            titleView.setText(message.getContent());
            // Converts the stored ISO-like time into two lines: day, short month and year, then
            // the 12-hour time with an AM/PM marker. If parsing fails, dateView keeps its layout
            // text.
            try {
                String inputDateString = message.getDate();
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date date = inputFormat.parse(inputDateString);

                SimpleDateFormat outputFormat12Hr = new SimpleDateFormat("dd MMM yyyy\nhh:mm aa");
                String displayDate = outputFormat12Hr.format(date);
                dateView.setText(displayDate);


            } catch (ParseException e) {
                e.printStackTrace();
            }
            attachmentAdapter = new FileListAdapter(getActivity(), this, message.getMessageId());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            attachmentList.setLayoutManager(linearLayoutManager);
            attachmentList.setAdapter(attachmentAdapter);


            replyAdapter = new MessageListAdapter(getActivity(), this);
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            replyList.setLayoutManager(linearLayoutManager2);
            replyList.setAdapter(replyAdapter);
            // Attachments that came with the message go to the file adapter. With no list, the
            // attachment area is hidden.
            if(message.getAttachmentList() !=null){
                attachmentAdapter.setList(message.getAttachmentList());
            }else{
                attachmentList.setVisibility(View.GONE);
            }

            // The reply list sits inside the NestedScrollView, so its own scrolling is turned off
            // and the outer view scrolls everything.
            replyList.setNestedScrollingEnabled(false);

            // Cached replies are loaded only for messages flagged as replies. The footer is hidden
            // again when the cache holds none.
            if (message.isReply()) {
                repliesSection.setVisibility(View.VISIBLE);
                repliesFooter.setVisibility(View.VISIBLE);
                replyAdapter.setList(loadSavedAttachments());
                if(replyAdapter.getItemCount()==0){
                    repliesFooter.setVisibility(View.GONE);
                }

            } else {
                repliesSection.setVisibility(View.GONE);
                repliesFooter.setVisibility(View.GONE);
            }

            attachmentBox.setBackground(AppUtils.createRoundedDrawable(Color.TRANSPARENT, new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 1, Color.GRAY));
            countView.setText(String.format(getResources().getString(StringRes.replyCountFormat), String.valueOf(0)));
            // Opening the message marks it read in the cache.
            refreshLocalCache();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            repliesSection.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
        }
    }

    private void applyTextAppearance() {
        AppUtils.isMobileUserAgent(getActivity());

        sendButton.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        refreshButton.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        senderName.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        countView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        detailView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        titleView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);


    }


    /**
     * Called by the adapters when an attachment row is tapped. A downloaded file opens from its
     * local path, or shows a toast if that path is empty. Otherwise a download task starts with
     * the server URL and the row position.
     */
    @Override
    public void bindRow(int position, Attachment attachment) {
        if (attachment.isDownloaded()) {
            if (TextUtils.isEmpty(attachment.getLocalPath())) {
                AppUtils.showToast(getActivity(), getString(StringRes.fileUnavailable), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else {
                AppUtils.openFile(attachment.getLocalPath(), getActivity());
            }
        } else {
            AttachmentDownloadTask downloadTask = new AttachmentDownloadTask(attachment);
            downloadTask.execute(attachment.getServerUrl(), String.valueOf(position));
        }
    }

    /**
     * Builds one attachment's JSON by string concatenation: the path as "url" and the file's
     * length formatted by FileSizes as "size".
     */
    private String attachmentJson(String link) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"url\": ");
        buffer.append("\"" + link + "\"");
        buffer.append(",");
        buffer.append("\"size\": ");
        buffer.append("\"" + FileSizes.format(new File(link).length()) + "\"");
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Joins every attachment row's tag into a JSON array, for example two rows give
     * "[{...},{...}]". With no rows it returns an empty string, and collectAttachments treats that
     * as no attachments.
     */
    private String attachmentJson() {
        StringBuffer buffer = new StringBuffer();

        if (attachmentContainer.getChildCount() > 0) {
            buffer.append("[");
            for (int i = 0; i < attachmentContainer.getChildCount(); i++) {
                View child = attachmentContainer.getChildAt(i);
                buffer.append(child.getTag().toString());
                if (i != attachmentContainer.getChildCount() - 1) {
                    buffer.append(",");
                }
            }
            buffer.append("]");
        }
        return buffer.toString();
    }

    /**
     * Opens a dialog for editing the reply. The entered text is written back to replyText only on
     * save. The hint string is shown as a hint, and any other text is prefilled with its character
     * count.
     */
    private void showReplyDialog(String defaultReply) {
        final Dialog dialog = new Dialog(getActivity(), StyleRes.replyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.replyDialog);
        // Touching outside does not close the dialog, so text is not lost by accident. Only the
        // cancel and save buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.show();

        final EditText input_ = (EditText) dialog.findViewById(IdRes.replyInput);
        AppUtils.disableTextSelection(input_, getActivity());

        final TextView counter_ = (TextView) dialog.findViewById(IdRes.dialogCounter);
        Button cancel_ = (Button) dialog.findViewById(IdRes.dialogCancel);
        Button save_ = (Button) dialog.findViewById(IdRes.dialogSave);
        RelativeLayout panelBg_ = (RelativeLayout) dialog.findViewById(IdRes.dialogPanel);

        panelBg_.setBackground(AppUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));

        if (defaultReply.equals(getResources().getString(StringRes.replyHint))) {
            input_.setHint(defaultReply);
        } else {
            input_.setText(defaultReply);
            counter_.setText(String.valueOf(input_.getText().length()) + "/250");
        }

        // Keeps the input to at most six lines and updates the "n/250" counter on each change.
        input_.addTextChangedListener(new TextWatcher() {
            int cursorPos = 0;
            String lastText = input_.getText().toString();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.cursorPos = input_.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counter_.setText(String.valueOf(input_.getText().length()) + "/250");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher removes itself first, because the setText below would otherwise call
                // it again. Typing a seventh line restores the last accepted text and the cursor
                // position from before the change.
                input_.removeTextChangedListener(this);
                if (input_.getLineCount() > 6) {
                    input_.setText(lastText);
                    input_.setSelection(cursorPos);
                } else {
                    lastText = input_.getText().toString();
                }
                input_.addTextChangedListener(this);
            }
        });


        // Saving a blank or whitespace-only reply is refused with a toast. Otherwise the trimmed
        // text replaces replyText, the count shows its length, and sending is enabled.
        save_.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onClick(View view) {
                String val = input_.getText().toString().trim();
                if (TextUtils.isEmpty(val)) {
                    AppUtils.showToast(getActivity(), getString(StringRes.emptyReplyError), Toast.LENGTH_SHORT, Gravity.CENTER);
                } else {
                    replyText.setText(val);

                    countView.setText(String.format(getResources().getString(StringRes.replyCountFormat), String.valueOf(val.length())));
                    dialog.dismiss();
                    sendButton.setEnabled(true);
                }
            }
        });


        cancel_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Required by RowBinder. This screen draws no message rows through it, so it does nothing.
     */
    @Override
    public void bindRowViews(Message message, int position, RelativeLayout background, TextView senderLetter, TextView senderName, TextView dateView) {

    }

    /**
     * Callback from the help overlay when a tip is closed. An expanded close records that tips may
     * be skipped and turns off the show-help flag. The step always advances, so after step 3 the
     * value 4 ends the sequence.
     */
    @Override
    public void setExpanded(boolean isExpanded) {
        if (isExpanded) {
            PrefsUtils.putBoolean2("pref_key_is_help_skip_show_message", true, getActivity());
            if (PrefsUtils.getBoolean2("pref_key_is_help_show_message", true, getActivity())) {
                PrefsUtils.putBoolean2("pref_key_is_help_show_message", false, getActivity());

            }
        }
        helpTipStep++;
        if (helpTipStep != 0 && helpTipStep <= helpStepThree) {
            showHelpTip();
        }
    }

    /**
     * Every failure closes the progress dialog. The server's own message is shown unless the code
     * is 600, and a generic error is shown when no message came back.
     */
    @Override
    public void onJobFailed(Job job_) {
        if (job_ != null && job_.getMessage() !=null && !job_.getMessage().equals("")) {
            int responseCode = job_.getCode();
            AppUtils.dismissProgressDialog();
            // Code 600 closes the dialog without showing any toast.
            if (responseCode != 600) {
                AppUtils.showToast(getActivity(), job_.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else {
            AppUtils.dismissProgressDialog();
            AppUtils.showToast(getActivity(), getResources().getString(StringRes.errorGeneric), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Routes each successful job to its next step. Jobs whose message is null or empty are
     * ignored, so the chain stops there and the progress dialog stays open.
     */
    @Override
    public void onJobFinished(Job job_) {
        ApiEndpoint endpoint = job_.getSource();
        if (job_.getMessage() !=null && !job_.getMessage().equals("")) {

            switch (endpoint) {

                case USER_SEND_MESSAGE:
                    new MessageRequestTask(ApiEndpoint.USER_SEND_MESSAGE).execute(job_);
                    break;
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    // The decrement happens here on the UI thread, before the task starts. Each
                    // upload's task therefore sees the count left after its own completion.
                    mListSizeVariable--;
                    AppUtils.updateProgressMessage(((mTotalListSizeFixed - mListSizeVariable) + " of " + mTotalListSizeFixed + " Attachments" + " uploaded."));
                    new MessageRequestTask(ApiEndpoint.USER_SEND_MESSAGE_ATTACHMENTS).execute(job_);
                    break;
                case USER_GET_MESSAGE_LIST:
                    new MessageRequestTask(ApiEndpoint.USER_GET_MESSAGE_LIST).execute(job_);
                    break;
                // The status update is the last write, so the updated list is fetched next.
                case USER_SEND_MESSAGE_STATUS:
                    fetchMessageList();
                    break;
            }

        }
    }

    /**
     * Asks the server for this message's month and year for the current user, passing the saved
     * last-download date ("" on first use). The result comes back as USER_GET_MESSAGE_LIST.
     */
    private void fetchMessageList() {
        String lastDownloadPrefKey = String.format("%1$s_%2$s_%3$s_pref_message_last_downloaddate", String.valueOf(year), String.valueOf(month), AppUtils.getUserCode(getActivity()));
        String lastDate = PrefsUtils.getString2(lastDownloadPrefKey, "", getActivity());

        if(AppUtils.isNetworkConnected(getActivity())){
            ApiManager.getInstance(getActivity())
                    .service()
                    .fetchMessageList(AppUtils.getUserCode(getActivity()), String.valueOf(month), String.valueOf(year), lastDate, ApiEndpoint.USER_GET_MESSAGE_LIST, MessageDetailFragment.this);
        }else{

            AppUtils.showToast(getActivity(), getResources().getString(StringRes.noNetworkMessage), Toast.LENGTH_SHORT, Gravity.CENTER);
            AppUtils.dismissProgressDialog();
        }

    }

    /**
     * Help overlay callback. It turns off the show-help flag.
     */
    @Override
    public void onRetry() {
        PrefsUtils.putBoolean2("pref_key_is_help_show_message", false, getActivity());

    }

    /**
     * Help overlay callback. The show-help flag is the inverse of the loading state.
     */
    @Override
    public void setLoading(boolean isLoading) {
        PrefsUtils.putBoolean2("pref_key_is_help_show_message", !isLoading, getActivity());

    }

    /**
     * Shows the tip for helpTipStep: step 1 points at the send button, step 2 at the expand
     * control, and step 3 at the reply text. Step 3 changes the button label to finish, hides skip
     * and marks itself last. Any other step passes a null view.
     */
    public void showHelpTip() {
        View view = null;
        String title = "";
        String info = "";
        boolean isLast = false;
        boolean showSkip = PrefsUtils.getBoolean2("pref_key_is_help_show_message", true, getActivity());
        int pos = 0;
        String ctaText = "";
        ctaText = getResources().getString(StringRes.helpButtonLabel);
        if (helpTipStep == helpStepOne) {


            view = sendButton;
            title = getResources().getString(StringRes.helpSendTitle);
            info = getResources().getString(StringRes.helpSendBody);


        } else if (helpTipStep == helpStepTwo) {
            view = expandToggle;
            title = getResources().getString(StringRes.helpAttachTitle);
            info = getResources().getString(StringRes.helpAttachBody);
        } else if (helpTipStep == helpStepThree) {
            view = replyText;
            title = getResources().getString(StringRes.helpReplyTitle);
            info = getResources().getString(StringRes.helpReplyBody);
            ctaText = getResources().getString(StringRes.helpFinishLabel);
            showSkip = false;
            isLast =true;
            pos = 1;

        }

        // The skip-show flag, which setExpanded sets, is read fresh each time and passed to the
        // help screen.
        AppUtils.showHelpScreen(getActivity(), view, title, ctaText, info, isLast, showSkip, pos, this, PrefsUtils.getBoolean2("pref_key_is_help_skip_show_message", false, getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, as onCreateView requires.
        // bindViews must come before setClickListeners, which uses the views it finds.
        View view = inflater.inflate(LayoutRes.messageDetail, container, false);

        bindViews(view);
        setClickListeners();

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The typeface is applied once the activity exists.
        AppUtils.applyTypeface(getActivity(), senderName, getResources().getString(StringRes.headerText));
    }

    /**
     * All of these views route to the shared onClick, which tells them apart by reference.
     */
    private void setClickListeners() {
        replyText.setOnClickListener(this);
        expandToggle.setOnClickListener(this);
        imagePickButton.setOnClickListener(this);
        filePickButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }



    @Override
    public void onStop() {
        super.onStop();
    }
}
