package app.model;

import java.util.ArrayList;
import na.a_2;
import na.c_2;

/**
 * @description This model class is for topic.
 */
public class Topic {
	@a_2
	@c_2("TopicCode")
	private String mTopicCode;

	@a_2
	@c_2("TopicDisplayName")
	private String mTopicDisplayName;

	@a_2
	@c_2("TopicName")
	private String mTopicName;

	/**
	 * The sequence number is held as a String, so comparing these values orders text, not numbers:
	 * "10" sorts before "9".
	 */
	@a_2
	@c_2("TopicSequenceNo")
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

	public String getTopicSequenceNo() {
		return mTopicSeqNum;
	}
}
