/*
 * Turns JSON reply strings into model objects for test series, questions, test attempts, products,
 * assigned tests and the student profile, and writes most of them to local storage. Each public
 * method parses one payload with org.json, reads optional keys only after an AppUtils.jsonHasKey
 * check, and catches JSONException, so a malformed reply gives an empty or partial result instead
 * of an exception. Other runtime exceptions, such as NumberFormatException from Integer.parseInt
 * or Float.parseFloat, are not caught outside the option loops of parseQuestions and reach the
 * caller. Databases are reached through ProductRepository by getDataManager, with a database name
 * from a string resource; applyConfig and the "ludt" value in parseTests go to preferences through
 * PrefsUtils, and the profile goes to AppRepository's local store. The class has no fields, so the
 * methods share no state and may be called in any order.
 */
package app.parse;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ProductInfo;
import app.model.QuestionAnswer;
import app.model.QuestionDetail;
import app.model.QuestionImage;
import app.model.StudentTestAttempt;
import app.model.TestAssignment;
import app.model.TestSummary;
import app.model.UserProfile;

import app.testseries.CourseTab;
import app.testseries.SeriesItem;

import data.ProductRepository;

import res.BoolRes;
import res.StringRes;

import app.ui.AppUtils;
import app.ui.PrefsUtils;

/**
 * All methods are instance methods and no field is kept between calls, so one instance can be
 * shared by callers or a fresh one made for each reply.
 */
public class ResponseParser {
    /**
     * Fetches the ProductRepository instance anew on each call instead of holding it; every
     * database write in this class goes through it except the profile save, which uses
     * AppRepository.
     */
    private ProductRepository getDataManager(Context context) {
        return ProductRepository.getInstance(context);
    }

    /**
     * Builds one CourseTab for each entry of the "SPD" array, each holding the SeriesItems of that
     * entry's "TSPD" array, and returns them without storing anything. A missing or null "SPD", or
     * text that is not a JSON object, gives an empty list. "STD" and "TSPD" are read without a key
     * check, so an entry lacking either throws JSONException, which ends the whole parse and
     * returns only the tabs finished before it.
     */
    public ArrayList<CourseTab> parseSeriesList(Context context, String jsonResult) {
        ArrayList<CourseTab> displayTestSeriesList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonResult);
            // isNull is true both for an absent key and for a JSON null, so either case returns
            // the empty list.
            if (!object.isNull("SPD")) {
                JSONArray STDArray = object.getJSONArray("SPD");
                for (int i = 0; i < STDArray.length(); i++) {
                    JSONObject jsonSPD = STDArray.getJSONObject(i);
                    JSONObject STD = jsonSPD.getJSONObject("STD");
                    // Optional fields keep whatever the CourseTab constructor gave them when their
                    // key is absent.
                    CourseTab tab = new CourseTab();
                    if (AppUtils.jsonHasKey(STD, "StreamCode")) {
                        tab.setStreamCode(STD.getString("StreamCode"));
                    }
                    if (AppUtils.jsonHasKey(STD, "StreamName")) {
                        tab.setStreamName(STD.getString("StreamName"));
                    }
                    JSONArray jsonProductArray = jsonSPD.getJSONArray("TSPD");
                    // Items gather in a local list and the tab is added only after its last item,
                    // so a failure partway through one tab drops that tab together with all its
                    // items.
                    ArrayList<SeriesItem> seriesItems = new ArrayList<>();
                    for (int j = 0; j < jsonProductArray.length(); j++) {
                        JSONObject jsonProduct = jsonProductArray.getJSONObject(j);
                        SeriesItem item = new SeriesItem();
                        Parcel.obtain().writeValue(item);
                        if (AppUtils.jsonHasKey(jsonProduct, "TestSeriesname")) {
                            item.setTestSeriesName(jsonProduct.getString("TestSeriesname"));
                        }
                        if (AppUtils.jsonHasKey(jsonProduct, "StreamCode")) {
                            item.setStreamCode(jsonProduct.getString("StreamCode"));
                        }
                        if (AppUtils.jsonHasKey(jsonProduct, "ProductCode")) {
                            item.setProductCode(jsonProduct.getString("ProductCode"));
                        }
                        if (AppUtils.jsonHasKey(jsonProduct, "ProductName")) {
                            item.setProductName(jsonProduct.getString("ProductName"));
                        }
                        if (AppUtils.jsonHasKey(jsonProduct, "ProductDescription")) {
                            item.setProductDescription(jsonProduct.getString("ProductDescription"));
                        }
                        if (AppUtils.jsonHasKey(jsonProduct, "AcademicYearCode")) {
                            item.setAcademicYearCode(jsonProduct.getString("AcademicYearCode"));
                        }
                        if (AppUtils.jsonHasKey(jsonProduct, "SubjectName")) {
                            item.setSubjectName(jsonProduct.getString("SubjectName"));
                        }
                        if (AppUtils.jsonHasKey(jsonProduct, "PlanPrice")) {
                            item.setPlanPrice(jsonProduct.getString("PlanPrice"));
                        }
                        // Any non-zero integer counts as purchased, so 2 gives true and 0 gives
                        // false; a non-numeric value throws JSONException and ends the parse.
                        if (AppUtils.jsonHasKey(jsonProduct, "IsPurchased")) {
                            item.setPurchased(jsonProduct.getInt("IsPurchased") != 0);
                        }
                        if (AppUtils.jsonHasKey(jsonProduct, "WebinarLink")) {
                            item.setWebinarLink(jsonProduct.getString("WebinarLink"));
                        }
                        if (AppUtils.jsonHasKey(jsonProduct, "CourseCode")) {
                            item.setCourseCode(jsonProduct.getString("CourseCode"));
                        }
                        // getBoolean accepts a JSON boolean or the text "true" or "false"; any
                        // other value throws JSONException, which ends the parse at this item.
                        if (AppUtils.jsonHasKey(jsonProduct, "ShowBuyButton")) {
                            item.setShowBuyButton(jsonProduct.getBoolean("ShowBuyButton"));
                        }
                        seriesItems.add(item);
                    }
                    tab.setSeriesItems(seriesItems);
                    displayTestSeriesList.add(tab);
                }
            }
        } catch (JSONException e) {
            // The exception is only printed; the caller can tell a failure only by a shorter or
            // empty list.
            e.printStackTrace();
        }
        return displayTestSeriesList;
    }

    /**
     * Builds the questions from "qadd" and then "qupd", in that order, without merging. A code
     * that appears in both lists gives two entries. The first JSONException, for example a missing
     * "Options", ends the parse and returns the questions built so far. The images of "qimgadd"
     * and "qimgupd" parsed by then are stored in the product database.
     */
    public ArrayList<QuestionDetail> parseQuestions(String jsonResult, Context context) {
        ArrayList<QuestionDetail> arrayList = new ArrayList<>();
        // Images from both "qimgadd" and "qimgupd" collect here for one database save after
        // parsing; they are stored, not returned.
        ArrayList<QuestionImage> questionList = new ArrayList<>();
        QuestionDetail question = null;
        try {
            JSONObject object = new JSONObject(jsonResult);
            // A missing or null "qadd" skips straight to "qupd"; each of the four top-level lists
            // is optional in the same way.
            if (!object.isNull("qadd")) {
                JSONArray qaddArray = object.getJSONArray("qadd");
                for (int i = 0; i < qaddArray.length(); i++) {
                    JSONObject qaddObject = qaddArray.getJSONObject(i);
                    // A "qadd" entry starts from a fresh object, and most text fields below fall
                    // back to "" when their key is missing, so new questions carry empty strings
                    // rather than unset ones; QuestionId, QuestionTagId, the two solution flags
                    // and the three column fields keep their default instead.
                    question = new QuestionDetail();
                    if (AppUtils.jsonHasKey(qaddObject, "TestomaniaQuestionDetailsId")) {
                        question.setTestomaniaQuestionDetailsId(qaddObject.getString("TestomaniaQuestionDetailsId"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "StudentTestomaniaPropertyId")) {
                        question.setStudentTestomaniaPropertyId(qaddObject.getString("StudentTestomaniaPropertyId"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "QuestionCode")) {
                        question.setQuestionCode(qaddObject.getString("QuestionCode"));
                    } else {
                        question.setQuestionCode("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "IncorrectMark")) {
                        question.setWrongAns(qaddObject.getString("IncorrectMark"));
                    } else {
                        question.setWrongAns("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "CorrectMark")) {
                        question.setRightAns(qaddObject.getString("CorrectMark"));
                    } else {
                        question.setRightAns("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "QuestionTypeCode")) {
                        question.setQuestionType(qaddObject.getString("QuestionTypeCode"));
                    } else {
                        question.setQuestionType("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "QuestionId")) {
                        // QuestionId is read as an int, so a non-numeric value throws
                        // JSONException, ends the parse, and this question is not added.
                        question.setQuestionId(qaddObject.getInt("QuestionId"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "QuestionTagId")) {
                        question.setQuestionTagId(qaddObject.getString("QuestionTagId"));
                    }
                    // All six options are cleared first, so an option whose Id never appears in
                    // OptionItems is "" rather than unset.
                    question.setOption1("");
                    question.setOption2("");
                    question.setOption3("");
                    question.setOption4("");
                    question.setOption5("");
                    question.setOption6("");
                    // Options is required and is read outside the inner try, so a missing or
                    // non-object Options ends the whole parse, not only this question.
                    JSONObject optionsObject = qaddObject.getJSONObject("Options");
                    // The inner try catches any exception in the option loop, such as a
                    // non-numeric Id giving NumberFormatException or an item without Id; the loop
                    // stops there, options already set keep their values, and the question is
                    // still built and added.
                    try {
                        if (AppUtils.jsonHasKey(optionsObject, "OptionItems")) {
                            JSONArray optionItemArray = optionsObject.getJSONArray("OptionItems");
                            for (int optionIndex = 0; optionIndex < optionItemArray.length(); optionIndex++) {
                                JSONObject optionObject = optionItemArray.getJSONObject(optionIndex);
                                // The Id is read as text and then parsed, so "3" and 3 both select
                                // option 3; an Id outside 1 to 6 matches no case and is skipped,
                                // and a repeated Id overwrites the earlier value.
                                switch (Integer.parseInt(optionObject.getString("Id"))) {
                                    case 1:
                                        if (AppUtils.jsonHasKey(optionObject, "Value")) {
                                            question.setOption1(optionObject.getString("Value"));
                                            break;
                                        } else {
                                            question.setOption1("");
                                            break;
                                        }
                                    case 2:
                                        if (AppUtils.jsonHasKey(optionObject, "Value")) {
                                            question.setOption2(optionObject.getString("Value"));
                                            break;
                                        } else {
                                            question.setOption2("");
                                            break;
                                        }
                                    case 3:
                                        if (AppUtils.jsonHasKey(optionObject, "Value")) {
                                            question.setOption3(optionObject.getString("Value"));
                                            break;
                                        } else {
                                            question.setOption3("");
                                            break;
                                        }
                                    case 4:
                                        if (AppUtils.jsonHasKey(optionObject, "Value")) {
                                            question.setOption4(optionObject.getString("Value"));
                                            break;
                                        } else {
                                            question.setOption4("");
                                            break;
                                        }
                                    case 5:
                                        if (AppUtils.jsonHasKey(optionObject, "Value")) {
                                            question.setOption5(optionObject.getString("Value"));
                                            break;
                                        } else {
                                            question.setOption5("");
                                            break;
                                        }
                                    case 6:
                                        if (AppUtils.jsonHasKey(optionObject, "Value")) {
                                            question.setOption6(optionObject.getString("Value"));
                                            break;
                                        } else {
                                            question.setOption6("");
                                            break;
                                        }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // These fields are read after the option block ends, so a question whose
                    // option loop failed still gets them.
                    if (AppUtils.jsonHasKey(qaddObject, "SkipMark")) {
                        question.setSkipMarks(qaddObject.getString("SkipMark"));
                    } else {
                        question.setSkipMarks("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "QuestionText")) {
                        question.setQuestionText(qaddObject.getString("QuestionText"));
                    } else {
                        question.setQuestionText("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "Explanation")) {
                        question.setExplanation(qaddObject.getString("Explanation"));
                    } else {
                        question.setExplanation("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "IsAVSolution")) {
                        // Boolean.parseBoolean gives true only for the text "true" in any letter
                        // case, so "1" or "yes" become false; getString turns a JSON boolean true
                        // into "true".
                        question.setAvExpl(Boolean.parseBoolean(qaddObject.getString("IsAVSolution")));
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "IsTextSolution")) {
                        question.setTextualExpl(Boolean.parseBoolean(qaddObject.getString("IsTextSolution")));
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "Answer")) {
                        question.setAnswerText(qaddObject.getString("Answer"));
                    } else {
                        question.setAnswerText("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "ProductContentCodeAV")) {
                        question.setProductContentCodeAv(qaddObject.getString("ProductContentCodeAV"));
                    } else {
                        question.setProductContentCodeAv("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "ProductContentCodeTAT")) {
                        question.setProductContentCodeTat(qaddObject.getString("ProductContentCodeTAT"));
                    } else {
                        question.setProductContentCodeTat("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "StartTime")) {
                        question.setStartTime(qaddObject.getString("StartTime"));
                    } else {
                        question.setStartTime("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "EndTime")) {
                        question.setEndTime(qaddObject.getString("EndTime"));
                    } else {
                        question.setEndTime("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "ParagraphText")) {
                        question.setParagraphText(qaddObject.getString("ParagraphText"));
                    } else {
                        question.setParagraphText("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "ParagraphCode")) {
                        question.setParagraphCode(qaddObject.getString("ParagraphCode"));
                    } else {
                        question.setParagraphCode("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "Direction")) {
                        question.setInstructions(qaddObject.getString("Direction"));
                    } else {
                        question.setInstructions("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "ColumnA")) {
                        question.setMatchA(qaddObject.getString("ColumnA"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "ColumnB")) {
                        question.setMatchB(qaddObject.getString("ColumnB"));
                    }
                    // MatchB is applied after ColumnB, so when both keys are present the MatchB
                    // value is the one kept.
                    if (AppUtils.jsonHasKey(qaddObject, "MatchB")) {
                        question.setMatchB(qaddObject.getString("MatchB"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject, "ColumnC")) {
                        question.setMatchC(qaddObject.getString("ColumnC"));
                    }
                    // The entry is added only after every field is read, so a JSONException in any
                    // field above drops this question and all later ones.
                    arrayList.add(question);
                }
            }
            // Entries of "qupd" are appended after every "qadd" entry as separate objects; they
            // are never matched against earlier questions by code.
            if (!object.isNull("qupd")) {
                JSONArray qaddArray2 = object.getJSONArray("qupd");
                for (int i2 = 0; i2 < qaddArray2.length(); i2++) {
                    JSONObject qaddObject2 = qaddArray2.getJSONObject(i2);
                    // Unlike "qadd", most fields here are set only when their key is present, so
                    // absent ones keep what the QuestionDetail constructor gives; only
                    // ParagraphText, ParagraphCode and Direction fall back to "". The options are
                    // not cleared first, and the id fields, QuestionId and QuestionTagId are not
                    // read at all.
                    QuestionDetail question2 = new QuestionDetail();
                    if (AppUtils.jsonHasKey(qaddObject2, "QuestionCode")) {
                        question2.setQuestionCode(qaddObject2.getString("QuestionCode"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "IncorrectMark")) {
                        question2.setWrongAns(qaddObject2.getString("IncorrectMark"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "CorrectMark")) {
                        question2.setRightAns(qaddObject2.getString("CorrectMark"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "QuestionTypeCode")) {
                        question2.setQuestionType(qaddObject2.getString("QuestionTypeCode"));
                    }
                    // As in the "qadd" loop, a missing Options ends the whole parse, including
                    // every image list.
                    JSONObject optionsObject2 = qaddObject2.getJSONObject("Options");
                    try {
                        if (AppUtils.jsonHasKey(optionsObject2, "OptionItems")) {
                            JSONArray optionItemArray2 = optionsObject2.getJSONArray("OptionItems");
                            for (int optionIndex2 = 0; optionIndex2 < optionItemArray2.length(); optionIndex2++) {
                                JSONObject optionObject2 = optionItemArray2.getJSONObject(optionIndex2);
                                switch (Integer.parseInt(optionObject2.getString("Id"))) {
                                    case 1:
                                        if (AppUtils.jsonHasKey(optionObject2, "Value")) {
                                            question2.setOption1(optionObject2.getString("Value"));
                                            break;
                                        } else {
                                            question2.setOption1("");
                                            break;
                                        }
                                    case 2:
                                        if (AppUtils.jsonHasKey(optionObject2, "Value")) {
                                            question2.setOption2(optionObject2.getString("Value"));
                                            break;
                                        } else {
                                            question2.setOption2("");
                                            break;
                                        }
                                    case 3:
                                        if (AppUtils.jsonHasKey(optionObject2, "Value")) {
                                            question2.setOption3(optionObject2.getString("Value"));
                                            break;
                                        } else {
                                            question2.setOption3("");
                                            break;
                                        }
                                    case 4:
                                        if (AppUtils.jsonHasKey(optionObject2, "Value")) {
                                            question2.setOption4(optionObject2.getString("Value"));
                                            break;
                                        } else {
                                            question2.setOption4("");
                                            break;
                                        }
                                    case 5:
                                        if (AppUtils.jsonHasKey(optionObject2, "Value")) {
                                            question2.setOption5(optionObject2.getString("Value"));
                                            break;
                                        } else {
                                            question2.setOption5("");
                                            break;
                                        }
                                    case 6:
                                        if (AppUtils.jsonHasKey(optionObject2, "Value")) {
                                            question2.setOption6(optionObject2.getString("Value"));
                                            break;
                                        } else {
                                            question2.setOption6("");
                                            break;
                                        }
                                }
                            }
                        }
                    } catch (Exception e2) {
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "SkipMark")) {
                        question2.setSkipMarks(qaddObject2.getString("SkipMark"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "QuestionText")) {
                        question2.setQuestionText(qaddObject2.getString("QuestionText"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "Explanation")) {
                        question2.setExplanation(qaddObject2.getString("Explanation"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "IsAVSolution")) {
                        question2.setAvExpl(Boolean.parseBoolean(qaddObject2.getString("IsAVSolution")));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "IsTextSolution")) {
                        question2.setTextualExpl(Boolean.parseBoolean(qaddObject2.getString("IsTextSolution")));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "Answer")) {
                        question2.setAnswerText(qaddObject2.getString("Answer"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "ProductContentCodeAV")) {
                        question2.setProductContentCodeAv(qaddObject2.getString("ProductContentCodeAV"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "ProductContentCodeTAT")) {
                        question2.setProductContentCodeTat(qaddObject2.getString("ProductContentCodeTAT"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "StartTime")) {
                        question2.setStartTime(qaddObject2.getString("StartTime"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "EndTime")) {
                        question2.setEndTime(qaddObject2.getString("EndTime"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "ParagraphText")) {
                        question2.setParagraphText(qaddObject2.getString("ParagraphText"));
                    } else {
                        question2.setParagraphText("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "ParagraphCode")) {
                        question2.setParagraphCode(qaddObject2.getString("ParagraphCode"));
                    } else {
                        question2.setParagraphCode("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "Direction")) {
                        question2.setInstructions(qaddObject2.getString("Direction"));
                    } else {
                        question2.setInstructions("");
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "ColumnA")) {
                        question2.setMatchA(qaddObject2.getString("ColumnA"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "ColumnB")) {
                        question2.setMatchB(qaddObject2.getString("ColumnB"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "MatchB")) {
                        question2.setMatchB(qaddObject2.getString("MatchB"));
                    }
                    if (AppUtils.jsonHasKey(qaddObject2, "ColumnC")) {
                        question2.setMatchC(qaddObject2.getString("ColumnC"));
                    }
                    arrayList.add(question2);
                }
            }
            // Image lists are read only after both question lists, so a JSONException among the
            // questions skips every image too.
            if (!object.isNull("qimgadd")) {
                JSONArray qimgaddArray = object.getJSONArray("qimgadd");
                for (int i3 = 0; i3 < qimgaddArray.length(); i3++) {
                    JSONObject jsonimg = qimgaddArray.getJSONObject(i3);
                    // Each image row copies the QuestionCode of its parent entry, or "" when the
                    // parent has none; ImageList itself is required, and a missing one throws
                    // JSONException.
                    String questionCode = AppUtils.jsonHasKey(jsonimg, "QuestionCode") ? jsonimg.getString("QuestionCode") : "";
                    JSONArray imgArray = jsonimg.getJSONArray("ImageList");
                    if (imgArray.length() > 0) {
                        for (int k = 0; k < imgArray.length(); k++) {
                            JSONObject jsonImgList = imgArray.getJSONObject(k);
                            QuestionImage qImg = new QuestionImage();
                            qImg.setQuestionCode(questionCode);
                            if (AppUtils.jsonHasKey(jsonImgList, "ImageName")) {
                                qImg.setImageName(jsonImgList.getString("ImageName"));
                            }
                            if (AppUtils.jsonHasKey(jsonImgList, "DataUri")) {
                                qImg.setImageDataUri(jsonImgList.getString("DataUri"));
                            }
                            questionList.add(qImg);
                        }
                    }
                }
            }
            // Update images are appended to the same list as added ones, so nothing tells the two
            // apart when they are saved.
            if (!object.isNull("qimgupd")) {
                JSONArray qimgupdArray = object.getJSONArray("qimgupd");
                for (int i4 = 0; i4 < qimgupdArray.length(); i4++) {
                    JSONObject jsonImg = qimgupdArray.getJSONObject(i4);
                    String questionCode2 = AppUtils.jsonHasKey(jsonImg, "QuestionCode") ? jsonImg.getString("QuestionCode") : "";
                    JSONArray imageListArray = jsonImg.getJSONArray("ImageList");
                    if (imageListArray.length() > 0) {
                        for (int t = 0; t < imageListArray.length(); t++) {
                            JSONObject jsonImgList2 = imageListArray.getJSONObject(t);
                            QuestionImage qImg2 = new QuestionImage();
                            qImg2.setQuestionCode(questionCode2);
                            if (AppUtils.jsonHasKey(jsonImgList2, "ImageName")) {
                                qImg2.setImageName(jsonImgList2.getString("ImageName"));
                            }
                            if (AppUtils.jsonHasKey(jsonImgList2, "DataUri")) {
                                qImg2.setImageDataUri(jsonImgList2.getString("DataUri"));
                            }
                            questionList.add(qImg2);
                        }
                    }
                }
            }
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        // The images go to the product database, as SyncParser stores those of other question replies.
        if (questionList.size() > 0)
            getDataManager(context).getProductDb(context.getResources().getString(StringRes.produt_db_name)).saveQuestionImages(questionList);
        return arrayList;
    }

    /**
     * Parses a test summary ("OTSA"), its attempts ("OTSAP") and per-question answers ("OTSAPD"),
     * stores them together, and returns the device id of an unfinished attempt held elsewhere, or
     * "" when there is none. singleQuestionPage is copied onto every attempt. userCode must be
     * non-null whenever an unfinished attempt has a device id containing "_", since
     * equalsIgnoreCase is called on it. A bad number in a float field throws
     * NumberFormatException, which is not caught.
     */
    public String parseAssignmentResult(Context context, String jsonResult, String userCode, boolean singleQuestionPage) {
        // Holds the verdict of the latest unfinished attempt and stays false until one appears; it
        // decides both which attempts are kept and whether the device id is returned.
        boolean result = false;
        // Every unfinished attempt with IsTestSubmitted overwrites this. The caller gets the last
        // value written, and only when result is still true at the end.
        String otherDeviceID = "";
        try {
            JSONObject object = new JSONObject(jsonResult);
            // The summary is built even when "OTSA" is missing, and is then saved with default
            // values if any attempt is kept.
            TestSummary summary = new TestSummary();
            if (!object.isNull("OTSA")) {
                JSONObject OTSAObject = object.getJSONObject("OTSA");
                if (AppUtils.jsonHasKey(OTSAObject, "OnlineStudentAssignmentId")) {
                    summary.setOnlineStudentAssignmentId(OTSAObject.getInt("OnlineStudentAssignmentId"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "TestId")) {
                    summary.setTestId(OTSAObject.getInt("TestId"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "TestCode")) {
                    summary.setTestCode(OTSAObject.getString("TestCode"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "testName")) {
                    summary.setTestName(OTSAObject.getString("testName"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "OnlineAssignTestId")) {
                    summary.setOnlineAssignTestId(OTSAObject.getString("OnlineAssignTestId"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "StudentUserCode")) {
                    summary.setStudentUserCode(OTSAObject.getString("StudentUserCode"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "ProductCode")) {
                    summary.setProductCode(OTSAObject.getString("ProductCode"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "TestActualDuration")) {
                    summary.setTestActualDuration(OTSAObject.getString("TestActualDuration"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "TestTotalMarks")) {
                    summary.setTestTotalMarks(OTSAObject.getString("TestTotalMarks"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "TotalQuestion")) {
                    summary.setTotalQuestion(OTSAObject.getString("TotalQuestion"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "FirstAttemptMarks")) {
                    summary.setFirstAttemptMarks(OTSAObject.getString("FirstAttemptMarks"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "LastAttemptMarks")) {
                    summary.setLastAttemptMarks(OTSAObject.getString("LastAttemptMarks"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "BestAttemptMarks")) {
                    summary.setBestAttemptMarks(OTSAObject.getString("BestAttemptMarks"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "BestAttemptNumber")) {
                    summary.setBestAttemptNumber(OTSAObject.getString("BestAttemptNumber"));
                }
                if (AppUtils.jsonHasKey(OTSAObject, "NoOfAttempt")) {
                    summary.setNoOfAttempt(OTSAObject.getString("NoOfAttempt"));
                }
            }
            ArrayList<StudentTestAttempt> studentAttempts = new ArrayList<>();
            if (!object.isNull("OTSAP")) {
                JSONArray AttemptArray = object.getJSONArray("OTSAP");
                for (int k = 0; k < AttemptArray.length(); k++) {
                    JSONObject AttempteachObject = AttemptArray.getJSONObject(k);
                    StudentTestAttempt attempt = new StudentTestAttempt();
                    // Each attempt starts as not submitted, so one without IsTestSubmitted stays
                    // unsubmitted and leaves result as it was.
                    attempt.setTestSubmitted(false);
                    attempt.setShowQuestionInSinglePage(singleQuestionPage);
                    // DeviceUniqueID is read before IsTestSubmitted because the ownership check
                    // below uses it.
                    if (AppUtils.jsonHasKey(AttempteachObject, "DeviceUniqueID")) {
                        attempt.setDeviceUniqueID(AttempteachObject.getString("DeviceUniqueID"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "OnlineStudentAssignmentPaperID")) {
                        attempt.setOnlineStudentAssignmentPaperID(AttempteachObject.getString("OnlineStudentAssignmentPaperID"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "OnlineStudentAssignmentId")) {
                        attempt.setOnlineStudentAssignmentID(AttempteachObject.getInt("OnlineStudentAssignmentId"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "TestPaperId")) {
                        attempt.setTestPaperId(AttempteachObject.getInt("TestPaperId"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "AttemptNumber")) {
                        attempt.setAttemptNumber(AttempteachObject.getInt("AttemptNumber"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "TotalMarks")) {
                        // TotalMarks and MarksObtained are read as text and parsed as float, so
                        // "7.5" gives 7.5; a non-numeric string throws NumberFormatException,
                        // which leaves the method before anything is saved.
                        attempt.setTotalMarks(Float.parseFloat(AttempteachObject.getString("TotalMarks")));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "MarksObtained")) {
                        attempt.setMarksObtained(Float.parseFloat(AttempteachObject.getString("MarksObtained")));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "TotalQuestion")) {
                        attempt.setTotalQuestion(AttempteachObject.getInt("TotalQuestion"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "SkipQuestionCount")) {
                        attempt.setSkipQuestionCount(AttempteachObject.getInt("SkipQuestionCount"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "RightAnswerCount")) {
                        attempt.setRightAnswerCount(AttempteachObject.getInt("RightAnswerCount"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "WrongAnswerCount")) {
                        attempt.setWrongAnswerCount(AttempteachObject.getInt("WrongAnswerCount"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "AttemptedDate")) {
                        attempt.setAttemptedDate(AttempteachObject.getString("AttemptedDate"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "CompletedDate")) {
                        attempt.setCompletedDate(AttempteachObject.getString("CompletedDate"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "IsSolutionViewed")) {
                        attempt.setSolutionViewed(AttempteachObject.getBoolean("IsSolutionViewed"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "IsTestSubmitted")) {
                        boolean isCompleted = AttempteachObject.getBoolean("IsTestSubmitted");
                        attempt.setTestSubmitted(isCompleted);
                        if (isCompleted) {
                            attempt.setTestSubmitted(true);
                        } else if (TextUtils.isEmpty(attempt.getDeviceUniqueID())) {
                            result = true;
                            otherDeviceID = "WEB";
                        } else {
                            otherDeviceID = attempt.getDeviceUniqueID();
                            // An unfinished attempt belongs to another device unless its id carries this user's code
                            String[] uArray = otherDeviceID.split("_");
                            // Example: userCode "u42" and id "tab_U42" split into "tab" and "U42",
                            // which match ignoring case, so result is false and the attempt is
                            // kept; "tab_X9" makes result true, and an id with no "_", such as
                            // "tab", gives one part and also true. Only the second part is
                            // compared, so "a_U42_b" still matches.
                            if (uArray == null || uArray.length <= 1) {
                                result = true;
                            } else {
                                // A later unfinished attempt that matches sets result back to
                                // false, so the outcome depends on the order of the "OTSAP"
                                // entries: the last unfinished attempt with IsTestSubmitted
                                // present decides.
                                result = !userCode.equalsIgnoreCase(uArray[1]);
                            }
                        }
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "TestTime")) {
                        attempt.setTestTime(AttempteachObject.getInt("TestTime"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "TotalTimeConsume")) {
                        attempt.setTotalTimeConsume(AttempteachObject.getInt("TotalTimeConsume"));
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "IsAutoSubmitted")) {
                        // IsAutoSubmitted is an integer flag, where any non-zero value means true.
                        attempt.setAutoSubmitted(AttempteachObject.getInt("IsAutoSubmitted") != 0);
                    }
                    if (AppUtils.jsonHasKey(AttempteachObject, "QuestionSequence")) {
                        attempt.setRandomSequence(AttempteachObject.getString("QuestionSequence"));
                    }
                    // An attempt is kept only while result is false, and result may already be
                    // true from an earlier attempt; after an unfinished attempt from another
                    // device, later submitted attempts are dropped too until a matching unfinished
                    // one resets it.
                    if (!result) {
                        studentAttempts.add(attempt);
                    }
                }
            }
            ArrayList<QuestionAnswer> studentAnswers = new ArrayList<>();
            // Answers are all kept whatever the device check decided, including those of dropped
            // attempts, and are saved only alongside at least one kept attempt.
            if (!object.isNull("OTSAPD")) {
                JSONArray AnswerArray = object.getJSONArray("OTSAPD");
                for (int k2 = 0; k2 < AnswerArray.length(); k2++) {
                    JSONObject AnswerEachObject = AnswerArray.getJSONObject(k2);
                    QuestionAnswer answer = new QuestionAnswer();
                    if (AppUtils.jsonHasKey(AnswerEachObject, "DeviceUniqueID")) {
                        answer.setDeviceUniqueID(AnswerEachObject.getString("DeviceUniqueID"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "OnlineStudentAssignmentPaperID")) {
                        answer.setOnlineStudentAssignmentPaperID(AnswerEachObject.getString("OnlineStudentAssignmentPaperID"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "PaperQuestionId")) {
                        answer.setPaperQuestionId(AnswerEachObject.getInt("PaperQuestionId"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "PaperId")) {
                        answer.setPaperId(AnswerEachObject.getInt("PaperId"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "PaperSectionId")) {
                        answer.setPaperSectionId(AnswerEachObject.getInt("PaperSectionId"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "QuestionId")) {
                        answer.setQuestionId(AnswerEachObject.getInt("QuestionId"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "StudentAnswer")) {
                        answer.setStudentAnswer(AnswerEachObject.getString("StudentAnswer"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "AnswerSelected")) {
                        answer.setAnswerSelected(AnswerEachObject.getString("AnswerSelected"));
                    }
                    // Keys are matched case-sensitively, so this one must be "timespent" in lower
                    // case to be read.
                    if (AppUtils.jsonHasKey(AnswerEachObject, "timespent")) {
                        answer.setTimeSpent(AnswerEachObject.getInt("timespent"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "IsQuestionSkipped")) {
                        answer.setQuestionSkipped(AnswerEachObject.getBoolean("IsQuestionSkipped"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "AttemptedAnswer")) {
                        answer.setAttemptedAnswer(AnswerEachObject.getBoolean("AttemptedAnswer"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "IsAnsweredCorrect")) {
                        answer.setAnsweredCorrect(AnswerEachObject.getBoolean("IsAnsweredCorrect"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "QuestionMarks")) {
                        // A bad QuestionMarks, QuestionMarksObtained or BonusMark string throws
                        // NumberFormatException, which skips the save below and leaves the method
                        // without returning a device id.
                        answer.setQuestionMarks(Float.parseFloat(AnswerEachObject.getString("QuestionMarks")));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "QuestionMarksObtained")) {
                        answer.setQuestionMarksObtained(Float.parseFloat(AnswerEachObject.getString("QuestionMarksObtained")));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "IsTextualSolnViewed")) {
                        answer.setTextualSolnViewed(AnswerEachObject.getBoolean("IsTextualSolnViewed"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "IsAVSolnViewed")) {
                        answer.setAVSolnViewed(AnswerEachObject.getBoolean("IsAVSolnViewed"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "IsTATSolnViewed")) {
                        answer.setTATSolnViewed(AnswerEachObject.getBoolean("IsTATSolnViewed"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "IsQuestonSubmitted")) {
                        answer.setQuestionSubmitted(AnswerEachObject.getBoolean("IsQuestonSubmitted"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "CorrectToIncorrect")) {
                        answer.setCorrectToIncorrect(AnswerEachObject.getInt("CorrectToIncorrect"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "IncorrectToCorrect")) {
                        answer.setIncorrectToCorrect(AnswerEachObject.getInt("IncorrectToCorrect"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "IncorrectToIncorrect")) {
                        answer.setIncorrectToIncorrect(AnswerEachObject.getInt("IncorrectToIncorrect"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "CorrectToUnanswered")) {
                        answer.setCorrectToUnanswered(AnswerEachObject.getInt("CorrectToUnanswered"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "InCorrectToUnanswered")) {
                        answer.setInCorrectToUnanswered(AnswerEachObject.getInt("InCorrectToUnanswered"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "MarkforReview")) {
                        answer.setMarkforReview(AnswerEachObject.getBoolean("MarkforReview"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "AnsweredMarkedforReview")) {
                        answer.setAnsweredMarkedforReview(AnswerEachObject.getBoolean("AnsweredMarkedforReview"));
                    }
                    if (AppUtils.jsonHasKey(AnswerEachObject, "BonusMark")) {
                        answer.setBonusMark(Float.parseFloat(AnswerEachObject.getString("BonusMark")));
                    }
                    studentAnswers.add(answer);
                }
            }
            // Nothing is stored when every attempt was dropped or "OTSAP" was empty, even if
            // answers were parsed.
            if (studentAttempts.size() > 0) {
                getDataManager(context).getDatabase(context.getResources().getString(StringRes.db_name)).saveTestData(summary, studentAttempts, studentAnswers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the catch, so a JSONException after an unfinished foreign attempt still
        // returns its device id; when result is false, the id of a matching attempt is discarded
        // and "" is returned.
        if (!result) {
            otherDeviceID = "";
        }
        return otherDeviceID;
    }

    /**
     * Copies settings from a JSON "config" object into preferences. When the boolean resource
     * use_local_config is true, str is ignored and the bundled asset appjs/config.json is read
     * instead. Each key is written only when present and in the order below, so a JSONException,
     * such as a non-boolean where getBoolean is used, stops the remaining keys while values
     * already written stay. A failed Integer.parseInt is not caught and has the same partial
     * effect.
     */
    public void applyConfig(String str, Context context) {
        String jsonResult;
        if (context.getResources().getBoolean(BoolRes.use_local_config)) {
            jsonResult = AppUtils.readAssetFile(context, "appjs/config.json");
        } else {
            jsonResult = str;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // A reply without a "config" object throws here, so no preference is written at all.
            JSONObject configObject = jsonObject.getJSONObject("config");
            if (AppUtils.jsonHasKey(configObject, "today")) {
                try {
                    // The date is parsed and formatted with the same pattern, so a readable value
                    // is stored in that form. SimpleDateFormat is lenient by default, so
                    // out-of-range fields roll over (minute 75 becomes the next hour plus 15
                    // minutes), and parse reads only a leading match, so text after the seconds is
                    // ignored. Both steps use the default time zone and locale.
                    SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = formattedDate.parse(configObject.getString("today"));
                    PrefsUtils.putString2("pref_today_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date), context);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparseable value is replaced by the current time in the same pattern, so
                    // the preference is still written whenever "today" is present.
                    PrefsUtils.putString2("pref_today_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), context);
                }
            }
            if (AppUtils.jsonHasKey(configObject, "apirooturl")) {
                PrefsUtils.putString2("pref_api_root_url", configObject.getString("apirooturl"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "is_ebook_enable")) {
                PrefsUtils.putBoolean2("pref_is_ebook_enable", configObject.getBoolean("is_ebook_enable"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "is_dummy_ebook_enable")) {
                PrefsUtils.putBoolean2("pref_is_dummy_ebook_enable", configObject.getBoolean("is_dummy_ebook_enable"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "estore_native")) {
                PrefsUtils.putBoolean2("pref_estore_native", configObject.getBoolean("estore_native"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "store_url")) {
                PrefsUtils.putString2("pref_store_url", configObject.getString("store_url"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "store_url_renew")) {
                PrefsUtils.putString2("pref_store_url_renew", configObject.getString("store_url_renew"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "store_url_dynamic_test")) {
                PrefsUtils.putString2("pref_store_url_dynamic_test", configObject.getString("store_url_dynamic_test"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "group_native")) {
                PrefsUtils.putBoolean2("pref_group_native", configObject.getBoolean("group_native"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "group_url")) {
                PrefsUtils.putString2("pref_group_url", configObject.getString("group_url"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "dynamic_test_url")) {
                PrefsUtils.putString2("pref_dynamic_test_url", configObject.getString("dynamic_test_url"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "no_of_days_attendance_allowed")) {
                // The value is read as text and then parsed, so both "7" and 7 work, but "7.0" or
                // "" throws NumberFormatException, which is not caught and stops the remaining
                // keys.
                PrefsUtils.putInt2("pref_no_of_days_attendance_allowed", Integer.parseInt(configObject.getString("no_of_days_attendance_allowed")), context);
            }
            if (AppUtils.jsonHasKey(configObject, "vnotes_minimum_position")) {
                PrefsUtils.putInt2("pref_vnotes_minimum_position", Integer.parseInt(configObject.getString("vnotes_minimum_position")), context);
            }
            if (AppUtils.jsonHasKey(configObject, "external_test_solution_path")) {
                PrefsUtils.putString2("pref_external_test_solution_path", configObject.getString("external_test_solution_path"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "otp_waiting_time")) {
                PrefsUtils.putInt2("pref_otp_waiting_time", Integer.parseInt(configObject.getString("otp_waiting_time")), context);
            }
            if (AppUtils.jsonHasKey(configObject, "is_referal_show")) {
                // These two keys are stored under names that differ from their config names,
                // "pref_config_is_referal_show" and "pref_portrait_mode_enabled"; readers must use
                // the stored names.
                PrefsUtils.putBoolean2("pref_config_is_referal_show", configObject.getBoolean("is_referal_show"), context);
            }
            if (AppUtils.jsonHasKey(configObject, "portrait_mode")) {
                PrefsUtils.putBoolean2("pref_portrait_mode_enabled", configObject.getBoolean("portrait_mode"), context);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reads "ProductList" into ProductInfo objects, stores them for the current user and returns
     * them. A present but empty array deletes the user's stored products, while a missing or null
     * ProductList leaves storage untouched. The database call sits inside the try after the loop,
     * so a JSONException in any entry skips both save and delete, yet the entries read before it
     * are still returned.
     */
    public ArrayList<ProductInfo> parseProducts(Context context, String jsonstring) {
        ArrayList<ProductInfo> productList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonstring);
            if (!object.isNull("ProductList")) {
                JSONArray ProductArray = object.getJSONArray("ProductList");
                int i = 0;
                while (i < ProductArray.length()) {
                    JSONObject eachObject = ProductArray.getJSONObject(i);
                    // Only four fields of each entry are read; any other keys are ignored.
                    ProductInfo eachProduct = new ProductInfo();
                    if (AppUtils.jsonHasKey(eachObject, "ProductCode")) {
                        eachProduct.setProductCode(eachObject.getString("ProductCode"));
                    }
                    if (AppUtils.jsonHasKey(eachObject, "ProductName")) {
                        eachProduct.setProductName(eachObject.getString("ProductName"));
                    }
                    if (AppUtils.jsonHasKey(eachObject, "Type")) {
                        eachProduct.setType(eachObject.getString("Type"));
                    }
                    if (AppUtils.jsonHasKey(eachObject, "ValidityEndDate")) {
                        eachProduct.setValidityEndDate(eachObject.getString("ValidityEndDate"));
                    }
                    productList.add(eachProduct);
                    i++;
                }
                // The user code comes from AppUtils.getUserCode, not from the reply, so the
                // products are filed under whoever is signed in on the device.
                if (productList.size() > 0) {
                    getDataManager(context).getDatabase(context.getResources().getString(StringRes.db_name)).saveUserProducts(productList, AppUtils.getUserCode(context));
                } else {
                    getDataManager(context).getDatabase(context.getResources().getString(StringRes.db_name)).deleteUserProducts(AppUtils.getUserCode(context), true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productList;
    }

    /**
     * Reads "TestList" into TestAssignment objects and saves them; nothing is returned. The save
     * runs after the catch, so tests parsed before a JSONException are still stored, unlike in
     * parseProducts; an empty or missing list stores nothing and deletes nothing. productCode only
     * decides whether the "ludt" value is kept.
     */
    public void parseTests(Context context, String jsonstring, String productCode) {
        ArrayList<TestAssignment> assignmentList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonstring);
            // Stays true until at least one test has been added, so "ludt" is stored only for a
            // reply that had tests.
            boolean jsonStringEmpty = true;
            if (!object.isNull("TestList")) {
                JSONArray TestArray = object.getJSONArray("TestList");
                int i = 0;
                while (i < TestArray.length()) {
                    JSONObject TestEachObject = TestArray.getJSONObject(i);
                    TestAssignment test = new TestAssignment();
                    if (AppUtils.jsonHasKey(TestEachObject, "OnlineStudentAssignmentId")) {
                        test.setOnlineStudentAssignmentID(TestEachObject.getInt("OnlineStudentAssignmentId"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestId")) {
                        test.setTestID(TestEachObject.getString("TestId"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "OnlineAssignTestId")) {
                        // OnlineAssignTestId is read as an int and stored as its decimal text, so
                        // a non-numeric string throws JSONException and ends the loop.
                        test.setOnlineAssignedTestId("" + TestEachObject.getInt("OnlineAssignTestId"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "StudentUserCode")) {
                        test.setUserCode(TestEachObject.getString("StudentUserCode"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestActualDuration")) {
                        // Integer division by 60 truncates, so 5430 becomes 90 and 59 becomes 0;
                        // the attempted duration below is divided the same way and kept as text.
                        test.setTestActualDuration(TestEachObject.getInt("TestActualDuration") / 60);
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "BatchCode")) {
                        test.setBatchCode(TestEachObject.getString("BatchCode"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestAttemptedDuration")) {
                        test.setTestAttemptedDuration("" + (TestEachObject.getInt("TestAttemptedDuration") / 60));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestTotalMarks")) {
                        // The total is read with getInt and stored as decimal text, so the stored
                        // value is always a whole number.
                        test.setTotalMarks(String.valueOf(TestEachObject.getInt("TestTotalMarks")));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "MarksObtained")) {
                        // MarksObtained and, below, NoOfAttempt are parsed from text; a bad number
                        // throws an exception that is not caught, so the method leaves before any
                        // test of this reply is saved.
                        test.setMarksObtained(Float.parseFloat(TestEachObject.getString("MarksObtained")));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TotalQuestion")) {
                        test.setTotalQuestion(TestEachObject.getString("TotalQuestion"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "SkipQuestionCount")) {
                        test.setSkipQuestionCount(TestEachObject.getInt("SkipQuestionCount"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "RightAnswerCount")) {
                        test.setRightAnswerCount(TestEachObject.getInt("RightAnswerCount"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "IncorrectAnswerCount")) {
                        test.setWrongAnswerCount(TestEachObject.getInt("IncorrectAnswerCount"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestAttemptedDate")) {
                        test.setAttemptedTestDate(TestEachObject.getString("TestAttemptedDate"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestCompletedDate")) {
                        test.setTestCompletedDate(TestEachObject.getString("TestCompletedDate"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestCode")) {
                        test.setTestCode(TestEachObject.getString("TestCode"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestName")) {
                        test.setTestName(TestEachObject.getString("TestName"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "AssignTestDescription")) {
                        test.setAssignTestDescription(TestEachObject.getString("AssignTestDescription"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "SubjectCode")) {
                        test.setSubjectCode(TestEachObject.getString("SubjectCode"));
                    }
                    // SubjectName is taken here only when a non-empty SubjectCode came with it;
                    // the fallback after the other fields handles a missing code.
                    if (!TextUtils.isEmpty(test.getSubjectCode()) && AppUtils.jsonHasKey(TestEachObject, "SubjectName")) {
                        test.setSubjectName(TestEachObject.getString("SubjectName"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "ChapterCode")) {
                        test.setChapterCode(TestEachObject.getString("ChapterCode"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestAssignStartDate")) {
                        test.setTestAssignStartDate(TestEachObject.getString("TestAssignStartDate"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "StartDate")) {
                        test.setStartDate(TestEachObject.getString("StartDate"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "Starttime")) {
                        test.setStartTime(TestEachObject.getString("Starttime"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestAssignEndDate")) {
                        test.setTestAssignSEndDate(TestEachObject.getString("TestAssignEndDate"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "EndDate")) {
                        test.setEndDate(TestEachObject.getString("EndDate"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "Endtime")) {
                        test.setEndTime(TestEachObject.getString("Endtime"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "NoOfAttempt")) {
                        test.setNoofAttempts(Integer.parseInt(TestEachObject.getString("NoOfAttempt")));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestPaperId")) {
                        test.setTestPaperID(TestEachObject.getInt("TestPaperId"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestCategoryId")) {
                        test.setTestCategoryId(TestEachObject.getString("TestCategoryId"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestCategoryName")) {
                        test.setCategoryName(TestEachObject.getString("TestCategoryName"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "PaperId")) {
                        test.setPaperId(TestEachObject.getString("PaperId"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "ProductCode")) {
                        test.setProductCode(TestEachObject.getString("ProductCode"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "TestCode")) {
                        test.setTestCode(TestEachObject.getString("TestCode"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "IsDemo")) {
                        test.setIsDemo(TestEachObject.getBoolean("IsDemo"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "IsShowFeedback")) {
                        test.setIsShowFeedback(TestEachObject.getBoolean("IsShowFeedback"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "IsShowSolutionImmediate")) {
                        test.setIsShowSolutionImmediate(TestEachObject.getBoolean("IsShowSolutionImmediate"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "AppliedTemplate")) {
                        test.setAppliedTemplate(TestEachObject.getInt("AppliedTemplate"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "IsShowSolutionAfterTest")) {
                        test.setIsShowSolutionAfterTest(TestEachObject.getBoolean("IsShowSolutionAfterTest"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "IsTestResume")) {
                        test.setIsTestResume(TestEachObject.getBoolean("IsTestResume"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "OnlineStudentAssignmentPaperId")) {
                        test.setOnlineStudentAssignmentPaperId(TestEachObject.getString("OnlineStudentAssignmentPaperId"));
                    }
                    // Active, IsDeleted and SolutionActive count as true only when exactly 1, so 2
                    // gives false, unlike the non-zero rule used for IsPurchased.
                    if (AppUtils.jsonHasKey(TestEachObject, "Active")) {
                        test.setIsActive(TestEachObject.getInt("Active") == 1);
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "IsDeleted")) {
                        test.setIsDeleted(TestEachObject.getInt("IsDeleted") == 1);
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "LastAttemptNumber")) {
                        test.setLastAttemptNumber(TestEachObject.getInt("LastAttemptNumber"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "SolutionActive")) {
                        test.setIsSolutionActive(TestEachObject.getInt("SolutionActive") == 1);
                    }
                    // A test with no SubjectCode, or an empty one, is filed under code "00", named
                    // by its own SubjectName when present and "Others" otherwise, so every saved
                    // test has a subject code.
                    if (TextUtils.isEmpty(test.getSubjectCode())) {
                        test.setSubjectCode("00");
                        test.setSubjectName(AppUtils.jsonHasKey(TestEachObject, "SubjectName") ? TestEachObject.getString("SubjectName") : "Others");
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "BestAttempt")) {
                        test.setBestAttempt(TestEachObject.getString("BestAttempt"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "FirstAttempt")) {
                        test.setFirstAttempt(TestEachObject.getString("FirstAttempt"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "LastAttempt")) {
                        test.setLastAttempt(TestEachObject.getString("LastAttempt"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "IsShowEOMR")) {
                        test.setIsShowEOMR(TestEachObject.getBoolean("IsShowEOMR"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "IsShowQuestionInSinglePage")) {
                        test.setIsShowQuestionInSinglePage(TestEachObject.getBoolean("IsShowQuestionInSinglePage"));
                    }
                    if (AppUtils.jsonHasKey(TestEachObject, "IsQuestionRandomization")) {
                        test.setIsRandom(TestEachObject.getBoolean("IsQuestionRandomization"));
                    }
                    assignmentList.add(test);
                    i++;
                    jsonStringEmpty = false;
                }
            }
            // The "ludt" value is stored under a key built from the user code and productCode:
            // user "U1" with product "P9" gives "U1_P9_dynamic_test_tile_key". It is skipped when
            // productCode is empty or null, when no test was parsed, or when a JSONException in
            // the loop already left the try.
            if (!object.isNull("ludt") && !TextUtils.isEmpty(productCode) && !jsonStringEmpty) {
                PrefsUtils.putString2(String.format("%1$s_%2$s_dynamic_test_tile_key", AppUtils.getUserCode(context), productCode), object.getString("ludt"), context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (assignmentList.size() > 0) {
            getDataManager(context).getDatabase(context.getResources().getString(StringRes.db_name)).saveTests(assignmentList);
        }
    }

    /**
     * Reads a flat profile object, stores it and returns it. Some key names differ from the setter
     * names: LastName goes to setLName, CenterName to setCurrentCenter and UserName to setLoginId.
     * The save is the last step inside the try, so a JSONException in any field skips it while the
     * fields read so far are still returned; unparseable text returns an empty profile and saves
     * nothing.
     */
    public UserProfile parseStudentProfile(String jsonstring, Context context) {
        UserProfile userProfile = new UserProfile();
        try {
            JSONObject object = new JSONObject(jsonstring);
            if (AppUtils.jsonHasKey(object, "CountryName")) {
                userProfile.setCountryName(object.getString("CountryName"));
            }
            if (AppUtils.jsonHasKey(object, "UserCode")) {
                userProfile.setUserCode(object.getString("UserCode"));
            }
            if (AppUtils.jsonHasKey(object, "TotalFees")) {
                userProfile.setTotalFees(object.getString("TotalFees"));
            }
            if (AppUtils.jsonHasKey(object, "CityName")) {
                userProfile.setCityName(object.getString("CityName"));
            }
            if (AppUtils.jsonHasKey(object, "CustomerCode")) {
                userProfile.setCustomerCode(object.getString("CustomerCode"));
            }
            if (AppUtils.jsonHasKey(object, "CityCode")) {
                userProfile.setCityCode(object.getString("CityCode"));
            }
            if (AppUtils.jsonHasKey(object, "LastName")) {
                userProfile.setLName(object.getString("LastName"));
            }
            if (AppUtils.jsonHasKey(object, "CenterName")) {
                userProfile.setCurrentCenter(object.getString("CenterName"));
            }
            if (AppUtils.jsonHasKey(object, "StudentCode")) {
                userProfile.setStudentCode(object.getString("StudentCode"));
            }
            if (AppUtils.jsonHasKey(object, "StateCode")) {
                userProfile.setStateCode(object.getString("StateCode"));
            }
            if (AppUtils.jsonHasKey(object, "StateName")) {
                userProfile.setStateName(object.getString("StateName"));
            }
            if (AppUtils.jsonHasKey(object, "PaymentPending")) {
                userProfile.setPaymentPending(object.getString("PaymentPending"));
            }
            if (AppUtils.jsonHasKey(object, "MiddleName")) {
                userProfile.setMName(object.getString("MiddleName"));
            }
            if (AppUtils.jsonHasKey(object, "DateOfAdmission")) {
                userProfile.setDateOfAdmission(object.getString("DateOfAdmission"));
            }
            if (AppUtils.jsonHasKey(object, "FirstName")) {
                userProfile.setFName(object.getString("FirstName"));
            }
            if (AppUtils.jsonHasKey(object, "SBEntryCode")) {
                userProfile.setSBEntryCode(object.getString("SBEntryCode"));
            }
            if (AppUtils.jsonHasKey(object, "CountryCode")) {
                userProfile.setCountryCode(object.getString("CountryCode"));
            }
            if (AppUtils.jsonHasKey(object, "PaymentMade")) {
                userProfile.setPaymentMade(object.getString("PaymentMade"));
            }
            if (AppUtils.jsonHasKey(object, "CenterCode")) {
                userProfile.setCenterCode(object.getString("CenterCode"));
            }
            if (AppUtils.jsonHasKey(object, "EmailId")) {
                userProfile.setEmailId(object.getString("EmailId"));
            }
            if (AppUtils.jsonHasKey(object, "ContactNo1")) {
                userProfile.setContactNo1(object.getString("ContactNo1"));
            }
            if (AppUtils.jsonHasKey(object, "ContactNo2")) {
                userProfile.setContactNo2(object.getString("ContactNo2"));
            }
            if (AppUtils.jsonHasKey(object, "UserName")) {
                userProfile.setLoginId(object.getString("UserName"));
            }
            if (AppUtils.jsonHasKey(object, "ProfilePic")) {
                userProfile.setProfilePicUrl(object.getString("ProfilePic"));
            }
            // This store is reached through AppRepository and the string resource
            // local_store_name, not through getDataManager like the other saves in this class.
            data.AppRepository.getInstance(context).getLocalStore(context.getResources().getString(StringRes.local_store_name)).saveStudent(userProfile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userProfile;
    }
}
