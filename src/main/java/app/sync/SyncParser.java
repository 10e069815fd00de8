/*
 * Turns server sync responses into model objects and local storage writes. Each public method
 * parses one JSON payload: content structure, batches, user profile, lecture schedule, products,
 * test and chapter activations, temporary tests or test questions. It saves the result through
 * AppRepository, ProductRepository or their stores, and records the last-update stamp in
 * PrefsUtils under a user- or product-scoped key. Where a payload carries a "ludt" stamp, the
 * stamp is stored only if at least one entry was parsed. In most methods parse errors are printed
 * and swallowed, and whatever was collected before the error is still saved.
 */
package app.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import res.BoolRes;
import res.StringRes;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import app.api.LocalStore;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.BatchInfo;
import app.model.Chapter;
import app.model.ContentSyncResponse;
import app.model.LectureSchedule;
import app.model.LessonPlan;
import app.model.QuestionDetail;
import app.model.QuestionImage;
import app.model.TestItem;
import app.model.UserProduct;
import app.model.UserProfile;

import app.ui.ApiEndpoint;
import app.ui.ChangeAction;
import app.ui.PrefsUtils;
import app.ui.AppUtils;
import app.ui.QuestionType;
import app.ui.UserPlan;

import data.AppRepository;
import data.ProductRepository;

public class SyncParser {

    /**
     * Drops the first and last character without checking what they are, e.g. "\"S1,S2\"" becomes
     * "S1,S2", so any string of two or more characters loses its ends. A string shorter than two
     * characters throws StringIndexOutOfBoundsException.
     */
    private String stripQuotes(String s){
        return s.substring(1, s.length() -1);
    }

    /**
     * Sorts the numbers inside each colon-separated group in ascending numeric order and keeps the
     * groups themselves in their original order. Example: "3:1,4:2:10" gives "1:3,2:4:10";
     * comparing numerically keeps 10 after 4, where a string sort would not. Each piece that gets
     * compared must parse with Integer.valueOf, which does not trim, so " 2" or "a" throws
     * NumberFormatException.
     */
    private String sortIdGroups(String ids){
        String[] splitByComma = ids.split(",");
        // Used as the accumulator twice: first to rebuild one group and reset after each, then to
        // join all groups.
        String sortedGroup = "";
        for(int i=0; i < splitByComma.length; i++){
            String[] splitByColon = splitByComma[i].split(":");
            // Sorts the group's pieces in place inside the split array. A one-piece group needs no
            // comparison, so it is kept as is without being parsed, and only groups of two or more
            // pieces can throw.
            Arrays.sort(splitByColon, new Comparator<String>() {
                @Override
                public int compare(String val1, String val2) {
                    return Integer.valueOf(val1).compareTo(Integer.valueOf(val2));
                }
            });

            // Rejoins the sorted pieces with ':' and appends the last piece bare, so there is no
            // trailing separator.
            for(int j =0; j < splitByColon.length; j++){
                if(j == splitByColon.length - 1){
                    sortedGroup = sortedGroup + splitByColon[j];
                }
                else{
                    sortedGroup = sortedGroup + splitByColon[j] + ":";
                }
            }
            // The sorted group overwrites its own slot so the second loop can join the groups;
            // trim only strips whitespace at the ends of the joined group, not around inner
            // pieces.
            splitByComma[i] = sortedGroup.trim();
            sortedGroup = "";
        }
        // Joins the groups with ',' in their original order, again with no trailing separator. An
        // input ending in a comma loses it, because String.split drops trailing empty strings, so
        // "1:2," gives "1:2".
        for(int i=0; i<splitByComma.length; i++){
            if(i == splitByComma.length - 1){
                sortedGroup = sortedGroup + splitByComma[i];
            }
            else{
                sortedGroup = sortedGroup + splitByComma[i] + ",";
            }
        }
        return sortedGroup;
    }

    /**
     * Short accessor for the AppRepository singleton; every call goes through getInstance, so the
     * methods below call it several times per sync.
     */
    private AppRepository getDbHelper(Context activity){
        return AppRepository.getInstance(activity);
    }

    /**
     * Parses the content-structure response with Gson, saves it into the current product database
     * and returns a status string. The string starts with "true" or "false" (whether the response
     * adds sub-topics), then "#", twelve comma-terminated add/update counts and an optional server
     * message. Example: two added subjects, every other count zero, no message, gives
     * "false#2,0,0,0,0,0,0,0,0,0,0,0,". A failure before the counts are built leaves just "false".
     */
    public String parseVersionInfo(String responseString, Context activity){

        // When the use_local_json boolean resource is set, the network response is ignored and the
        // bundled VersionUpdate asset is parsed in its place.
        if(activity.getResources().getBoolean(BoolRes.use_local_json)){
            responseString = AppUtils.readAssetFile(activity, "appjs/VersionUpdate.json");
        }

        Gson gson = new Gson();
        // TypeToken supplies the target type; for this non-generic class it resolves to
        // ContentSyncResponse itself.
        Type type = new TypeToken<ContentSyncResponse>(){}.getType();
        // These defaults are what comes back when parsing fails, giving the bare result "false"
        // with no counts.
        String activateMCat = "false";
        String syncCounts = "";
        ContentSyncResponse contentSyncResponse = null;
        try{
            // Gson returns null for a null or empty response; the getters below then throw
            // NullPointerException, which the outer catch swallows.
            contentSyncResponse = gson.fromJson(responseString, type);

            String productDb = AppUtils.getProductDbName(activity);
            // The response is stored before anything is counted, so a failure while building the
            // counts does not undo the save.
            AppRepository.getInstance(activity).getProductDb(productDb, true).saveContentData(contentSyncResponse);
            // The stamp is kept under "<user>_<product>_content_structure" and is only replaced
            // when the response carries one, so a response without it leaves the stored stamp as
            // it was.
            if(contentSyncResponse.getLastUpdatedTime() != null){
                PrefsUtils.putString2(String.format("%1$s_%2$s_content_structure", AppUtils.getUserCode(activity), AppUtils.getProductCode(activity)), contentSyncResponse.getLastUpdatedTime(), activity);
            }

            // Order of the twelve counts: added subjects, updated subjects, added chapters,
            // updated chapters, added topics, updated sub-topics, added content items, updated
            // content items, added tests, updated tests, added test papers, updated test papers.
            // Each list must be non-null; otherwise the NullPointerException skips this
            // assignment, syncCounts stays empty and the result is just "false".
            syncCounts = "#" +String.valueOf(contentSyncResponse.getAddContentStructure().getSubjects().size()) + "," +String.valueOf(contentSyncResponse.getUpdateContentStructure().getSubjects().size()) +  "," +
                    String.valueOf(contentSyncResponse.getAddContentStructure().getChapters().size()) + "," + String.valueOf(contentSyncResponse.getUpdateContentStructure().getChapters().size()) + "," + String.valueOf(contentSyncResponse.getAddContentStructure().getTopics().size()) +
                    "," + String.valueOf(contentSyncResponse.getUpdateContentStructure().getSubTopics().size()) + "," + String.valueOf(contentSyncResponse.getAddContentStructure().getContentItems().size()) + "," + String.valueOf(contentSyncResponse.getUpdateContentStructure().getContentItems().size())+
                    "," + String.valueOf(contentSyncResponse.getAddContentStructure().getTests().size()) + "," + String.valueOf(contentSyncResponse.getUpdateContentStructure().getTests().size()) + "," + String.valueOf(contentSyncResponse.getAddContentStructure().getTestPapers().size())+
                    "," + String.valueOf(contentSyncResponse.getUpdateContentStructure().getTestPapers().size()) + ",";

            // A non-null message is appended right after the last comma, with no separator of its
            // own.
            if(contentSyncResponse.getMessage() != null)
                syncCounts += contentSyncResponse.getMessage();

            // Kept in its own try so that a missing sub-topic list only leaves the flag at "false"
            // and the counts are still returned.
            try{
                activateMCat = contentSyncResponse.getAddContentStructure().getSubTopics().size() > 0
                        ? "true" : "false";
            }

            catch (Exception e){
                e.printStackTrace();
            }


        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Flag and counts are joined directly; the counts part supplies the "#" that separates
        // them.
        return activateMCat + syncCounts;
    }

    /**
     * Reads batch changes from the "add", "upd" and "del" arrays into BatchInfo rows tagged ADD,
     * UPDATE or DELETE, in that order. It hands all rows to the local store in one saveUserBatches
     * call against the given db. Each array entry yields one row even if none of the known keys is
     * present. A JSONException stops parsing, but rows collected before it are still saved, while
     * the batch stamp is then not written.
     */
    public void syncBatches(String response, String db, Context activity){
        ArrayList<BatchInfo> batchInfos = new ArrayList<>();
        // Turns false as soon as any section yields an entry; it guards the stamp write so an
        // empty response does not move the stamp forward.
        boolean isNoItem = true;
        try{
            // A response that is not a JSON object throws here, leaving the list empty so nothing
            // is saved.
            JSONObject jsonObject = new JSONObject(response);

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // skips the section.
            if(!jsonObject.isNull("add")) {
                JSONArray addBatches = jsonObject.getJSONArray("add");
                for(int i=0; i<addBatches.length(); i++){
                    BatchInfo batchInfo = new BatchInfo();
                    JSONObject jsonObjectBatch = addBatches.getJSONObject(i);

                    // Fields are copied only when AppUtils.jsonHasKey accepts the key; otherwise
                    // the BatchInfo keeps its default for that field.
                    if(AppUtils.jsonHasKey(jsonObjectBatch, "BatchCode"))
                        batchInfo.setUserBatchCode(jsonObjectBatch.getString("BatchCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "ClassRoomProductCode"))
                        batchInfo.setClassRoomProductCode(jsonObjectBatch.getString("ClassRoomProductCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "CenterName"))
                        batchInfo.setCenterName(jsonObjectBatch.getString("CenterName"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "ProductCode"))
                        batchInfo.setProductCode(jsonObjectBatch.getString("ProductCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "BatchName"))
                        batchInfo.setUserBatchName(jsonObjectBatch.getString("BatchName"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "CenterCode"))
                        batchInfo.setCenterCode(jsonObjectBatch.getString("CenterCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "UserCode"))
                        batchInfo.setUserCode(jsonObjectBatch.getString("UserCode"));

                    // The mode is what tells saveUserBatches to insert this row; the three
                    // sections differ only in this tag.
                    batchInfo.setMode(ChangeAction.ADD);

                    isNoItem = false;
                    batchInfos.add(batchInfo);
                }
            }

            // Update entries carry the same fields as additions and go into the same list after
            // them.
            if(!jsonObject.isNull("upd")){
                JSONArray updBatches = jsonObject.getJSONArray("upd");
                for(int i=0; i<updBatches.length(); i++){
                    BatchInfo batchInfo = new BatchInfo();
                    JSONObject jsonObjectBatch = updBatches.getJSONObject(i);

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "BatchCode"))
                        batchInfo.setUserBatchCode(jsonObjectBatch.getString("BatchCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "ClassRoomProductCode"))
                        batchInfo.setClassRoomProductCode(jsonObjectBatch.getString("ClassRoomProductCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "CenterName"))
                        batchInfo.setCenterName(jsonObjectBatch.getString("CenterName"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "ProductCode"))
                        batchInfo.setProductCode(jsonObjectBatch.getString("ProductCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "BatchName"))
                        batchInfo.setUserBatchName(jsonObjectBatch.getString("BatchName"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "CenterCode"))
                        batchInfo.setCenterCode(jsonObjectBatch.getString("CenterCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "UserCode"))
                        batchInfo.setUserCode(jsonObjectBatch.getString("UserCode"));

                    batchInfo.setMode(ChangeAction.UPDATE);

                    isNoItem = false;
                    batchInfos.add(batchInfo);
                }
            }

            // Deletions are full objects with the same fields, not bare codes, and are left to
            // saveUserBatches to apply via the DELETE mode.
            if(!jsonObject.isNull("del")){
                JSONArray delBatches = jsonObject.getJSONArray("del");
                for(int i=0; i<delBatches.length(); i++){
                    BatchInfo batchInfo = new BatchInfo();
                    JSONObject jsonObjectBatch = delBatches.getJSONObject(i);

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "BatchCode"))
                        batchInfo.setUserBatchCode(jsonObjectBatch.getString("BatchCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "ClassRoomProductCode"))
                        batchInfo.setClassRoomProductCode(jsonObjectBatch.getString("ClassRoomProductCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "CenterName"))
                        batchInfo.setCenterName(jsonObjectBatch.getString("CenterName"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "ProductCode"))
                        batchInfo.setProductCode(jsonObjectBatch.getString("ProductCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "BatchName"))
                        batchInfo.setUserBatchName(jsonObjectBatch.getString("BatchName"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "CenterCode"))
                        batchInfo.setCenterCode(jsonObjectBatch.getString("CenterCode"));

                    if(AppUtils.jsonHasKey(jsonObjectBatch, "UserCode"))
                        batchInfo.setUserCode(jsonObjectBatch.getString("UserCode"));

                    batchInfo.setMode(ChangeAction.DELETE);

                    isNoItem = false;
                    batchInfos.add(batchInfo);
                }
            }

            // The stamp is scoped to the user only ("<user>_batch_date"), unlike the
            // product-scoped stamps written by the other parsers.
            if(!jsonObject.isNull("ludt") && !isNoItem) {
                String lastUpdateDt = jsonObject.getString("ludt");
                String prefLastDateKey = String.format("%1$s_batch_date", AppUtils.getUserCode(activity));
                PrefsUtils.putString2(prefLastDateKey, lastUpdateDt, activity);
            }

        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        // Nothing is written to the store for an empty or unparseable response; partial results
        // from a failed parse are saved.
        if(batchInfos.size() > 0){
            getDbHelper(activity).getLocalStore(activity.getResources().getString(StringRes.local_store_name)).saveUserBatches(batchInfos, db);
        }
    }

    /**
     * Builds a UserProfile from a flat JSON object, saves it as the student record and returns it.
     * Fields are set only for keys that AppUtils.jsonHasKey accepts. On a JSONException the partly
     * filled profile is still returned, but nothing is saved because the save sits inside the try.
     */
    public UserProfile parseUserDetails(String userDetailsResponse, Context context){
        UserProfile userProfile = new UserProfile();

        // With use_local_json set, the bundled UserDetails asset replaces the response.
        if(context.getResources().getBoolean(BoolRes.use_local_json))
            userDetailsResponse = AppUtils.readAssetFile(context, "appjs/UserDetails.json");

        try {
            JSONObject userDetailsObj = new JSONObject(userDetailsResponse);
            if(AppUtils.jsonHasKey(userDetailsObj, "CountryName"))
                userProfile.setCountryName(userDetailsObj.getString("CountryName"));

            // UserCode must be read before InstitutionId further down, because that preference key
            // is built from the profile's user code.
            if(AppUtils.jsonHasKey(userDetailsObj, "UserCode"))
                userProfile.setUserCode(userDetailsObj.getString("UserCode"));

            if(AppUtils.jsonHasKey(userDetailsObj, "TotalFees"))
                userProfile.setTotalFees(userDetailsObj.getString("TotalFees"));

            if(AppUtils.jsonHasKey(userDetailsObj, "CityName"))
                userProfile.setCityName(userDetailsObj.getString("CityName"));

            if(AppUtils.jsonHasKey(userDetailsObj, "CustomerCode"))
                userProfile.setCustomerCode(userDetailsObj.getString("CustomerCode"));

            if(AppUtils.jsonHasKey(userDetailsObj, "CityCode"))
                userProfile.setCityCode(userDetailsObj.getString("CityCode"));

            if(AppUtils.jsonHasKey(userDetailsObj, "LastName"))
                userProfile.setLName(userDetailsObj.getString("LastName"));

            // The center name from the response becomes the profile's current center.
            if(AppUtils.jsonHasKey(userDetailsObj, "CenterName"))
                userProfile.setCurrentCenter(userDetailsObj.getString("CenterName"));

            if(AppUtils.jsonHasKey(userDetailsObj, "StudentCode"))
                userProfile.setStudentCode(userDetailsObj.getString("StudentCode"));

            if(AppUtils.jsonHasKey(userDetailsObj, "StateCode"))
                userProfile.setStateCode(userDetailsObj.getString("StateCode"));

            if(AppUtils.jsonHasKey(userDetailsObj, "StateName"))
                userProfile.setStateName(userDetailsObj.getString("StateName"));

            if(AppUtils.jsonHasKey(userDetailsObj, "PaymentPending"))
                userProfile.setPaymentPending(userDetailsObj.getString("PaymentPending"));

            if(AppUtils.jsonHasKey(userDetailsObj, "MiddleName"))
                userProfile.setMName(userDetailsObj.getString("MiddleName"));

            if(AppUtils.jsonHasKey(userDetailsObj, "DateOfAdmission"))
                userProfile.setDateOfAdmission(userDetailsObj.getString("DateOfAdmission"));

            if(AppUtils.jsonHasKey(userDetailsObj, "FirstName"))
                userProfile.setFName(userDetailsObj.getString("FirstName"));

            if(AppUtils.jsonHasKey(userDetailsObj, "SBEntryCode"))
                userProfile.setSBEntryCode(userDetailsObj.getString("SBEntryCode"));

            if(AppUtils.jsonHasKey(userDetailsObj, "CountryCode"))
                userProfile.setCountryCode(userDetailsObj.getString("CountryCode"));

            if(AppUtils.jsonHasKey(userDetailsObj, "PaymentMade"))
                userProfile.setPaymentMade(userDetailsObj.getString("PaymentMade"));

            if(AppUtils.jsonHasKey(userDetailsObj, "CenterCode"))
                userProfile.setCenterCode(userDetailsObj.getString("CenterCode"));

            if(AppUtils.jsonHasKey(userDetailsObj, "EmailId"))
                userProfile.setEmailId(userDetailsObj.getString("EmailId"));

            if(AppUtils.jsonHasKey(userDetailsObj, "ContactNo1"))
                userProfile.setContactNo1(userDetailsObj.getString("ContactNo1"));

            if(AppUtils.jsonHasKey(userDetailsObj, "ContactNo2"))
                userProfile.setContactNo2(userDetailsObj.getString("ContactNo2"));

            // The login id comes from the UserName key, not from UserCode or EmailId.
            if(AppUtils.jsonHasKey(userDetailsObj, "UserName"))
                userProfile.setLoginId(userDetailsObj.getString("UserName"));

            // InstitutionId is not kept on the profile but in an int preference keyed
            // "<user>_user_institution_id". getInt accepts a number or numeric string; anything
            // else throws JSONException, which skips the remaining keys and the save.
            if(AppUtils.jsonHasKey(userDetailsObj, "InstitutionId"))
                PrefsUtils.putInt2(String.format("%1$s_user_institution_id", userProfile.getUserCode()), userDetailsObj.getInt("InstitutionId"), context);

            if(AppUtils.jsonHasKey(userDetailsObj, "ProfilePic"))
                userProfile.setProfilePicUrl(userDetailsObj.getString("ProfilePic"));


            // Saved only after every key has been read, so a failure on any key leaves the stored
            // student unchanged.
            AppRepository.getInstance(context).getLocalStore(context.getResources().getString(StringRes.local_store_name)).saveStudent(userProfile);

        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        return userProfile;
    }

    /**
     * Parses schedule changes into LectureSchedule rows and custom lesson plans, applies deletions
     * immediately, and saves rows and plans together through saveTimeTables. Returns true when any
     * of "add", "upd", "del" or "CustomLP" held at least one entry, even if parsing failed
     * afterwards.
     */
    public boolean parseLectureSchedule(String response, Context activity){
        boolean isNoSchedule = true;

        if(activity.getResources().getBoolean(BoolRes.use_local_json))
            response = AppUtils.readAssetFile(activity, "appjs/CustomSchedule.json");

        // Additions and updates share one list; the mode on each row tells saveTimeTables which is
        // which.
        ArrayList<LectureSchedule> scheduleList = new ArrayList<>();
        ArrayList<LessonPlan> updLessonPlanList = new ArrayList<>();

        try{
            // A malformed response throws here, so nothing is deleted or saved and the method
            // returns false.
            JSONObject jsonObject = new JSONObject(response);

            if(!jsonObject.isNull("add")){
                JSONArray addLectures = jsonObject.getJSONArray("add");

                for(int i=0; i < addLectures.length(); i++){
                    // Set at the top of each iteration, so an entry counts as seen even if reading
                    // its fields then fails.
                    isNoSchedule = false;
                    LectureSchedule lectureSchedule = new LectureSchedule();
                    JSONObject lectureObject = addLectures.getJSONObject(i);

                    if(AppUtils.jsonHasKey(lectureObject, "LectureDetailsCode"))
                        lectureSchedule.setLectureCode(lectureObject.getString("LectureDetailsCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "TeacherCode"))
                        lectureSchedule.setTeacherCode(lectureObject.getString("TeacherCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "TeacherName"))
                        lectureSchedule.setTeacherName(lectureObject.getString("TeacherName"));

                    if(AppUtils.jsonHasKey(lectureObject, "TopicCode"))
                        lectureSchedule.setTopicCode(lectureObject.getString("TopicCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "EndDateTime"))
                        lectureSchedule.setStopTime(lectureObject.getString("EndDateTime"));

                    if(AppUtils.jsonHasKey(lectureObject, "ChapterCode"))
                        lectureSchedule.setChapterCode(lectureObject.getString("ChapterCode"));

                    // Every row gets a fresh LessonPlan before its code is set, so getLessonPlanVo
                    // is non-null for parsed rows even without LessonPlanCode.
                    lectureSchedule.setLessonPlanVo(new LessonPlan());
                    if(AppUtils.jsonHasKey(lectureObject, "LessonPlanCode"))
                        lectureSchedule.getLessonPlanVo().setLessonPlanCode(lectureObject.getString("LessonPlanCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "SubjectCode"))
                        lectureSchedule.setSubjectCode(lectureObject.getString("SubjectCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "StartDateTime"))
                        lectureSchedule.setStartTime(lectureObject.getString("StartDateTime"));

                    if(AppUtils.jsonHasKey(lectureObject, "SubTopicCode"))
                        lectureSchedule.setSubTopicCode(lectureObject.getString("SubTopicCode"));

                    // Both flags are read with getString, which turns a JSON boolean into "true"
                    // or "false". IsCancelled is compared case-insensitively and IsRescheduled
                    // goes through Boolean.parseBoolean, also case-insensitive, so both accept
                    // "TRUE" and treat any other text as false.
                    if(AppUtils.jsonHasKey(lectureObject, "IsCancelled"))
                        lectureSchedule.setIsCancelled(lectureObject.getString("IsCancelled").equalsIgnoreCase("true"));

                    if(AppUtils.jsonHasKey(lectureObject, "IsRescheduled"))
                        lectureSchedule.setIsReschedule(Boolean.parseBoolean(lectureObject.getString("IsRescheduled")));

                    // Only additions are marked not deleted; update rows leave isDeleted at the
                    // LectureSchedule default.
                    lectureSchedule.setIsDeleted(false);
                    lectureSchedule.setMode(ChangeAction.ADD);

                    scheduleList.add(lectureSchedule);
                }
            }

            if(!jsonObject.isNull("upd")) {
                JSONArray updLectures = jsonObject.getJSONArray("upd");

                for(int i=0; i < updLectures.length(); i++){
                    isNoSchedule = false;
                    LectureSchedule lectureSchedule = new LectureSchedule();
                    JSONObject lectureObject = updLectures.getJSONObject(i);

                    if(AppUtils.jsonHasKey(lectureObject, "LectureDetailsCode"))
                        lectureSchedule.setLectureCode(lectureObject.getString("LectureDetailsCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "TeacherCode"))
                        lectureSchedule.setTeacherCode(lectureObject.getString("TeacherCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "TeacherName"))
                        lectureSchedule.setTeacherName(lectureObject.getString("TeacherName"));

                    if(AppUtils.jsonHasKey(lectureObject, "TopicCode"))
                        lectureSchedule.setTopicCode(lectureObject.getString("TopicCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "EndDateTime"))
                        lectureSchedule.setStopTime(lectureObject.getString("EndDateTime"));

                    if(AppUtils.jsonHasKey(lectureObject, "ChapterCode"))
                        lectureSchedule.setChapterCode(lectureObject.getString("ChapterCode"));

                    lectureSchedule.setLessonPlanVo(new LessonPlan());
                    if(AppUtils.jsonHasKey(lectureObject, "LessonPlanCode"))
                        lectureSchedule.getLessonPlanVo().setLessonPlanCode(lectureObject.getString("LessonPlanCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "SubjectCode"))
                        lectureSchedule.setSubjectCode(lectureObject.getString("SubjectCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "StartDateTime"))
                        lectureSchedule.setStartTime(lectureObject.getString("StartDateTime"));

                    if(AppUtils.jsonHasKey(lectureObject, "SubTopicCode"))
                        lectureSchedule.setSubTopicCode(lectureObject.getString("SubTopicCode"));

                    if(AppUtils.jsonHasKey(lectureObject, "IsCancelled"))
                        lectureSchedule.setIsCancelled(lectureObject.getString("IsCancelled").equalsIgnoreCase("true"));

                    if(AppUtils.jsonHasKey(lectureObject, "IsRescheduled"))
                        lectureSchedule.setIsReschedule(Boolean.parseBoolean(lectureObject.getString("IsRescheduled")));

                    lectureSchedule.setMode(ChangeAction.UPDATE);

                    scheduleList.add(lectureSchedule);
                }
            }

            // Deletion entries are plain code strings, not objects. Each one removes the item with
            // that code from the product database straight away, before anything else is saved.
            if(!jsonObject.isNull("del")){
                String productDb = AppUtils.getProductDbName(activity);
                JSONArray delLectures = jsonObject.getJSONArray("del");

                for(int i=0; i< delLectures.length(); i++){
                    isNoSchedule = false;
                    String deleteTopicCode = delLectures.getString(i);

                    // For each code the custom lesson plan is deleted first and then the item;
                    // getProductDb is fetched afresh for each call.
                    getDbHelper(activity).getProductDb(productDb, false).deleteCustomLessonPlan(deleteTopicCode);
                    getDbHelper(activity).getProductDb(productDb, false).deleteItem(deleteTopicCode);
                }

            }

            /** sync corresponding custom lessonplans **/
            if(!jsonObject.isNull("CustomLP")) {
                // Custom lesson plans are collected separately and are only stored together with
                // the schedule rows at the end.
                JSONArray customLPObjArray = jsonObject.getJSONArray("CustomLP");

                for(int i=0; i<customLPObjArray.length(); i++){
                    isNoSchedule = false;
                    // A CustomLP entry also counts as seen, so a response with only lesson plans
                    // still moves the stamp and returns true.
                    LessonPlan lessonPlan = new LessonPlan();
                    JSONObject lPObject = customLPObjArray.getJSONObject(i);

                    if(AppUtils.jsonHasKey(lPObject, "LPCode"))
                        lessonPlan.setLessonPlanCode(lPObject.getString("LPCode"));

                    if(AppUtils.jsonHasKey(lPObject, "LPName"))
                        lessonPlan.setLessonPlanName(lPObject.getString("LPName"));

                    if(AppUtils.jsonHasKey(lPObject, "LPDisplayName"))
                        lessonPlan.setLessonPlanDisplayName(lPObject.getString("LPDisplayName"));

                    if(AppUtils.jsonHasKey(lPObject, "LPDescription"))
                        lessonPlan.setLessonPlanDesc(lPObject.getString("LPDescription"));

                    // The Modules value is kept as the plan's note, as the raw string from the
                    // response.
                    if(AppUtils.jsonHasKey(lPObject, "Modules"))
                        lessonPlan.setNote(lPObject.getString("Modules"));

                    updLessonPlanList.add(lessonPlan);
                }
            }

            // The stamp key is "<user>_<product>_lecture_schedule"; it moves only when some
            // section had an entry.
            if(!jsonObject.isNull("ludt") && !isNoSchedule) {
                String lastUpdateDt = jsonObject.getString("ludt");
                String prefLastDateKey = String.format("%1$s_%2$s_lecture_schedule", AppUtils.getUserCode(activity), AppUtils.getProductCode(activity));
                PrefsUtils.putString2(prefLastDateKey, lastUpdateDt, activity);
            }

        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        // saveTimeTables runs only when there is at least one added or updated row, so a response
        // holding only CustomLP plans parses them without storing them.
        if(scheduleList.size() > 0){
            String productDb = AppUtils.getProductDbName(activity);

            getDbHelper(activity).getProductDb(productDb, false).saveTimeTables(scheduleList, updLessonPlanList);
        }

        return !isNoSchedule;
    }

    /**
     * Parses the user's products from the "add" array, writes each product's feature switches to
     * preferences, updates the UAT flag and pushes a plan type to CleverTap. It then saves the
     * product list, or calls deleteProductDetails for the user when the list is empty. Only "add"
     * is read; there is no update or delete section.
     */
    public void parseCourseProducts(String productDetailsResponse, Context activity){
        ArrayList<UserProduct> productList = new ArrayList<>();
        // The current user code serves as the key for every local-store call in this method.
        String dbAgainstDB = AppUtils.getUserCode(activity);

        try {
            // A malformed response throws here, leaving the list empty, which leads to
            // deleteProductDetails below.
            JSONObject productObject = new JSONObject(productDetailsResponse);
            if(!productObject.isNull("add")){
                JSONArray userProductArray = productObject.getJSONArray("add");
                for(int i=0; i< userProductArray.length(); i++){
                    UserProduct product = new UserProduct();
                    JSONObject userProductObj = userProductArray.getJSONObject(i);

                    if(AppUtils.jsonHasKey(userProductObj, "ClassProductName"))
                        product.setClassProductName(userProductObj.getString("ClassProductName"));

                    if(AppUtils.jsonHasKey(userProductObj, "ValidityStartDate"))
                        product.setValidityStartDate(userProductObj.getString("ValidityStartDate"));

                    if(AppUtils.jsonHasKey(userProductObj, "UserCode"))
                        product.setUserCode(userProductObj.getString("UserCode"));

                    if(AppUtils.jsonHasKey(userProductObj, "ProductCode"))
                        product.setProductCode(userProductObj.getString("ProductCode"));

                    if(AppUtils.jsonHasKey(userProductObj, "UserProductCode"))
                        product.setUserProductCode(userProductObj.getString("UserProductCode"));

                    if(AppUtils.jsonHasKey(userProductObj, "CustomerCode"))
                        product.setCustomerCode(userProductObj.getString("CustomerCode"));

                    if(AppUtils.jsonHasKey(userProductObj, "CourseName"))
                        product.setCourseName(userProductObj.getString("CourseName"));

                    if(AppUtils.jsonHasKey(userProductObj, "CourseDisplayName"))
                        product.setCourseDisplayName(userProductObj.getString("CourseDisplayName"));

                    if(AppUtils.jsonHasKey(userProductObj, "IsAssessment"))
                        product.setAssessment(Boolean.parseBoolean(userProductObj.getString("IsAssessment")));

                    // Both flags are compared case-insensitively with "true" after getString, so
                    // JSON booleans and strings are treated alike; IsAssessment above uses
                    // parseBoolean with the same effect.
                    if(AppUtils.jsonHasKey(userProductObj, "IsOnline"))
                        product.setOnline(userProductObj.getString("IsOnline").equalsIgnoreCase("true"));

                    if(AppUtils.jsonHasKey(userProductObj, "IsSubScription"))
                        product.setMonthlySubscription(userProductObj.getString("IsSubScription").equalsIgnoreCase("true"));

                    if(AppUtils.jsonHasKey(userProductObj, "ClassProductCode"))
                        product.setClassProductCode(userProductObj.getString("ClassProductCode"));

                    // The first and last characters of SubjectCodes are cut off before storing,
                    // e.g. "\"S1,S2\"" becomes "S1,S2".
                    if(AppUtils.jsonHasKey(userProductObj, "SubjectCodes"))
                        product.setSubjectLists(stripQuotes(userProductObj.getString("SubjectCodes")));

                    if(AppUtils.jsonHasKey(userProductObj, "ProductPlatformCode"))
                        product.setProductPlatformCode(userProductObj.getString("ProductPlatformCode"));

                    if(AppUtils.jsonHasKey(userProductObj, "CourseCode"))
                        product.setCourseCode(userProductObj.getString("CourseCode"));

                    if(AppUtils.jsonHasKey(userProductObj, "ValidityEndDate"))
                        product.setValidityEndDate(userProductObj.getString("ValidityEndDate"));

                    if(AppUtils.jsonHasKey(userProductObj, "InstallationMedia"))
                        product.setInstallationMedia(userProductObj.getString("InstallationMedia"));

                    if(AppUtils.jsonHasKey(userProductObj, "ProductName"))
                        product.setProductName(userProductObj.getString("ProductName"));

                    if(AppUtils.jsonHasKey(userProductObj, "AssignedProductVersionId"))
                        product.setAssignedProductVersionId(userProductObj.getString("AssignedProductVersionId"));

                    if(AppUtils.jsonHasKey(userProductObj, "ValidityEndDateInitial"))
                        product.setValidityEndDateInitial(userProductObj.getString("ValidityEndDateInitial"));

                    // SubscriptionType defaults to "1" and is overwritten only when the key is
                    // present.
                    product.setSubscriptionType("1");
                    if(AppUtils.jsonHasKey(userProductObj, "SubscriptionType"))
                        product.setSubscriptionType(userProductObj.getString("SubscriptionType"));

                    // Every product from this response is tagged ADD.
                    product.setMode(ChangeAction.ADD);

                    // CourseVersion is kept as the product's database version.
                    if(AppUtils.jsonHasKey(userProductObj, "CourseVersion"))
                        product.setDatabaseVersion(userProductObj.getString("CourseVersion"));

                    // The switches below are stored per user and product as
                    // "<user>_<product>_<name>" booleans or ints, so ProductCode must be read
                    // before this point. A switch whose key is absent keeps its stored value,
                    // except the two with else branches below. getBoolean accepts a JSON boolean
                    // or the strings "true"/"false"; any other value throws JSONException, which
                    // leaves this product out and stops the parse.
                    if(AppUtils.jsonHasKey(userProductObj, "isStoreEnabled")){
                        String isStorePref = String.format("%1$s_%2$s_pref_user_isstore_enabled", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isStorePref, userProductObj.getBoolean("isStoreEnabled") , activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj,"isGroupEnabled")){
                        String isGroupEnabled = String.format("%1$s_%2$s_pref_user_isgroup_enabled", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isGroupEnabled, userProductObj.getBoolean("isGroupEnabled") , activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj,"lecture_schedule_type")){
                        String schedType = String.format("%1$s_%2$s_pref_config_lecture_schedule_type", AppUtils.getUserCode(activity), product.getProductCode());
                        // The schedule type is stored as an int; getInt also accepts a numeric
                        // string.
                        PrefsUtils.putInt2(schedType, userProductObj.getInt("lecture_schedule_type") , activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj,"marketing_analytics_enabled")){
                        String marketingAnalyt = String.format("%1$s_%2$s_pref_marketing_analytics_enabled", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(marketingAnalyt, userProductObj.getBoolean("marketing_analytics_enabled") , activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj,"marketing_analytics_appsflyer_enabled")){
                        String marketingAnalyt = String.format("%1$s_%2$s_pref_marketing_analytics_appsflyer_enabled", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(marketingAnalyt, userProductObj.getBoolean("marketing_analytics_appsflyer_enabled") , activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj, "is_share_show")){
                        String isSharePref = String.format("%1$s_%2$s_pref_config_is_share_show", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isSharePref, userProductObj.getBoolean("is_share_show"), activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj, "is_video_slow_loading_show")){
                        String isVideoLoadingPref = String.format("%1$s_%2$s_pref_config_is_videoslowloading_show", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isVideoLoadingPref, userProductObj.getBoolean("is_video_slow_loading_show"), activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj, "isTestNative")){
                        String testNativePref = String.format("%1$s_%2$s_pref_dynamic_test_native", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(testNativePref, userProductObj.getBoolean("isTestNative"), activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj,"isDynamicTestEnabled")){
                        String isDynamicTestEnabled = String.format("%1$s_%2$s_pref_config_dynamic_test_show", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isDynamicTestEnabled, userProductObj.getBoolean("isDynamicTestEnabled") , activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj,"isBooksEnabled")){
                        String isBooksEnabled = String.format("%1$s_%2$s_pref_config_book_show", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isBooksEnabled, userProductObj.getBoolean("isBooksEnabled") , activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj,"isPerformanceEnabled")){
                        String isPerformanceEnabled = String.format("%1$s_%2$s_pref_config_performance_show", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isPerformanceEnabled, userProductObj.getBoolean("isPerformanceEnabled") , activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj,"isSubjectivePaperUploadEnabled")){
                        String isSpaceupldEnabled = String.format("%1$s_%2$s_pref_config_subjective_paper_upload_show", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isSpaceupldEnabled, userProductObj.getBoolean("isSubjectivePaperUploadEnabled") , activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj,"isMessageEnabled")){
                        String isMsgEnabled = String.format("%1$s_%2$s_pref_is_message_enabled", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isMsgEnabled, userProductObj.getBoolean("isMessageEnabled") , activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj, "is_download_contentstructure")){
                        String isDownLoadContentStructure = String.format("%1$s_%2$s_pref_is_download_contentstructure", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isDownLoadContentStructure, userProductObj.getBoolean("is_download_contentstructure"), activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj, "is_download_test")){
                        String isDownLoadTest = String.format("%1$s_%2$s_pref_is_download_test", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isDownLoadTest, userProductObj.getBoolean("is_download_test"), activity);
                    }
                    if(AppUtils.jsonHasKey(userProductObj, "is_download_lecture")){
                        String isDownLoadLecture = String.format("%1$s_%2$s_pref_is_download_lecture", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isDownLoadLecture, userProductObj.getBoolean("is_download_lecture"), activity);
                    }
                    // Test-activation downloads are reset to false when the key is missing, so an
                    // earlier true value does not carry over.
                    if(AppUtils.jsonHasKey(userProductObj, "is_download_test_activation")){
                        String isDownLoadTestAct = String.format("%1$s_%2$s_pref_is_download_test_activation", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isDownLoadTestAct, userProductObj.getBoolean("is_download_test_activation"), activity);
                    }else{
                        String isDownLoadTestAct = String.format("%1$s_%2$s_pref_is_download_test_activation", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isDownLoadTestAct, false, activity);
                    }

                    // With the key absent, the testomania switch falls back to the
                    // is_testomania_enabled boolean resource rather than keeping the stored value.
                    if(AppUtils.jsonHasKey(userProductObj, "is_testomania_enabled")){
                        String isTestomaniaEnabled = String.format("%1$s_%2$s_pref_is_testomania_enabled", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isTestomaniaEnabled, userProductObj.getBoolean("is_testomania_enabled"), activity);
                    }else{
                        String isTestomaniaEnabled = String.format("%1$s_%2$s_pref_is_testomania_enabled", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isTestomaniaEnabled, activity.getResources().getBoolean(BoolRes.is_testomania_enabled), activity);
                    }
                    // for referral code
                    if(AppUtils.jsonHasKey(userProductObj, "is_referal_show")){
                        String isReferalShow = String.format("%1$s_%2$s_pref_is_referral_show_product_wise", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(isReferalShow, userProductObj.getBoolean("is_referal_show"), activity);
                    }

                    if (AppUtils.jsonHasKey(userProductObj, "is_qr_scanner_show")) {
                        String qrScanner = String.format("%1$s_%2$s_pref_is_qr_scanner_show", AppUtils.getUserCode(activity), product.getProductCode());
                        PrefsUtils.putBoolean2(qrScanner, userProductObj.getBoolean("is_qr_scanner_show"), activity);
                    }

                    // Added only after all of its fields and switches were read; a failure above
                    // leaves this product out of the list.
                    productList.add(product);

                }
            }

            // The UAT flag sits at the top level of the response, outside "add"; isNull also skips
            // an explicit null.
            if(!productObject.isNull("isUATUser")){
                // The store takes the flag as 1 for true and 0 for false.
                int isUATUser = productObject.getBoolean("isUATUser") == true ? 1 : 0;
                String stringLocalStoreName = activity.getResources().getString(StringRes.local_store_name);

                LocalStore localStore = AppRepository.getInstance(activity).getLocalStore(stringLocalStoreName);

                // The preference "pref_uservo_isuat" is not scoped to the user and is written only
                // when updateUat reports success, so it follows the store.
                if(localStore.updateUat(isUATUser, dbAgainstDB))
                    PrefsUtils.putBoolean2("pref_uservo_isuat",productObject.getBoolean("isUATUser"), activity);
            }
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        // Reached even after a JSONException, so products parsed before the failure are still
        // saved and their plan flags still pushed.
        if(productList.size() > 0){
            boolean isPremium = false;
            boolean isPremiumPlus = false;
            boolean hasClassroom = false;
            String stringLocalStoreName = activity.getResources().getString(StringRes.local_store_name);
            LocalStore localStore = null;

            for(UserProduct product: productList){
                // Each product gets the batches the local store currently holds for this user and
                // product code; the store is looked up again on every pass.
                localStore = getDbHelper(activity).getLocalStore(stringLocalStoreName);
                product.setUserBatchDetailList(localStore.getBatchesForProduct(dbAgainstDB, product.getProductCode()));
                // The three checks are independent, so one response can set several flags. equals
                // is called on the platform code, so each product needs ProductPlatformCode set.
                if (product.getProductPlatformCode().equals(UserPlan.MTCLASSROOM.toString()))
                    hasClassroom = true;
                if (product.getProductPlatformCode().equals(UserPlan.PRIMIUM.toString()))
                    isPremium = true;
                if (product.getProductPlatformCode().equals(UserPlan.PRIMIUMPLUS.toString()))
                    isPremiumPlus = true;
            }

            // Each flag triggers at most one call, however many products share that platform code.
            // A product whose code matches none of the three sends nothing. Analytics exceptions
            // are ignored so the products below are still saved.
            // Without a CleverTap account in the manifest getDefaultInstance gives null, so that
            // error arrives as a NullPointerException.
            if (isPremium){
                try {
                    HashMap<String, Object> props = new HashMap<>();
                    // Premium pushes Type 2, premium plus below pushes 3 and classroom pushes 0;
                    // when several flags are set, the pushes run in that order.
                    props.put("Type", 2);
                    CleverTapAPI.getDefaultInstance(activity).pushProfile(props);
                } catch (NullPointerException ex) {

                }
            }
            if (isPremiumPlus){
                try {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Type", 3);
                    CleverTapAPI.getDefaultInstance(activity).pushProfile(props);
                } catch (NullPointerException ex) {

                }
            }
            if (hasClassroom){
                try {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Type", 0);
                    CleverTapAPI.getDefaultInstance(activity).pushProfile(props);
                } catch (NullPointerException ex) {

                }

            }
            // The save gets the whole parsed list, each product carrying the batches attached
            // above.
            getDbHelper(activity).getLocalStore(activity.getResources().getString(StringRes.local_store_name)).saveUserProducts(productList, dbAgainstDB);
        }
        else{
            // An empty or missing "add" array, or a parse failure before the first product was
            // added, leads here and removes the user's product details.
            getDbHelper(activity).getLocalStore(activity.getResources().getString(StringRes.local_store_name)).deleteProductDetails(dbAgainstDB, true);
        }
    }

    /**
     * Reads test activation rows from "add" and "upd" into seven-slot string arrays, adds names
     * looked up in the product database, saves them through saveTestStatuses and returns them.
     * Additions and updates are handled the same way and share one list.
     */
    public ArrayList<String[]> parseTestActivations(String response, Context activity){
        ArrayList<String[]> testActivArray = new ArrayList<>();
        // Resolved once; used both for the name lookups and the final save.
        String productDb = AppUtils.getProductDbName(activity);

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean isNoActivations = true;

            if(!jsonObject.isNull("add")) {
                JSONArray addActivations = jsonObject.getJSONArray("add");

                for(int i=0; i < addActivations.length(); i++){
                    JSONObject testActivObject = addActivations.getJSONObject(i);
                    // Slots: 0 content code, 1 test status, 2 solution status, 3 and 4 the first
                    // two entries from getModuleAndSubjectNames, 5 batch code, 6 center code.
                    // Every getString here is required: a missing key throws JSONException and
                    // ends the parse, though rows already collected are still saved.
                    String[] testDataArray = new String[7];

                    testDataArray[0] = testActivObject.getString("ProductContentCode");
                    testDataArray[1] = testActivObject.getString("TestStatus");
                    testDataArray[2] = testActivObject.getString("SolutionStatus");

                    // Looks up the stored names by content code; the returned array must hold at
                    // least two entries.
                    String[] subjectArray = getDbHelper(activity).getProductDb(productDb, false).getModuleAndSubjectNames(testDataArray[0]);
                    testDataArray[3] = subjectArray[0];
                    testDataArray[4] = subjectArray[1];

                    testDataArray[5] = testActivObject.getString("BatchCode");
                    testDataArray[6] = testActivObject.getString("CenterCode");

                    testActivArray.add(testDataArray);
                    isNoActivations = false;

                }
            }

            if(!jsonObject.isNull("upd")) {
                JSONArray updActivations = jsonObject.getJSONArray("upd");

                for(int i=0; i < updActivations.length(); i++){
                    // Update rows are filled exactly like additions, including the name lookup.
                    JSONObject testActivObject = updActivations.getJSONObject(i);
                    String[] testDataArray = new String[7];

                    testDataArray[0] = testActivObject.getString("ProductContentCode");
                    testDataArray[1] = testActivObject.getString("TestStatus");
                    testDataArray[2] = testActivObject.getString("SolutionStatus");

                    String[] subjectArray = getDbHelper(activity).getProductDb(productDb, false).getModuleAndSubjectNames(testDataArray[0]);
                    testDataArray[3] = subjectArray[0];
                    testDataArray[4] = subjectArray[1];

                    testDataArray[5] = testActivObject.getString("BatchCode");
                    testDataArray[6] = testActivObject.getString("CenterCode");

                    testActivArray.add(testDataArray);
                    isNoActivations = false;

                }
            }

            jsonObject.isNull("del");

            // The stamp key is "<user>_<product>_test_activation"; it is written only when some
            // activation was read.
            if(!jsonObject.isNull("ludt") && !isNoActivations) {
                String lastUpdateDt = jsonObject.getString("ludt");
                String prefLastDateKey = String.format("%1$s_%2$s_test_activation", AppUtils.getUserCode(activity), AppUtils.getProductCode(activity));
                PrefsUtils.putString2(prefLastDateKey, lastUpdateDt, activity);
            }
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        // Statuses are saved against the current user and product codes.
        if(testActivArray.size() > 0){
            getDbHelper(activity).getProductDb(productDb, false).saveTestStatuses(testActivArray, AppUtils.getUserCode(activity), AppUtils.getProductCode(activity));

        }

        // The returned list is the one that was saved; it is empty when nothing was parsed.
        return testActivArray;
    }

    /**
     * Reads the "ActivationDetails" array into Chapter objects that carry a lock flag and, where a
     * chapter code is given, chapter and subject names. It saves them with saveChapterActivations
     * and returns them. An entry with none of the known keys still produces a Chapter.
     */
    public ArrayList<Chapter> parseChapterActivations(String response, Context activity) {
        ArrayList<Chapter> chapterActivArray = new ArrayList<>();
        String productDb = AppUtils.getProductDbName(activity);

        try {
            // A malformed response throws here, so nothing is saved and an empty list is returned.
            JSONObject jsonObject = new JSONObject(response);
            boolean isNoActivations = true;

            if (!jsonObject.isNull("ActivationDetails")) {
                JSONArray activationDetails = jsonObject.getJSONArray("ActivationDetails");

                for (int i = 0; i < activationDetails.length(); i++) {
                    isNoActivations = false;
                    JSONObject activationDetailsObj = activationDetails.getJSONObject(i);
                    Chapter chapter1 = new Chapter();

                    // Chapter and subject names come from the stored chapter hierarchy only when a
                    // chapter code is present. Index 0 is the chapter and index 1 the subject.
                    if (AppUtils.jsonHasKey(activationDetailsObj, "ChapterCode")) {
                        chapter1.setChapterCode(activationDetailsObj.getString("ChapterCode"));
                        String[] subData = getDbHelper(activity).getProductDb(productDb, false).getChapterAndSubjectNames(chapter1.getChapterCode());
                        chapter1.setChapterDisplayName(subData[0]);
                        chapter1.setSubjectDisplayName(subData[1]);
                    }
                    // The lock flag is true for "true" in any case or for "1", and false for any
                    // other value such as "0"; without a Status key the Chapter default is kept.
                    // getString turns a JSON number 1 into "1", so numeric values work too.
                    if (AppUtils.jsonHasKey(activationDetailsObj, "Status"))
                        chapter1.setLock(activationDetailsObj.getString("Status").equalsIgnoreCase("true") || activationDetailsObj.getString("Status").equals("1") ? true : false);

                    chapterActivArray.add(chapter1);
                }
            }

            // The stamp key ends in "_pref_last_chapter_activation_date" and is scoped to user and
            // product; it is set only when at least one entry was read.
            if (!jsonObject.isNull("ludt") && !isNoActivations) {
                String lastUpdateDt = jsonObject.getString("ludt");
                String prefLastDateKey = String.format("%1$s_%2$s_pref_last_chapter_activation_date", AppUtils.getUserCode(activity), AppUtils.getProductCode(activity));
                PrefsUtils.putString2(prefLastDateKey, lastUpdateDt, activity);
            }
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        // Saved against the current user and product codes; an empty or unparseable response
        // writes nothing.
        if(chapterActivArray.size() > 0){
            getDbHelper(activity)
                        .getProductDb(productDb, false)
                        .saveChapterActivations(chapterActivArray, AppUtils.getUserCode(activity), AppUtils.getProductCode(activity));

        }

        return chapterActivArray;
    }

    /**
     * Reads temporary tests from "add" and "upd" into TestItem objects collected in one list and
     * deletes the tests named in "del" right away. It then saves the collected items with
     * saveItems and returns them. No mode is set on the items, so additions and updates reach
     * saveItems in the same form.
     */
    public ArrayList<TestItem> parseTempTests(String response, Context activity){
        // Holds the tests from both the add and upd sections.
        ArrayList<TestItem> addItems = new ArrayList<>();

        try{
            JSONObject jsonObject = new JSONObject(response);
            boolean isNoTempTestTxn = true;
            if(!jsonObject.isNull("add")){
                JSONArray addTests = jsonObject.getJSONArray("add");
                for(int i=0; i< addTests.length(); i++){
                    JSONObject testObject = addTests.getJSONObject(i);
                    TestItem testItem = new TestItem();

                    if(AppUtils.jsonHasKey(testObject, "TestTypeCode"))
                        testItem.setTestTypeCode(testObject.getString("TestTypeCode"));

                    if(AppUtils.jsonHasKey(testObject, "SubjectiveTestHtml"))
                        testItem.setSubjectiveTestHtml(testObject.getString("SubjectiveTestHtml"));

                    // This and the other solution flags use getBoolean, so they must be JSON
                    // booleans or "true"/"false" strings; any other value throws and ends the
                    // parse.
                    if(AppUtils.jsonHasKey(testObject, "IsPPTSolution"))
                        testItem.setPptSolution(testObject.getBoolean("IsPPTSolution"));

                    if(AppUtils.jsonHasKey(testObject, "PaperQuestionCode"))
                        testItem.setPaperQuestionCode(testObject.getString("PaperQuestionCode"));

                    if(AppUtils.jsonHasKey(testObject, "TestName"))
                        testItem.setTestName(testObject.getString("TestName"));

                    if(AppUtils.jsonHasKey(testObject, "PaperTotalMarks"))
                        testItem.setTotalMarks(testObject.getString("PaperTotalMarks"));

                    if(AppUtils.jsonHasKey(testObject, "PaperName"))
                        testItem.setPaperName(testObject.getString("PaperName"));

                    if(AppUtils.jsonHasKey(testObject, "TestCode"))
                        testItem.setTestCode(testObject.getString("TestCode"));

                    if(AppUtils.jsonHasKey(testObject, "TestDirections"))
                        testItem.setTestDirections(testObject.getString("TestDirections"));

                    if(AppUtils.jsonHasKey(testObject, "PaperTotalQuestion"))
                        testItem.setTotalQuestion(testObject.getString("PaperTotalQuestion"));

                    if(AppUtils.jsonHasKey(testObject, "TestTypeName"))
                        testItem.setTestTypeName(testObject.getString("TestTypeName"));

                    if(AppUtils.jsonHasKey(testObject, "IsAVSolution"))
                        testItem.setAvSolution(testObject.getBoolean("IsAVSolution"));

                    if(AppUtils.jsonHasKey(testObject, "IsTextSolution"))
                        testItem.setTextSolution(testObject.getBoolean("IsTextSolution"));

                    // The duration is read as an int, and getInt also accepts numeric strings; the
                    // totals, marks and question counts above stay strings.
                    if(AppUtils.jsonHasKey(testObject, "PaperTotalDuration"))
                        testItem.setTestActualDuration(testObject.getInt("PaperTotalDuration"));

                    if(AppUtils.jsonHasKey(testObject, "Instructions"))
                        testItem.setInstructions(testObject.getString("Instructions"));

                    if(AppUtils.jsonHasKey(testObject, "DifficultyLevel"))
                        testItem.setDifficultyLevel(testObject.getString("DifficultyLevel"));

                    if(AppUtils.jsonHasKey(testObject, "TestCategoryCode"))
                        testItem.setTestCategoryCode(testObject.getString("TestCategoryCode"));

                    if(AppUtils.jsonHasKey(testObject, "PQMarks"))
                        testItem.setPqMarks(testObject.getString("PQMarks"));

                    if(AppUtils.jsonHasKey(testObject, "PaperCode"))
                        testItem.setPaperCode(testObject.getString("PaperCode"));

                    if(AppUtils.jsonHasKey(testObject, "QuestionUpdate"))
                        testItem.setQuestionUpdate(testObject.getBoolean("QuestionUpdate"));

                    addItems.add(testItem);
                    isNoTempTestTxn = false;
                }
            }

            // Update entries go through the same field mapping and into the same list as
            // additions.
            if(!jsonObject.isNull("upd")){
                JSONArray addTests = jsonObject.getJSONArray("upd");
                for(int i=0; i< addTests.length(); i++){
                    JSONObject testObject = addTests.getJSONObject(i);
                    TestItem testItem = new TestItem();

                    if(AppUtils.jsonHasKey(testObject, "TestTypeCode"))
                        testItem.setTestTypeCode(testObject.getString("TestTypeCode"));

                    if(AppUtils.jsonHasKey(testObject, "SubjectiveTestHtml"))
                        testItem.setSubjectiveTestHtml(testObject.getString("SubjectiveTestHtml"));

                    if(AppUtils.jsonHasKey(testObject, "IsPPTSolution"))
                        testItem.setPptSolution(testObject.getBoolean("IsPPTSolution"));

                    if(AppUtils.jsonHasKey(testObject, "PaperQuestionCode"))
                        testItem.setPaperQuestionCode(testObject.getString("PaperQuestionCode"));

                    if(AppUtils.jsonHasKey(testObject, "TestName"))
                        testItem.setTestName(testObject.getString("TestName"));

                    if(AppUtils.jsonHasKey(testObject, "PaperTotalMarks"))
                        testItem.setTotalMarks(testObject.getString("PaperTotalMarks"));

                    if(AppUtils.jsonHasKey(testObject, "PaperName"))
                        testItem.setPaperName(testObject.getString("PaperName"));

                    if(AppUtils.jsonHasKey(testObject, "TestCode"))
                        testItem.setTestCode(testObject.getString("TestCode"));

                    if(AppUtils.jsonHasKey(testObject, "TestDirections"))
                        testItem.setTestDirections(testObject.getString("TestDirections"));

                    if(AppUtils.jsonHasKey(testObject, "PaperTotalQuestion"))
                        testItem.setTotalQuestion(testObject.getString("PaperTotalQuestion"));

                    if(AppUtils.jsonHasKey(testObject, "TestTypeName"))
                        testItem.setTestTypeName(testObject.getString("TestTypeName"));

                    if(AppUtils.jsonHasKey(testObject, "IsAVSolution"))
                        testItem.setAvSolution(testObject.getBoolean("IsAVSolution"));

                    if(AppUtils.jsonHasKey(testObject, "IsTextSolution"))
                        testItem.setTextSolution(testObject.getBoolean("IsTextSolution"));

                    if(AppUtils.jsonHasKey(testObject, "PaperTotalDuration"))
                        testItem.setTestActualDuration(testObject.getInt("PaperTotalDuration"));

                    if(AppUtils.jsonHasKey(testObject, "Instructions"))
                        testItem.setInstructions(testObject.getString("Instructions"));

                    if(AppUtils.jsonHasKey(testObject, "DifficultyLevel"))
                        testItem.setDifficultyLevel(testObject.getString("DifficultyLevel"));

                    if(AppUtils.jsonHasKey(testObject, "TestCategoryCode"))
                        testItem.setTestCategoryCode(testObject.getString("TestCategoryCode"));

                    if(AppUtils.jsonHasKey(testObject, "PQMarks"))
                        testItem.setPqMarks(testObject.getString("PQMarks"));

                    if(AppUtils.jsonHasKey(testObject, "PaperCode"))
                        testItem.setPaperCode(testObject.getString("PaperCode"));

                    if(AppUtils.jsonHasKey(testObject, "QuestionUpdate"))
                        testItem.setQuestionUpdate(testObject.getBoolean("QuestionUpdate"));

                    addItems.add(testItem);
                    isNoTempTestTxn = false;
                }
            }

            // Deleted test codes are plain strings, each deleted from the product database as soon
            // as it is read.
            if(!jsonObject.isNull("del")){
                String productDb = AppUtils.getProductDbName(activity);
                JSONArray delTests = jsonObject.getJSONArray("del");
                for(int i=0; i< delTests.length(); i++){
                    String deleteCode = delTests.getString(i);
                    getDbHelper(activity).getProductDb(productDb, false).deleteTest(deleteCode);
                    // A deletion on its own is enough to move the stamp forward.
                    isNoTempTestTxn = false;
                }
            }

            // The stamp key is "<user>_<product>_temp_test".
            if (!jsonObject.isNull("ludt") && !isNoTempTestTxn) {
                String lastUpdateDt = jsonObject.getString("ludt");
                String prefLastDateKey = String.format("%1$s_%2$s_temp_test", AppUtils.getUserCode(activity), AppUtils.getProductCode(activity));
                PrefsUtils.putString2(prefLastDateKey, lastUpdateDt, activity);
            }
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        // saveItems receives additions and updates together; the deletions above were already
        // applied.
        if(addItems.size() > 0){
            String productDb = AppUtils.getProductDbName(activity);
            getDbHelper(activity).getProductDb(productDb, false).saveItems(addItems);
        }

        return addItems;
    }


    /**
     * Parses question additions, updates and deletions plus question images for a test. The
     * USER_TEST_QUESTION_DETAILS endpoint stores them in the user's product database; any other
     * endpoint uses the ProductRepository database named by the produt_db_name resource.
     * questionCode, questionIndex and isSubjective are only passed on in that second case. Returns
     * the TestPaperURL, or null when it is absent or parsing fails before it.
     */
    public String parseTestQuestions(String response, String questionCode, int questionIndex, ApiEndpoint endPoint, boolean isSubjective, Context activity){

        // With use_local_json set, the bundled omr_sheet asset is parsed instead of the response.
        if(activity.getResources().getBoolean(BoolRes.use_local_json))
            response = AppUtils.readAssetFile(activity, "appjs/omr_sheet.json");

        ArrayList<QuestionDetail> questions = new ArrayList<>();
        ArrayList<QuestionImage> images =new ArrayList<>();
        // Stays null unless TestPaperURL is present; it is both passed to saveQuestions and
        // returned.
        String url = null;

        try{
            JSONObject jsonObject = new JSONObject(response);
            if (AppUtils.jsonHasKey(jsonObject, "TestPaperURL")) {
                url = jsonObject.getString("TestPaperURL");
            }

            if(!jsonObject.isNull("qadd")) {
                JSONArray addQuestions = jsonObject.getJSONArray("qadd");
                for(int i=0; i < addQuestions.length(); i++){
                    JSONObject questionObj = addQuestions.getJSONObject(i);
                    QuestionDetail questionDetail = new QuestionDetail();

                    if (AppUtils.jsonHasKey(questionObj, "QuestionCode"))
                        questionDetail.setQuestionCode(questionObj.getString("QuestionCode"));

                    // The boolean is stored as 1 or 0.
                    if (AppUtils.jsonHasKey(questionObj, "HasOptionalQuestions")) {
                        if (questionObj.getBoolean("HasOptionalQuestions"))
                            questionDetail.setHasOptionalQuestion(1);
                        else
                            questionDetail.setHasOptionalQuestion(0);
                    }

                    if (AppUtils.jsonHasKey(questionObj, "MaxAnswerallow"))
                        questionDetail.setMaxAnswers(questionObj.getInt("MaxAnswerallow"));

                    if (AppUtils.jsonHasKey(questionObj, "QuestionID"))
                        questionDetail.setQuestionId(questionObj.getInt("QuestionID"));

                    if (AppUtils.jsonHasKey(questionObj, "PaperQuestionID"))
                        questionDetail.setPaperQuestionId(questionObj.getInt("PaperQuestionID"));

                    if (AppUtils.jsonHasKey(questionObj, "IncorrectMark"))
                        questionDetail.setWrongAns(questionObj.getString("IncorrectMark"));

                    if (AppUtils.jsonHasKey(questionObj, "CorrectMark"))
                        questionDetail.setRightAns(questionObj.getString("CorrectMark"));

                    if (AppUtils.jsonHasKey(questionObj, "QuestionTypeCode"))
                        questionDetail.setQuestionType(questionObj.getString("QuestionTypeCode"));

                    // Options holds an "OptionItems" array of entries with an Id and a Value; Ids
                    // 1 to 6 fill option1 to option6.
                    if (questionObj.has("Options")) {
                        JSONObject optionsObj = questionObj.getJSONObject("Options");
                        // Any failure inside the options, such as a non-numeric Id, is caught
                        // here, so the question keeps the options read so far and the rest of its
                        // fields are still parsed.
                        try {
                            if (AppUtils.jsonHasKey(optionsObj, "OptionItems")) {
                                JSONArray optionItemsArray = optionsObj.getJSONArray("OptionItems");
                                for (int j = 0; j < optionItemsArray.length(); j++) {
                                    JSONObject optionItemObj = optionItemsArray.getJSONObject(j);
                                    // Ids outside 1 to 6 match no case and are ignored; a repeated
                                    // Id overwrites the earlier value.
                                    switch (Integer.parseInt(optionItemObj.getString("Id"))) {
                                        case 1:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption1(optionItemObj.getString("Value"));
                                            }
                                            break;
                                        case 2:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption2(optionItemObj.getString("Value"));
                                            }
                                            break;
                                        case 3:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption3(optionItemObj.getString("Value"));
                                            }
                                            break;
                                        case 4:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption4(optionItemObj.getString("Value"));
                                            }
                                            break;
                                        case 5:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption5(optionItemObj.getString("Value"));
                                            }
                                            break;
                                        case 6:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption6(optionItemObj.getString("Value"));
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    if (AppUtils.jsonHasKey(questionObj, "SkipMark"))
                        questionDetail.setSkipMarks(questionObj.getString("SkipMark"));

                    if (AppUtils.jsonHasKey(questionObj, "QuestionText"))
                        questionDetail.setQuestionText(questionObj.getString("QuestionText"));

                    if (AppUtils.jsonHasKey(questionObj, "Explanation"))
                        questionDetail.setExplanation(questionObj.getString("Explanation"));

                    // getString followed by parseBoolean accepts JSON booleans and strings
                    // case-insensitively; any other text becomes false.
                    if (AppUtils.jsonHasKey(questionObj, "IsAVSolution"))
                        questionDetail.setAvExpl(Boolean.parseBoolean(questionObj.getString("IsAVSolution")));

                    if (AppUtils.jsonHasKey(questionObj, "IsTextSolution"))
                        questionDetail.setTextualExpl(Boolean.parseBoolean(questionObj.getString("IsTextSolution")));

                    // The branch depends on the question type read above, so QuestionTypeCode must
                    // be set before this point.
                    if (AppUtils.jsonHasKey(questionObj, "Answer")) {
                        if(questionDetail.getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())){
                            String answer = questionObj.getString("Answer");
                            if(!TextUtils.isEmpty(answer)){
                                // Match-column answers are stored with the ids inside each group
                                // in numeric order, e.g. "2:1,4:3" becomes "1:2,3:4"; an empty
                                // answer leaves the answer text unset.
                                answer = sortIdGroups(answer);
                                questionDetail.setAnswerText(answer);
                            }
                        }
                        else{
                            questionDetail.setAnswerText(questionObj.getString("Answer"));
                        }
                    }

                    if (AppUtils.jsonHasKey(questionObj, "ProductContentCodeAV"))
                        questionDetail.setProductContentCodeAv(questionObj.getString("ProductContentCodeAV"));

                    if (AppUtils.jsonHasKey(questionObj, "ProductContentCodeTAT"))
                        questionDetail.setProductContentCodeTat(questionObj.getString("ProductContentCodeTAT"));

                    if (AppUtils.jsonHasKey(questionObj, "StartTime"))
                        questionDetail.setStartTime(questionObj.getString("StartTime"));

                    if (AppUtils.jsonHasKey(questionObj, "EndTime"))
                        questionDetail.setEndTime(questionObj.getString("EndTime"));

                    if(AppUtils.jsonHasKey(questionObj, "ParagraphText"))
                        questionDetail.setParagraphText(questionObj.getString("ParagraphText"));

                    // A missing paragraph code is stored as an empty string rather than left
                    // unset.
                    if (AppUtils.jsonHasKey(questionObj, "ParagraphCode"))
                        questionDetail.setParagraphCode(questionObj.getString("ParagraphCode"));
                    else
                        questionDetail.setParagraphCode("");
                    if(AppUtils.jsonHasKey(questionObj, "Direction"))
                        questionDetail.setInstructions(questionObj.getString("Direction"));

                    if(AppUtils.jsonHasKey(questionObj, "ColumnA"))
                        questionDetail.setMatchA(questionObj.getString("ColumnA"));

                    if(AppUtils.jsonHasKey(questionObj, "ColumnB"))
                        questionDetail.setMatchB(questionObj.getString("ColumnB"));

                    // When both ColumnB and MatchB exist, MatchB wins because it is written
                    // second.
                    if(AppUtils.jsonHasKey(questionObj, "MatchB"))
                        questionDetail.setMatchB(questionObj.getString("MatchB"));

                    if(AppUtils.jsonHasKey(questionObj, "ColumnC"))
                        questionDetail.setMatchC(questionObj.getString("ColumnC"));

                    if(AppUtils.jsonHasKey(questionObj, "PaperSectionID"))
                        questionDetail.setSectionId(questionObj.getInt("PaperSectionID"));

                    if(AppUtils.jsonHasKey(questionObj, "SectionName"))
                        questionDetail.setSectionName(questionObj.getString("SectionName"));

                    if(AppUtils.jsonHasKey(questionObj, "SectionSequence"))
                        questionDetail.setSectionSequence(questionObj.getInt("SectionSequence"));

                    if(AppUtils.jsonHasKey(questionObj, "QuestionNo"))
                        questionDetail.setQuestionNo(questionObj.getInt("QuestionNo"));

                    if(AppUtils.jsonHasKey(questionObj, "PaperID"))
                        questionDetail.setPaperId(questionObj.getInt("PaperID"));

                    if(AppUtils.jsonHasKey(questionObj, "IsIntegerType"))
                        questionDetail.setFibInteger(questionObj.getBoolean("IsIntegerType"));

                    // Option and column counts are read only for additions; the update branch
                    // below does not set them.
                    if(AppUtils.jsonHasKey(questionObj, "OptionCount"))
                        questionDetail.setOptionCount(questionObj.getInt("OptionCount"));

                    if(AppUtils.jsonHasKey(questionObj, "ColumnACount"))
                        questionDetail.setColumnACount(questionObj.getInt("ColumnACount"));

                    if(AppUtils.jsonHasKey(questionObj, "ColumnBCount"))
                        questionDetail.setColumnBCount(questionObj.getInt("ColumnBCount"));

                    if(AppUtils.jsonHasKey(questionObj, "ColumnCCount"))
                        questionDetail.setColumnCCount(questionObj.getInt("ColumnCCount"));

                    questions.add(questionDetail);
                }
            }

            // Updates use a subset of the addition mapping: no optional-question flag, answer
            // limit, ids or counts, and the answer text is stored as sent without match-column
            // sorting.
            if(!jsonObject.isNull("qupd")) {
                JSONArray updQuestions = jsonObject.getJSONArray("qupd");
                for(int i=0; i < updQuestions.length(); i++){
                    JSONObject questionObj = updQuestions.getJSONObject(i);
                    QuestionDetail questionDetail = new QuestionDetail();

                    if (AppUtils.jsonHasKey(questionObj, "QuestionCode"))
                        questionDetail.setQuestionCode(questionObj.getString("QuestionCode"));

                    if (AppUtils.jsonHasKey(questionObj, "IncorrectMark"))
                        questionDetail.setWrongAns(questionObj.getString("IncorrectMark"));

                    if (AppUtils.jsonHasKey(questionObj, "CorrectMark"))
                        questionDetail.setRightAns(questionObj.getString("CorrectMark"));

                    if (AppUtils.jsonHasKey(questionObj, "QuestionTypeCode"))
                        questionDetail.setQuestionType(questionObj.getString("QuestionTypeCode"));

                    if(questionObj.has("Options")){
                        JSONObject optionsObj = questionObj.getJSONObject("Options");
                        try{
                            if (AppUtils.jsonHasKey(optionsObj, "OptionItems")) {
                                JSONArray optionItemsArray = optionsObj.getJSONArray("OptionItems");
                                for(int j=0; j < optionItemsArray.length(); j++){
                                    JSONObject optionItemObj = optionItemsArray.getJSONObject(j);
                                    switch(Integer.parseInt(optionItemObj.getString("Id"))){
                                        case 1:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption1(optionItemObj.getString("Value"));
                                            }
                                            break;
                                        case 2:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption2(optionItemObj.getString("Value"));
                                            }
                                            break;
                                        case 3:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption3(optionItemObj.getString("Value"));
                                            }
                                            break;
                                        case 4:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption4(optionItemObj.getString("Value"));
                                            }
                                            break;
                                        case 5:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption5(optionItemObj.getString("Value"));
                                            }
                                            break;
                                        case 6:

                                            if (AppUtils.jsonHasKey(optionItemObj, "Value")) {
                                                questionDetail.setOption6(optionItemObj.getString("Value"));
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    if (AppUtils.jsonHasKey(questionObj, "SkipMark"))
                        questionDetail.setSkipMarks(questionObj.getString("SkipMark"));

                    if (AppUtils.jsonHasKey(questionObj, "QuestionText"))
                        questionDetail.setQuestionText(questionObj.getString("QuestionText"));

                    if (AppUtils.jsonHasKey(questionObj, "Explanation"))
                        questionDetail.setExplanation(questionObj.getString("Explanation"));

                    if (AppUtils.jsonHasKey(questionObj, "IsAVSolution"))
                        questionDetail.setAvExpl(Boolean.parseBoolean(questionObj.getString("IsAVSolution")));

                    if (AppUtils.jsonHasKey(questionObj, "IsTextSolution"))
                        questionDetail.setTextualExpl(Boolean.parseBoolean(questionObj.getString("IsTextSolution")));

                    if (AppUtils.jsonHasKey(questionObj, "Answer"))
                        questionDetail.setAnswerText(questionObj.getString("Answer"));

                    if (AppUtils.jsonHasKey(questionObj, "ProductContentCodeAV"))
                        questionDetail.setProductContentCodeAv(questionObj.getString("ProductContentCodeAV"));

                    if (AppUtils.jsonHasKey(questionObj, "ProductContentCodeTAT"))
                        questionDetail.setProductContentCodeTat(questionObj.getString("ProductContentCodeTAT"));

                    if (AppUtils.jsonHasKey(questionObj, "StartTime"))
                        questionDetail.setStartTime(questionObj.getString("StartTime"));

                    if (AppUtils.jsonHasKey(questionObj, "EndTime"))
                        questionDetail.setEndTime(questionObj.getString("EndTime"));

                    if(AppUtils.jsonHasKey(questionObj, "ParagraphText"))
                        questionDetail.setParagraphText(questionObj.getString("ParagraphText"));


                    if (AppUtils.jsonHasKey(questionObj, "ParagraphCode"))
                        questionDetail.setParagraphCode(questionObj.getString("ParagraphCode"));
                    else
                        questionDetail.setParagraphCode("");

                    if(AppUtils.jsonHasKey(questionObj, "Direction"))
                        questionDetail.setInstructions(questionObj.getString("Direction"));

                    if(AppUtils.jsonHasKey(questionObj, "ColumnA"))
                        questionDetail.setMatchA(questionObj.getString("ColumnA"));

                    if(AppUtils.jsonHasKey(questionObj, "ColumnB"))
                        questionDetail.setMatchB(questionObj.getString("ColumnB"));

                    if(AppUtils.jsonHasKey(questionObj, "MatchB"))
                        questionDetail.setMatchB(questionObj.getString("MatchB"));

                    if(AppUtils.jsonHasKey(questionObj, "ColumnC"))
                        questionDetail.setMatchC(questionObj.getString("ColumnC"));

                    if(AppUtils.jsonHasKey(questionObj, "PaperSectionID"))
                        questionDetail.setSectionId(questionObj.getInt("PaperSectionID"));

                    if(AppUtils.jsonHasKey(questionObj, "SectionName"))
                        questionDetail.setSectionName(questionObj.getString("SectionName"));

                    if(AppUtils.jsonHasKey(questionObj, "SectionSequence"))
                        questionDetail.setSectionSequence(questionObj.getInt("SectionSequence"));

                    if(AppUtils.jsonHasKey(questionObj, "QuestionNo"))
                        questionDetail.setQuestionNo(questionObj.getInt("QuestionNo"));

                    if(AppUtils.jsonHasKey(questionObj, "PaperID"))
                        questionDetail.setPaperId(questionObj.getInt("PaperID"));

                    if(AppUtils.jsonHasKey(questionObj, "IsIntegerType"))
                        questionDetail.setFibInteger(questionObj.getBoolean("IsIntegerType"));

                    questions.add(questionDetail);
                }
            }

            // Deletion codes are plain strings. For the user test-details endpoint they are read
            // but nothing is deleted; otherwise each is removed from the ProductRepository
            // database.
            if(!jsonObject.isNull("qdel")) {
                JSONArray delQuestions = jsonObject.getJSONArray("qdel");
                for(int i=0; i< delQuestions.length(); i++){
                    String deleteCode = delQuestions.getString(i);
                    if(endPoint!= ApiEndpoint.USER_TEST_QUESTION_DETAILS) {
                        ProductRepository.getInstance(activity).getProductDb(activity.getResources().getString(StringRes.produt_db_name)).deleteQuestion(deleteCode);
                    }
                }
            }

            if(!jsonObject.isNull("qimgadd")) {
                JSONArray imageQuestions = jsonObject.getJSONArray("qimgadd");
                for(int i=0; i< imageQuestions.length(); i++){
                    JSONObject questionImageObj = imageQuestions.getJSONObject(i);
                    // Images whose entry has no QuestionCode are tied to an empty code.
                    String imageQuestionCode = AppUtils.jsonHasKey(questionImageObj, "QuestionCode") ?  questionImageObj.getString("QuestionCode"):  "";
                    // ImageList must be present: getJSONArray throws when it is missing, which
                    // ends the parse.
                    JSONArray imageList = questionImageObj.getJSONArray("ImageList");
                    if(imageList.length()>0){
                        for(int j=0;j<imageList.length();j++) {
                            JSONObject imageObject = imageList.getJSONObject(j);
                            QuestionImage questionImage = new QuestionImage();
                            questionImage.setQuestionCode(imageQuestionCode);
                            if (AppUtils.jsonHasKey(imageObject, "ImageName"))
                                questionImage.setImageName(imageObject.getString("ImageName"));
                            // DataUri must be present here or getString throws. For added images
                            // the data URI is kept only when it contains "base64"; otherwise the
                            // image is still added with its name alone.
                            if(imageObject.getString("DataUri").contains("base64")) {
                                questionImage.setImageDataUri(imageObject.getString("DataUri"));
                                Log.e("SYNC_DEBUG", "setUserTestQuestionData:  pojo2 datauri -----> "+imageObject.getString("DataUri"));
                            }
                            images.add(questionImage);

                        }
                    }
                }
            }

            if(!jsonObject.isNull("qimgupd")) {
                JSONArray imageQuestions = jsonObject.getJSONArray("qimgupd");
                for(int i=0; i< imageQuestions.length(); i++){
                    JSONObject questionImageObj = imageQuestions.getJSONObject(i);
                    String imageQuestionCode = AppUtils.jsonHasKey(questionImageObj, "QuestionCode") ?  questionImageObj.getString("QuestionCode"):  "";
                    JSONArray imageList = questionImageObj.getJSONArray("ImageList");
                    if(imageList.length()>0){
                        for(int j=0;j<imageList.length();j++){
                            JSONObject imageObject = imageList.getJSONObject(j);
                            QuestionImage questionImage = new QuestionImage();
                            questionImage.setQuestionCode(imageQuestionCode);
                            if(AppUtils.jsonHasKey(imageObject,"ImageName"))
                                questionImage.setImageName(imageObject.getString("ImageName"));
                            // For updated images the data URI is kept whenever present, without
                            // the base64 check used for additions.
                            if(AppUtils.jsonHasKey(imageObject,"DataUri")) {
                                questionImage.setImageDataUri(imageObject.getString("DataUri"));
                                Log.e("SYNC_DEBUG", "setUserTestQuestionData:  pojo1 datauri -----> "+imageObject.getString("DataUri"));
                            }
                            images.add(questionImage);
                        }
                    }
                }
            }

        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        // Results are routed by endpoint. The user test-details endpoint saves into the current
        // product database from AppRepository; any other endpoint saves into ProductRepository's
        // database, passing the question code, index, URL and subjective flag.
        if (questions.size() > 0) {
            if (endPoint == ApiEndpoint.USER_TEST_QUESTION_DETAILS) {
                AppRepository
                        .getInstance(activity)
                        .getProductDb(AppUtils.getProductDbName(activity), false)
                        .saveQuestions(questions);
            } else {
                ProductRepository.getInstance(activity).getProductDb(activity.getResources().getString(StringRes.produt_db_name)).saveQuestions(questions, questionCode, questionIndex, url, isSubjective, activity);
            }
        }

        // Images follow the same routing as questions and are saved even when no question was
        // parsed.
        if(images.size()>0){
            if (endPoint == ApiEndpoint.USER_TEST_QUESTION_DETAILS) {
                AppRepository
                        .getInstance(activity)
                        .getProductDb(AppUtils.getProductDbName(activity), false)
                        .saveQuestionImages(images);
            } else {
                ProductRepository.getInstance(activity).getProductDb(activity.getResources().getString(StringRes.produt_db_name)).saveQuestionImages(images);
            }
        }
            // Returns the URL even when parsing failed after it was read.
            return url;

    }

}
