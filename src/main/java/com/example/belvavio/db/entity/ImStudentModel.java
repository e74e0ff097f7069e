/*
 * Holds one student record as eight string fields, filled either by the all-fields constructor or
 * by the no-argument constructor plus setters. It implements Serializable, so a whole record can
 * be put into a Bundle or Intent extra as one object.
 */
package com.example.belvavio.db.entity;

import java.io.Serializable;

/**
 * A student of the teacher's classes, as kept in table IM_STUDENT_MODEL.
 */
public class ImStudentModel implements Serializable {
	/**
	 * An explicit serialization id, so the stream version does not depend on a hash computed from
	 * the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String student_id;
	private String im_student_id;
	private String student_name;
	private String student_class;
	private String student_photo;
	private String student_phone;
	private String student_sex;
	private String class_name;

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public ImStudentModel() {
	}

	/**
	 * The arguments follow the field order, all are strings, and none is checked, so any field may
	 * end up null.
	 */
	public ImStudentModel(String student_id, String im_student_id, String student_name, String student_class, String student_photo, String student_phone, String student_sex, String class_name) {
		this.student_id = student_id;
		this.im_student_id = im_student_id;
		this.student_name = student_name;
		this.student_class = student_class;
		this.student_photo = student_photo;
		this.student_phone = student_phone;
		this.student_sex = student_sex;
		this.class_name = class_name;
	}

	public String getStudent_id() {
		return student_id;
	}

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public String getIm_student_id() {
		return im_student_id;
	}

	public void setIm_student_id(String im_student_id) {
		this.im_student_id = im_student_id;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public String getStudent_class() {
		return student_class;
	}

	public void setStudent_class(String student_class) {
		this.student_class = student_class;
	}

	public String getStudent_photo() {
		return student_photo;
	}

	public void setStudent_photo(String student_photo) {
		this.student_photo = student_photo;
	}

	public String getStudent_phone() {
		return student_phone;
	}

	public void setStudent_phone(String student_phone) {
		this.student_phone = student_phone;
	}

	public String getStudent_sex() {
		return student_sex;
	}

	public void setStudent_sex(String student_sex) {
		this.student_sex = student_sex;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

}
