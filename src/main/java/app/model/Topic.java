/*
 * Gson model for a topic. Four @Expose fields are read from TopicCode, TopicDisplayName, TopicName
 * and TopicSequenceNo, each with a getter. The click flag and the module and sub-topic lists carry
 * no JSON key and start false or null.
 */
package app.model;

import java.util.ArrayList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * @description This model class is for topic.
 */
public class Topic {
	@Expose
	@SerializedName("TopicCode")
	private String mTopicCode;

	@Expose
	@SerializedName("TopicDisplayName")
	private String mTopicDisplayName;

	@Expose
	@SerializedName("TopicName")
	private String mTopicName;

	@Expose
	@SerializedName("TopicSequenceNo")
	private String mTopicSeqNum;

	private boolean mIsClicked = false;
	private ArrayList<CourseModule> mModuleVoCol;
	private ArrayList<SubTopic> mSubTopicVoCol;

	public String getTopicCode() {
		return mTopicCode;
	}

	public String getTopicDisplayName() {
		return mTopicDisplayName;
	}

	public String getTopicName() {
		return mTopicName;
	}

	/**
	 * Returns the raw sequence string from JSON, not a number.
	 */
	public String getTopicSequenceNo() {
		return mTopicSeqNum;
	}
}
