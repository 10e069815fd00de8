/*
 * Carries one message as the app keeps it in memory. It holds ids for the message, its parent and
 * its user, a type code, title, subtitle, body, dates as strings, send status and role, plus
 * attachment details. Four boolean flags mark read, deleted, reply and sync state. Being
 * Serializable, the whole object, including its Attachment list, can be written out as one unit.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description This model class use for to store Message data
 */
public class Message implements Serializable{

	/**
	 * The count is stored on its own and is not derived from mAttachmentList. Setting one leaves
	 * the other unchanged, so a count of 2 can sit beside a null list.
	 */
	private int mAttachmentCount;
	/**
	 * Null until setAttachmentList is called. The getter returns the same list reference the
	 * setter was given.
	 */
	private ArrayList<Attachment> mAttachmentList;
	private String mAttachmentUrl;
	private String mContent;
	/**
	 * Dates are kept as strings in whatever format the caller supplies. Nothing here parses or
	 * orders them, so comparing two dates needs parsing first.
	 */
	private String mDate;
	/**
	 * All flags start false, so a new Message reads as unread, not deleted, not a reply and not
	 * synced until the setters say otherwise.
	 */
	private boolean mIsDeleted;
	private boolean mIsRead;
	private boolean mIsReply;
	private boolean mIsSync;
	private String mMessageId;
	private String mMessageTypeCode;
	private String mMessageUserId;
	private String mModifiedDate;
	/**
	 * Links a message to the one it answers. It is stored apart from the mIsReply flag, which is
	 * set on its own.
	 */
	private String mParentMessageId;
	private String mRoleName;
	/**
	 * Free text set by callers; nothing here limits it to a fixed set of values.
	 */
	private String mSendStatus;
	private String mSubTitle;
	private String mTitle;
	private String mUserEmailId;
	private String mUserID;
	private String mUserIconpath;


	/**
	 * Leaves every field at its default: null references, an attachment count of zero and false
	 * flags.
	 */
	public Message() {
	}

	public void setReply(boolean mIsReply) {
		this.mIsReply = mIsReply;
	}

	public void setSync(boolean mIsSync) {
		this.mIsSync = mIsSync;
	}

	public void setMessageId(String mMessageId) {
		this.mMessageId = mMessageId;
	}

	public void setMessageTypeCode(String mMessageTypeCode) {
		this.mMessageTypeCode = mMessageTypeCode;
	}

	public void setMessageUserId(String mMessageUserId) {
		this.mMessageUserId = mMessageUserId;
	}

	public void setModifiedDate(String mModifiedDate) {
		this.mModifiedDate = mModifiedDate;
	}

	public void setParentMessageId(String mParentMessageId) {
		this.mParentMessageId = mParentMessageId;
	}

	public void setRoleName(String mRoleName) {
		this.mRoleName = mRoleName;
	}

	public void setSendStatus(String mSendStatus) {
		this.mSendStatus = mSendStatus;
	}

	public void setSubTitle(String mSubTitle) {
		this.mSubTitle = mSubTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setUserID(String mUserID) {
		this.mUserID = mUserID;
	}

	public boolean isDeleted() {
		return mIsDeleted;
	}

	public boolean isReply() {
		return mIsReply;
	}

	public boolean isSync() {
		return mIsSync;
	}

	public int getAttachmentCount() {
		return mAttachmentCount;
	}

	public ArrayList<Attachment> getAttachmentList() {
		return mAttachmentList;
	}

	public String getAttachmentUrl() {
		return mAttachmentUrl;
	}

	public String getContent() {
		return mContent;
	}

	public String getDate() {
		return mDate;
	}

	public String getMessageId() {
		return mMessageId;
	}

	public String getMessageTypeCode() {
		return mMessageTypeCode;
	}

	public String getMessageUserId() {
		return mMessageUserId;
	}

	public String getModifiedDate() {
		return mModifiedDate;
	}

	public String getParentMessageId() {
		return mParentMessageId;
	}

	public String getRoleName() {
		return mRoleName;
	}

	public String getSendStatus() {
		return mSendStatus;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUserID() {
		return mUserID;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public boolean isRead() {
		return mIsRead;
	}

	public void setAttachmentCount(int mAttachmentCount) {
		this.mAttachmentCount = mAttachmentCount;
	}

	public void setAttachmentList(ArrayList<Attachment> mAttachmentList) {
		this.mAttachmentList = mAttachmentList;
	}

	public void setAttachmentUrl(String mAttachmentUrl) {
		this.mAttachmentUrl = mAttachmentUrl;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public void setDate(String mDate) {
		this.mDate = mDate;
	}

	public void setDeleted(boolean mIsDeleted) {
		this.mIsDeleted = mIsDeleted;
	}

	public void setRead(boolean mIsRead) {
		this.mIsRead = mIsRead;
	}
}
