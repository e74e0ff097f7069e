/*
 * Holds one message record: sender and receiver ids, content, a URL, type and date strings, and
 * numeric status, flag and length fields. The values are plain fields with getters and setters.
 * Only equals and hashCode add behaviour, making msgid the object's identity, so hash-based
 * collections treat two instances with the same msgid as one message.
 */
package com.example.belvavio.db.entity;

import java.io.Serializable;

public class MessageDbModel implements Serializable {
	/**
	 * Serialization version id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String msgid;
	private String sendid;
	private String recid;
	private String content;
	private String httpUrl;
	private String type;
	private String date;
	/**
	 * The boxed fields from here down to pType may be null, and they stay null after the no-arg
	 * constructor, so callers that unbox them must check for null first.
	 */
	private Integer status;
	private Boolean isResend;
	private Boolean fromMe;
	private Integer isGroup;
	private Integer sendType;
	private Integer voice_length;
	private Integer isRead;
	private Integer pType;
	/**
	 * isPlay and progress are primitives, so they default to false and 0 instead of null.
	 */
	private boolean isPlay;
	private int progress;

	/**
	 * Takes seventeen positional arguments, and many share a type; isGroup, sendType,
	 * voice_length, isRead and pType are all Integer, so a mistake in their order compiles without
	 * warning.
	 */
	public MessageDbModel(String msgid, String sendid, String recid,
			String content, String httpUrl, String type, String date,
			Integer status, Boolean isResend, Boolean fromMe, Integer isGroup,
			Integer sendType, Integer voice_length, Integer isRead,
			Integer pType, boolean isPlay, int progress) {
		super();
		this.msgid = msgid;
		this.sendid = sendid;
		this.recid = recid;
		this.content = content;
		this.httpUrl = httpUrl;
		this.type = type;
		this.date = date;
		this.status = status;
		this.isResend = isResend;
		this.fromMe = fromMe;
		this.isGroup = isGroup;
		this.sendType = sendType;
		this.voice_length = voice_length;
		this.isRead = isRead;
		this.pType = pType;
		this.isPlay = isPlay;
		this.progress = progress;
	}

	public MessageDbModel() {
		super();
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public Boolean getFromMe() {
		return fromMe;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public Integer getIsGroup() {
		return isGroup;
	}

	public boolean getIsPlay() {
		return isPlay;
	}

	public Integer getIsRead() {
		return isRead;
	}

	public Boolean getIsResend() {
		return isResend;
	}

	public String getMsgid() {
		return msgid;
	}

	public Integer getPType() {
		return pType;
	}

	public int getProgress() {
		return progress;
	}

	public String getRecid() {
		return recid;
	}

	public Integer getSendType() {
		return sendType;
	}

	public String getSendid() {
		return sendid;
	}

	public Integer getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public Integer getVoice_length() {
		return voice_length;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFromMe(Boolean fromMe) {
		this.fromMe = fromMe;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public void setIsGroup(Integer isGroup) {
		this.isGroup = isGroup;
	}

	public void setIsPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

	public void setIsResend(Boolean isResend) {
		this.isResend = isResend;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public void setPType(Integer pType) {
		this.pType = pType;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public void setSendType(Integer sendType) {
		this.sendType = sendType;
	}

	public void setSendid(String sendid) {
		this.sendid = sendid;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVoice_length(Integer voice_length) {
		this.voice_length = voice_length;
	}

	/** Two rows are the same message when their msgid is the same. */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for a null argument, so equals(null) is false. A null msgid on this
		// object also gives false, even when the object is compared with itself.
		return o instanceof MessageDbModel && msgid != null && msgid.equals(((MessageDbModel) o).msgid);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal msgids give equal hashes, and a null msgid hashes to 0.
		return msgid == null ? 0 : msgid.hashCode();
	}
}
