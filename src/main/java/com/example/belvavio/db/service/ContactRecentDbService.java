/*
 * Binds a greenDAO DAO to the generic BaseService operations for ContactRecentModel records keyed
 * by String, with a static slot for one instance.
 */
package com.example.belvavio.db.service;

import com.example.beixin.db.entity.ContactRecentModel;

import org.greenrobot.greendao.AbstractDao;

/**
 * 通讯录 推荐 service
 */

public class ContactRecentDbService extends BaseService<ContactRecentModel, String> {
    public static ContactRecentDbService contactRecentDbService;

    public ContactRecentDbService(AbstractDao abstractDao) {
        super(abstractDao);
    }
}
