package app.model;

import java.util.ArrayList;
import java.util.List;
import na.a_2;
import na.c_2;

/**
 * A typed counterpart of ContentStructure, with an extra list of test codes.
 */
public class ProductContent {
	@a_2
	@c_2("contentstructure")
	private List<ContentItem> mProductContentDetailVo;

	@a_2
	@c_2("subjects")
	private List<Subject> mSubjectVo;

	@a_2
	@c_2("chapters")
	private List<Chapter> mChapterVo;

	@a_2
	@c_2("topics")
	private List<Topic> mTopicVo;

	@a_2
	@c_2("subTopics")
	private List<SubTopic> mSubTopicVo;

	@a_2
	@c_2("modules")
	private List<CourseModule> mModuleVo;

	@a_2
	@c_2("lessonplan")
	private List<LessonPlan> mLessonPlanVo;

	@a_2
	@c_2("Test")
	private List<String> mTestCodes;

	/**
	 * All eight lists start empty, not null. The getters return the live lists, so adding to a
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


	public List<Chapter> getChapterVo() {
		return mChapterVo;
	}

	public List<LessonPlan> getLessonPlanVo() {
		return mLessonPlanVo;
	}

	public List<CourseModule> getModuleVo() {
		return mModuleVo;
	}

	public List<ContentItem> getProductContentDetailVo() {
		return mProductContentDetailVo;
	}

	public List<SubTopic> getSubTopicVo() {
		return mSubTopicVo;
	}

	public List<Subject> getSubjectVo() {
		return mSubjectVo;
	}

	public List<Topic> getTopicVo() {
		return mTopicVo;
	}

	public List<String> getTestCodes() {
		return mTestCodes;
	}
}
