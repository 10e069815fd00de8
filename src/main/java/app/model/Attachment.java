/*
 * Holds one message attachment's details in memory: its id, the id of the message it belongs to, a
 * size kept as text, a server URL, a local path and a downloaded flag. It is Serializable, so it
 * can be written out inside a serialized Message's attachment list.
 */
package app.model;

import java.io.Serializable;

public class Attachment implements Serializable {

	private int mAttachmentId;
	private String mMessageId;
	/**
	 * Size is a String, so no unit or numeric form is enforced here, and callers parse it if they
	 * need a number.
	 */
	private String mSize;
	private String mServerUrl;
	private String mLocalPath;
	/**
	 * Stays false until setDownloaded is called.
	 */
	private boolean mIsDownloaded;

	public int getAttachmentId() {
		return mAttachmentId;
	}

	public String getLocalPath() {
		return mLocalPath;
	}

	public String getMessageId() {
		return mMessageId;
	}

	public String getServerUrl() {
		return mServerUrl;
	}

	public String getSize() {
		return mSize;
	}

	public boolean isDownloaded() {
		return mIsDownloaded;
	}

	public void setAttachmentId(int mAttachmentId) {
		this.mAttachmentId = mAttachmentId;
	}

	public void setDownloaded(boolean mIsDownloaded) {
		this.mIsDownloaded = mIsDownloaded;
	}

	public void setLocalPath(String mLocalPath) {
		this.mLocalPath = mLocalPath;
	}

	public void setMessageId(String mMessageId) {
		this.mMessageId = mMessageId;
	}

	public void setServerUrl(String mServerUrl) {
		this.mServerUrl = mServerUrl;
	}

	public void setSize(String mSize) {
		this.mSize = mSize;
	}
}
