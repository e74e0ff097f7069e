/*
 * Holds one row of UN_READ_DB_MODEL: the sender id, the message id that UnReadDbModelDao uses as
 * primary key, and an int flag.
 */
package com.example.belvavio.db.entity;

import java.io.Serializable;

/**
 * An unread message of a sender, stored in table UN_READ_DB_MODEL; flag 0 is unread, 1 read.
 */
public class UnReadDbModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sendid;
	private String msgid;
	/**
	 * A primitive, so it defaults to 0 and is never null, matching the NOT NULL column.
	 */
	private int flag;

	public UnReadDbModel() {
	}

	public UnReadDbModel(String sendid, String msgid, int flag) {
		this.sendid = sendid;
		this.msgid = msgid;
		this.flag = flag;
	}

	public String getSendid() {
		return sendid;
	}

	public void setSendid(String sendid) {
		this.sendid = sendid;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
