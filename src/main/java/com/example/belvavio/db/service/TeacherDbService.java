/*
 * Binds a greenDAO DAO to the generic BaseService operations for ImTeacherModel records keyed by
 * String, with a static slot for one instance.
 */
package com.example.belvavio.db.service;

import com.example.belvavio.db.entity.ImTeacherModel;

import org.greenrobot.greendao.AbstractDao;

/**
 * 老师缓存
 */

public class TeacherDbService extends BaseService<ImTeacherModel, String> {

    public static TeacherDbService teacherDbService;

    public TeacherDbService(AbstractDao abstractDao) {
        super(abstractDao);
    }
}
