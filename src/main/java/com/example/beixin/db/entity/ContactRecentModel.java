/*
 * A recent-chat row kept as a plain serializable bean, with a getter and setter for every field.
 * Its compareTo sorts rows newest first by reading the time string as milliseconds, so after
 * Collections.sort the latest conversation sits at index 0. A time that is null or not a whole
 * number counts as 0 and sinks below every row with a positive time.
 */
package com.example.beixin.db.entity;

import java.io.Serializable;

/**
 * A row of the recent chats (table CONTACT_RECENT_MODEL): one per contact, with the last message, its time in
 * milliseconds and the unread count.
 */
public class ContactRecentModel implements Serializable, Comparable<ContactRecentModel> {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the other party's id, which WebSocketService.contact also fills with student ids, not
	 * only teacher ids.
	 */
	private String teacher_id;
	private String title;
	private String teacher_name;
	private String teacher_sex;
	private String teacher_photo;
	private String course_name;
	private String content;
	private String time;
	/**
	 * WebSocketService raises this by one for each stored incoming message and leaves it unchanged
	 * for outgoing ones.
	 */
	private int count;

	public ContactRecentModel() {
	}

	public ContactRecentModel(String teacher_id, String title, String teacher_name, String teacher_sex, String teacher_photo, String course_name, String content, String time, int count) {
		this.teacher_id = teacher_id;
		this.title = title;
		this.teacher_name = teacher_name;
		this.teacher_sex = teacher_sex;
		this.teacher_photo = teacher_photo;
		this.course_name = course_name;
		this.content = content;
		this.time = time;
		this.count = count;
	}

	public String getTeacher_id() {
		return teacher_id;
	}

	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public String getTeacher_sex() {
		return teacher_sex;
	}

	public void setTeacher_sex(String teacher_sex) {
		this.teacher_sex = teacher_sex;
	}

	public String getTeacher_photo() {
		return teacher_photo;
	}

	public void setTeacher_photo(String teacher_photo) {
		this.teacher_photo = teacher_photo;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** Newest first, by the time in milliseconds. */
	@Override
	public int compareTo(ContactRecentModel other) {
		// The arguments are swapped to get descending order: if this time is "2000" and the
		// other's is "1000", Long.compare(1000, 2000) gives -1, so this newer row comes first.
		return Long.compare(millis(other.time), millis(time));
	}

	private static long millis(String time) {
		try {
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
			// Long.parseLong throws NumberFormatException for null as well as for bad text, so
			// compareTo never throws on a row's time.
			return 0;
		}
	}
}
