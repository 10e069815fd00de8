/*
 * Uploads a list of notes for one user and course as a JSON body and returns the reply text to a
 * JobListener in a NotificationResponse. onResult must come before run, which reads the response's
 * source. run builds the body with buildNoteJson at call time, so the list's contents at that
 * moment are what get sent. Each note carries a delete flag derived from its mode, so a single
 * request can carry both edits and deletions.
 */
package app.api2;

import android.content.Context;

import app.api.JobListener;
import app.api.ResultCallback;
import app.api.Task;
import app.request.HttpRequest;
import app.network.RequestError;
import app.course.RequestQueue;
import app.error.ErrorHelper;
import app.http.HttpClient;
import app.notes.Note;
import res.StringRes;
import app.response.NotificationResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VNoteSyncRequest implements Task, ResultCallback {

    /**
     * The caller's list itself is stored by reference, so changes made to it before run are
     * included in the upload.
     */
    private ArrayList<Note> mList;
    private Context mContext;
    String userCode, courseCode;
    NotificationResponse request;
    JobListener callback;

    /**
     * This class takes list of vNotes as parameter
     */

    public VNoteSyncRequest(ArrayList<Note> list, String usercode, String coursecode, Context context) {
        this.mList = list;
        this.mContext = context;
        this.userCode = usercode;
        this.courseCode = coursecode;
    }

    /**
     * @return Build JSON and returns as String
     */

    private String buildNoteJson() {
        // Starts as "", which is returned if a JSONException occurs; run then sends that empty
        // string as the body.
        String mNoteJson = "";
        try {
            JSONObject objData = new JSONObject();
            JSONArray mArrayNoteJson = new JSONArray();
            // An empty list yields the body {"VNoteList":[]}.
            for (int i = 0; i < mList.size(); i++) {
                JSONObject noteJson = new JSONObject();
                noteJson.put("VNoteId", mList.get(i).getNoteId());
                noteJson.put("VNoteText", mList.get(i).getContent());
                noteJson.put("CreatedDate", mList.get(i).getDateTime());
                noteJson.put("IsImportant", mList.get(i).isImportant());
                noteJson.put("ProductContentCode", mList.get(i).getProductContentCode());
                noteJson.put("CurrentPosition", mList.get(i).getPosition());
                noteJson.put("TotalDuration", mList.get(i).getTotalDuration());
                // A mode of "del" in any letter case marks the note as deleted, and every other
                // mode sends false. A null mode throws NullPointerException, which this catch does
                // not handle.
                if (mList.get(i).getMode().equalsIgnoreCase("del")) {
                    noteJson.put("IsDeleted", true);
                } else {
                    noteJson.put("IsDeleted", false);
                }
                // The user and course codes are repeated in every note object rather than sent
                // once at the top level.
                noteJson.put("UserCode", userCode);
                noteJson.put("CourseCode", courseCode);
                mArrayNoteJson.put(noteJson);
            }
            objData.put("VNoteList", mArrayNoteJson);
            mNoteJson = objData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mNoteJson;
    }

    @Override
    public void onSuccess(Object result) {

        // Success always reports code 200, with the result's toString as the message.
        request.setCode(200);
        request.setMessage(result.toString());
        callback.onJobFinished(request);
    }

    @Override
    public void onError(RequestError error) {

        request.setMessage(ErrorHelper.getErrorMessage(error, mContext));
        request.setCode(ErrorHelper.getErrorCode());
        callback.onJobFailed(request);
    }

    @Override
    public void run(boolean invalidateCache, JobListener callback) {
        this.callback = callback;
        // The sync path is appended as stored, with no formatting.
        String url = PrefsUtils.getString2("pref_api_root_url", mContext.getResources().getString(StringRes.ROOT_URL), mContext) + mContext.getResources().getString(StringRes.vnoteSyncPath);
        String jsonEntity;
        jsonEntity = buildNoteJson();
        HashMap<String, String> params = new HashMap<>();
        params.put("appversion", AppUtils.getAppVersionName(mContext));
        params.put("AppId", mContext.getResources().getString(StringRes.APP_ID));
        params.put("DeviceCode", PrefsUtils.getString2("pref_key_device_code", "", mContext));
        params.put("Token", PrefsUtils.getString2("pref_key_user_token", "", mContext));
        params.put("InstitutionId", String.valueOf(AppUtils.getUserInstitutionId(mContext)));

        // The note JSON is passed as the entity, with 1 as the fifth argument and 300000 as the
        // last one.
        HttpRequest httpRequest = HttpClient.createRequest(false, invalidateCache, mContext, 1, url,
                params, request.getSource(), jsonEntity, this, 300000);
        RequestQueue.getInstance(mContext).add(httpRequest, request.getSource().toString());
        request.setRequest(this);
    }

    @Override
    public void onResult(ApiEndpoint apiEndpoint) {
        // Each call creates a new response, replacing any earlier one.
        request = new NotificationResponse();
        request.setStatus(apiEndpoint);
    }
}
