package app.model;

import java.util.ArrayList;
import java.util.List;
import na.a_2;
import na.c_2;

/**
 * Uses the same section keys as ProductContent, but each section holds plain strings instead of
 * model objects.
 */
public class ContentStructure {
	@a_2
	@c_2("contentstructure")
	private List<String> mProductContentDetailVo;

	@a_2
	@c_2("subjects")
	private List<String> mSubjectVo;

	@a_2
	@c_2("chapters")
	private List<String> mChapterVo;

	@a_2
	@c_2("topics")
	private List<String> mTopicVo;

	@a_2
	@c_2("subTopics")
	private List<String> mSubTopicVo;

	@a_2
	@c_2("modules")
	private List<String> mModuleVo;

	@a_2
	@c_2("lessonplan")
	private List<String> mLessonPlanVo;

	public List<String> getChapterVo() {
		return mChapterVo;
	}

	public List<String> getLessonPlanVo() {
		return mLessonPlanVo;
	}

	public List<String> getModuleVo() {
		return mModuleVo;
	}

	public List<String> getProductContentDetailVo() {
		return mProductContentDetailVo;
	}

	public List<String> getSubTopicVo() {
		return mSubTopicVo;
	}

	public List<String> getSubjectVo() {
		return mSubjectVo;
	}

	public List<String> getTopicVo() {
		return mTopicVo;
	}

	/**
	 * All seven lists start empty rather than null. The getters return the live lists, so anything
	 * a caller adds to a returned list changes this object.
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
