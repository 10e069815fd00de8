/*
 * Models one chapter read from JSON by Gson. Only the four @Expose fields carry keys: ChapterCode,
 * ChapterDisplayName, ChapterName and ChapterSequenceNo. When Gson is set to honour @Expose only,
 * it skips the remaining fields, so they hold only what the app sets.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * @description This model class is for chapter.
 */
public class Chapter implements Serializable {
	@Expose
	@SerializedName("ChapterCode")
	private String mChapterCode;

	@Expose
	@SerializedName("ChapterDisplayName")
	private String mChapterDisplayName;

	@Expose
	@SerializedName("ChapterName")
	private String mChapterName;

	/**
	 * The sequence number arrives as a string, so sorting on it as text puts "10" before "2"
	 * unless it is parsed first.
	 */
	@Expose
	@SerializedName("ChapterSequenceNo")
	private String mChapterSequmber;

	/**
	 * Runtime click, progress, lock and loaded state. These fields carry no JSON key of their own
	 * and start at false, 0 or null.
	 */
	private boolean mIsClicked = false;
	private String mSubjectDisplayName;
	private float mPercentage;
	private ArrayList<Topic> mTopicVoCol;
	private ArrayList<CourseModule> mModuleVoCol;
	private boolean mIsDataLoaded = false;

	private int mAvPercentage;
	private int mTestPercentage;
	private boolean mIsLock = false;

	public String getChapterCode() {
		return mChapterCode;
	}

	public String getChapterDisplayName() {
		return mChapterDisplayName;
	}

	public String getChapterName() {
		return mChapterName;
	}

	/**
	 * Returns the ChapterSequenceNo value unchanged, which is null if that key was absent.
	 */
	public String getChapterSequenceNo() {
		return mChapterSequmber;
	}

	public String getSubjectDisplayName() {
		return mSubjectDisplayName;
	}

	public boolean isLock() {
		return mIsLock;
	}

	public void setChapterCode(String mChapterCode) {
		this.mChapterCode = mChapterCode;
	}

	public void setChapterDisplayName(String mChapterDisplayName) {
		this.mChapterDisplayName = mChapterDisplayName;
	}

	public void setLock(boolean mIsLock) {
		this.mIsLock = mIsLock;
	}

	public void setModuleVoCol(ArrayList<CourseModule> mModuleVoCol) {
		this.mModuleVoCol = mModuleVoCol;
	}

	public void setPercentage(float mPercentage) {
		this.mPercentage = mPercentage;
	}

	public void setSubjectDisplayName(String mSubjectDisplayName) {
		this.mSubjectDisplayName = mSubjectDisplayName;
	}

}
