/*
 * Gson model for a product's full content tree. It reads the same seven keys as the code-only
 * structure, but each list holds full objects of its element type. It adds two string lists of
 * codes under the Test and TestPaper keys.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductContent {
	/**
	 * The contentstructure key maps to ContentItem objects here, while the code-only model reads
	 * the same key as plain strings.
	 */
	@Expose
	@SerializedName("contentstructure")
	private ArrayList<ContentItem> mProductContentDetailVo;

	@Expose
	@SerializedName("subjects")
	private ArrayList<Subject> mSubjectVo;

	@Expose
	@SerializedName("chapters")
	private ArrayList<Chapter> mChapterVo;

	@Expose
	@SerializedName("topics")
	private ArrayList<Topic> mTopicVo;

	@Expose
	@SerializedName("subTopics")
	private ArrayList<SubTopic> mSubTopicVo;

	@Expose
	@SerializedName("modules")
	private ArrayList<CourseModule> mModuleVo;

	@Expose
	@SerializedName("lessonplan")
	private ArrayList<LessonPlan> mLessonPlanVo;

	/**
	 * Test holds codes only, as strings, not test objects.
	 */
	@Expose
	@SerializedName("Test")
	private ArrayList<String> mTestCodes;

	/**
	 * Unlike the other eight lists, this one is initialised at its declaration instead of in the
	 * constructor. Both run before Gson fills fields, so a missing TestPaper key leaves it empty.
	 */
	@Expose
	@SerializedName("TestPaper")
	private ArrayList<String> mTestPapers = new ArrayList<>();

	/**
	 * All nine lists start empty, not null. The getters return the live lists, so adding to a
	 * returned list changes this object.
	 */
	public ProductContent() {
		mProductContentDetailVo = new ArrayList<>();
		mSubjectVo = new ArrayList<>();
		mChapterVo = new ArrayList<>();
		mTopicVo = new ArrayList<>();
		mSubTopicVo = new ArrayList<>();
		mModuleVo = new ArrayList<>();
		mLessonPlanVo = new ArrayList<>();
		mTestCodes = new ArrayList<>();
	}


	public ArrayList<Chapter> getChapters() {
		return mChapterVo;
	}

	public ArrayList<LessonPlan> getLessonPlans() {
		return mLessonPlanVo;
	}

	public ArrayList<CourseModule> getModules() {
		return mModuleVo;
	}

	public ArrayList<ContentItem> getContentItems() {
		return mProductContentDetailVo;
	}

	public ArrayList<SubTopic> getSubTopics() {
		return mSubTopicVo;
	}

	public ArrayList<Subject> getSubjects() {
		return mSubjectVo;
	}

	public ArrayList<Topic> getTopics() {
		return mTopicVo;
	}

	public ArrayList<String> getTests() {
		return mTestCodes;
	}

	public ArrayList<String> getTestPapers() {
		return mTestPapers;
	}
}
