/*
 * Reads the code-only view of a product's content tree from JSON: content, subject, chapter,
 * topic, sub-topic, module and lesson-plan codes, each a list of strings under its @SerializedName
 * key. The getters hand back the live lists, so adding to a returned list changes this object.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentStructure {
	@Expose
	@SerializedName("contentstructure")
	private ArrayList<String> mProductContentDetailVo;

	@Expose
	@SerializedName("subjects")
	private ArrayList<String> mSubjectVo;

	@Expose
	@SerializedName("chapters")
	private ArrayList<String> mChapterVo;

	@Expose
	@SerializedName("topics")
	private ArrayList<String> mTopicVo;

	@Expose
	@SerializedName("subTopics")
	private ArrayList<String> mSubTopicVo;

	@Expose
	@SerializedName("modules")
	private ArrayList<String> mModuleVo;

	@Expose
	@SerializedName("lessonplan")
	private ArrayList<String> mLessonPlanVo;

	public ArrayList<String> getChapterCodes() {
		return mChapterVo;
	}

	public ArrayList<String> getLessonPlanCodes() {
		return mLessonPlanVo;
	}

	public ArrayList<String> getModuleCodes() {
		return mModuleVo;
	}

	public ArrayList<String> getContentCodes() {
		return mProductContentDetailVo;
	}

	public ArrayList<String> getSubTopicCodes() {
		return mSubTopicVo;
	}

	public ArrayList<String> getSubjectCodes() {
		return mSubjectVo;
	}

	public ArrayList<String> getTopicCodes() {
		return mTopicVo;
	}

	/**
	 * Gson calls this no-argument constructor when it builds the object. Any key missing from the
	 * JSON therefore leaves its list empty rather than null.
	 */
	public ContentStructure() {
		mProductContentDetailVo = new ArrayList<>();
		mSubjectVo = new ArrayList<>();
		mChapterVo = new ArrayList<>();
		mTopicVo = new ArrayList<>();
		mSubTopicVo = new ArrayList<>();
		mModuleVo = new ArrayList<>();
		mLessonPlanVo = new ArrayList<>();
	}
}
