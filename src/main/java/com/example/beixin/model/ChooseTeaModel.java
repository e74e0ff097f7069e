package com.example.beixin.model;

import java.io.Serializable;

/**
 * A teacher in the group-message picker, with whether it is ticked.
 */
public class ChooseTeaModel implements Serializable {
    private final String teacher_id;
    private final String teacher_name;
    private final String teacher_photo;
    private final String teacher_phone;
    private final String teacher_sex;
    private final String class_id;
    private final String class_name;
    private final String course_code;
    private final String course_name;
    private final String fristPinyin;
    private final String pinyin;
    private boolean is_check;

    public ChooseTeaModel(String teacher_id, String teacher_name, String teacher_photo, String teacher_phone,
                          String teacher_sex, String class_id, String class_name, String course_code,
                          String course_name, String fristPinyin, String pinyin, boolean is_check) {
        this.teacher_id = teacher_id;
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
        this.is_check = is_check;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getTeacher_photo() {
        return teacher_photo;
    }

    public String getTeacher_sex() {
        return teacher_sex;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getFristPinyin() {
        return fristPinyin;
    }

    public boolean is_check() {
        return is_check;
    }

    public void set_check(boolean is_check) {
        this.is_check = is_check;
    }
}
