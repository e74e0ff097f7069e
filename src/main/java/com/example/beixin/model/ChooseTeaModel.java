/*
 * A teacher directory entry with a tick flag for the group-message picker. The constructor hands
 * its fields on to ImTeacherModel in order, gives null as the parent's second argument, and keeps
 * is_check in this class only.
 */
package com.example.beixin.model;

import com.example.belvavio.db.entity.ImTeacherModel;

/**
 * A teacher in the group-message picker, with whether it is ticked.
 */
public class ChooseTeaModel extends ImTeacherModel {
    private boolean is_check;

    public ChooseTeaModel(String teacher_id, String teacher_name, String teacher_photo, String teacher_phone,
                          String teacher_sex, String class_id, String class_name, String course_code,
                          String course_name, String fristPinyin, String pinyin, boolean is_check) {
        // The second parent argument has no parameter here and is always null for picker entries.
        super(teacher_id, null, teacher_name, teacher_photo, teacher_phone, teacher_sex, class_id, class_name,
                course_code, course_name, fristPinyin, pinyin);
        this.is_check = is_check;
    }

    public boolean is_check() {
        return is_check;
    }

    public void set_check(boolean is_check) {
        this.is_check = is_check;
    }
}
