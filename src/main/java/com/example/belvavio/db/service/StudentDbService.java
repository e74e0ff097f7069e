/*
 * Binds a greenDAO DAO to the generic BaseService operations for ImStudentModel records keyed by
 * String, with a static slot for one instance.
 */
package com.example.belvavio.db.service;

import com.example.belvavio.db.entity.ImStudentModel;

import org.greenrobot.greendao.AbstractDao;

/**
 * 学生缓存
 */

public class StudentDbService extends BaseService<ImStudentModel, String> {
    public static StudentDbService studentDbService;

    public StudentDbService(AbstractDao abstractDao) {
        super(abstractDao);
    }
}
