/*
 * Builds and queues an upload of one file attached to a message. onResult must run before run,
 * because run reads the NotificationResponse that only onResult creates. run stores the listener
 * and builds the JSON body through buildAttachmentJson, which uses resolveAttachmentType and
 * readFileBytes. It then adds the common headers and hands the request to RequestQueue. The reply
 * arrives in onSuccess or onError, which fill that same response and pass it to the listener; a
 * file that cannot be read ends the job in run without queuing anything.
 */
package app.api2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quanenia.mtroboassessment.R;
import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.network.RequestError;
import app.io.FileUtils;
import app.http.HttpClient;
import app.request.HttpRequest;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class AttachmentUploadRequest implements Task ,ResultCallback{

    /**
     * The constructor only stores the values; the file is not opened or read until run builds the
     * body.
     */
    public AttachmentUploadRequest(String filePath,String fileSize, String messageId,String userId,Context context) {
        this.mFilePath=filePath;
        this.mFileSize=fileSize;
        this.mMessageId=messageId;
        this.mUserId=userId;
        this.mContext=context;
    }

    @Override
    public void onSuccess(Object data) {
        // Any reply counts as success here: code 200 with the reply's text as message, whatever
        // the reply contains.
        response.setCode(200);
        response.setMessage(data.toString());
        listener.onJobFinished(response);
    }

    @Override
    public void onError(RequestError error) {
        response.setMessage(ErrorHelper.getErrorMessage(error, mContext));
        response.setCode(ErrorHelper.getErrorCode());
        listener.onJobFailed(response);
    }

    @Override
    public void run(boolean showCache, JobListener callback) {
        // The listener is only set here, so onSuccess and onError depend on run having been called
        // first.
        listener=callback;

        // The root comes from the pref_api_root_url preference, falling back to the dev base URL
        // resource, and the upload path resource is appended without format arguments.
        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString
                (R.string.api_base_url_dev), mContext)+ mContext.getResources().getString
                (R.string.api_attachment_upload);

        String messageJsonData=buildAttachmentJson();
        // A file that cannot be read is reported as a failed job rather than sent empty.
        if (messageJsonData==null){
            response.setMessage(mContext.getResources().getString(R.string.fileUnavailable));
            response.setCode(0);
            listener.onJobFailed(response);
            return;
        }
        // DeviceCode and Token fall back to empty strings when their preferences are unset;
        // InstitutionId is sent as the text of the numeric id.
        HashMap<String,String> headers=new HashMap<>();
        headers.put("appversion", AppUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code","", mContext));
        headers.put("Token", PrefsUtils.getString2("pref_key_user_token","", mContext));
        headers.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));
        HttpRequest request= HttpClient.createRequest(false,showCache,mContext  , 1,url,
                headers,this.response.getSource(),messageJsonData  , AttachmentUploadRequest.this,300000);

        // The response's source is both passed into the request and used as the queue tag, so one
        // value identifies this call in both places.
        RequestQueue.getInstance(mContext).add(request,response.getSource().toString());
        this.response.setRequest( AttachmentUploadRequest.this);

    }



    /**
     * Created by onResult and shared by run, onSuccess and onError; it stays null until onResult
     * runs.
     */
    NotificationResponse response;
    JobListener listener;
    private String    mFilePath;
    /**
     * Kept as text and sent as given, or as an empty string when empty or null.
     */
    private String    mFileSize;
    private String    mMessageId;
    private String    mUserId;
    private Context   mContext;

    /**
     * Starts a fresh response tagged with the endpoint; calling it again replaces any earlier
     * response.
     */
    @Override
    public void onResult(ApiEndpoint endpoint) {
        response=new NotificationResponse();
        response.setStatus(endpoint);
    }


    private String  buildEncodedFile(){
        // Base64.DEFAULT wraps lines and ends with a newline. For example, the bytes of "abc"
        // encode to "YWJj" followed by a newline. A file that cannot be read gives null.
        byte[] fileBytes=readFileBytes();
        return  fileBytes==null?null:Base64.encodeToString(fileBytes,Base64.DEFAULT);
    }


    /**
     * Builds {"MessageId", "AttachmentDataList": {"AttachDetails": [one entry]}}. A JSONException
     * is only logged, so fields after the failure are missing. Returns null when the file cannot
     * be read.
     */
    private String  buildAttachmentJson (){
        JSONObject messageJson = new JSONObject();

        try {

            messageJson.put("MessageId",mMessageId);
             String atchmentNm="";

             JSONObject attchInnerOne=new JSONObject();

             JSONArray jArray=new JSONArray();
             JSONObject obj2=new JSONObject();

             obj2.put("Size",TextUtils.isEmpty(mFileSize)?"":mFileSize);

            // The name is the part after the last slash with every space removed, e.g. "/sdcard/My
            // Photo.jpg" gives "MyPhoto.jpg"; a path with no slash gets no AttachmentName key.
            int lastIndex=mFilePath.lastIndexOf("/");
            if (lastIndex!=-1){
                 atchmentNm=mFilePath.substring((lastIndex+1),mFilePath.length());
                atchmentNm=atchmentNm.replace(" ","");
                obj2.put( "AttachmentName",atchmentNm);
            }

            obj2.put("AttachmentType",resolveAttachmentType());
            // AttachmentUrl is always sent empty; the file content goes in Attachment.
            obj2.put("AttachmentUrl","");


            String atychmnt="";
            // Paths matching an image type are decoded and recompressed to JPEG at quality 100, so
            // a png or bmp is sent as JPEG bytes. When decoding returns null, the raw file bytes
            // are sent instead. The match is on the whole path, not only the extension.
            if (mFilePath.contains("jpg")||mFilePath.contains("png")||mFilePath.contains("bmp")
                    ){
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(mFilePath, options);

                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    byte[] imageBytes = baos.toByteArray();
                    atychmnt = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                } else {
                    atychmnt=buildEncodedFile();
                }
            }else {
                atychmnt=buildEncodedFile();
            }

            // Null means the file could not be read; returning null here makes run fail the job
            // instead of sending a body without Attachment.
            if (atychmnt==null)
                return null;
            obj2.put( "Attachment",atychmnt);

            jArray.put(obj2);
            attchInnerOne.put("AttachDetails",jArray);

            messageJson.put("AttachDetailsDataList",attchInnerOne);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageJson.toString();

    }



    /**
     * The type comes from the first substring found in the path, checked in this order. For
     * example, "/a/notes.docx" matches "doc" and gives "Document", "/a/clip.mp4" gives "Video",
     * and a path matching none gives an empty string.
     */
    private String resolveAttachmentType(){
        if (mFilePath.contains("jpg")||mFilePath.contains("png")||mFilePath.contains("bmp")
                ){
            return "Image";
        }else if (mFilePath.contains("doc")||mFilePath.contains("docx")||mFilePath.contains("txt")){
            return "Document";
        }else if (mFilePath.contains("pdf")){
            return "Pdf";
        }else if (mFilePath.contains("mp4")){
            return "Video";
        }
        return "";
    }




    /**
     * Returns null when the file does not exist or reading throws IOException; the exception is
     * only printed.
     */
    private byte[] readFileBytes() {
        File             file   = null;
        byte[]           data   = null;

        try  {
                file = new File(mFilePath);
                File fileData = new File(file.getAbsolutePath());
                if (fileData.exists()){
                    data=new byte[(int)  fileData.length()];
                    data=FileUtils.readBytes(fileData);
                }

        } catch (IOException err){
            err.printStackTrace();
        }

        return data;
    }
}
