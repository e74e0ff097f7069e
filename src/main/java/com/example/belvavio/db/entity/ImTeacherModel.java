/*
 * Holds one teacher record as twelve string fields with plain getters and setters and no checks,
 * so any field may be null or empty. It implements Serializable, so instances can be written to
 * and read back from Java object streams as they are.
 */
package com.example.belvavio.db.entity;

import java.io.Serializable;

/**
 * There is no equals or hashCode override, so two teachers with the same teacher_id are still
 * different objects in sets and maps.
 */
public class ImTeacherModel implements Serializable{

	/**
	 * This is a fixed version id for Java serialization; keeping it at 3 lets streams written
	 * before a compatible field change still be read, while changing it makes older serialized
	 * teachers fail to deserialize.
	 */
	private static final long serialVersionUID = 3L;
	private String teacher_id;
	private String im_teacher_id;
	private String teacher_name;
	private String teacher_photo;
	private String teacher_phone;
	private String teacher_sex;
	private String class_id;
	private String class_name;
	private String course_code;
	private String course_name;
	private String fristPinyin;
	private String pinyin;
	
	/**
	 * Sets all twelve fields in declaration order. Because every parameter is a String, swapping
	 * two arguments still compiles, so callers must match this order exactly, for example class_id
	 * before class_name and course_code before course_name.
	 */
	public ImTeacherModel(String teacher_id, String im_teacher_id,
			String teacher_name, String teacher_photo, String teacher_phone,
			String teacher_sex, String class_id, String class_name,
			String course_code, String course_name, String fristPinyin,
			String pinyin) {
		super();
		this.teacher_id = teacher_id;
		this.im_teacher_id = im_teacher_id;
		this.teacher_name = teacher_name;
		this.teacher_photo = teacher_photo;
		this.teacher_phone = teacher_phone;
		this.teacher_sex = teacher_sex;
		this.class_id = class_id;
		this.class_name = class_name;
		this.course_code = course_code;
		this.course_name = course_name;
		this.fristPinyin = fristPinyin;
		this.pinyin = pinyin;
	}

	/**
	 * Leaves every field null until the setters fill it in.
	 */
	public ImTeacherModel() {
		super();
	}

	public String getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getCourse_code() {
		return course_code;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getFristPinyin() {
		return fristPinyin;
	}

	public String getIm_teacher_id() {
		return im_teacher_id;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getTeacher_id() {
		return teacher_id;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public String getTeacher_phone() {
		return teacher_phone;
	}

	public String getTeacher_photo() {
		return teacher_photo;
	}

	public String getTeacher_sex() {
		return teacher_sex;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public void setCourse_code(String course_code) {
		this.course_code = course_code;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public void setFristPinyin(String fristPinyin) {
		this.fristPinyin = fristPinyin;
	}

	public void setIm_teacher_id(String im_teacher_id) {
		this.im_teacher_id = im_teacher_id;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public void setTeacher_phone(String teacher_phone) {
		this.teacher_phone = teacher_phone;
	}

	public void setTeacher_photo(String teacher_photo) {
		this.teacher_photo = teacher_photo;
	}

	public void setTeacher_sex(String teacher_sex) {
		this.teacher_sex = teacher_sex;
	}

	
}
