/*
 * Binds a greenDAO DAO to the generic BaseService operations for UnReadDbModel records keyed by
 * String, with a static slot for one instance.
 */
package com.example.belvavio.db.service;

import com.example.belvavio.db.entity.UnReadDbModel;

import org.greenrobot.greendao.AbstractDao;

/**
 * 未读消息 service
 */

public class UnreadDbService extends BaseService<UnReadDbModel, String> {


    public static UnreadDbService unreadDbService;
    public UnreadDbService(AbstractDao abstractDao) {
        super(abstractDao);
    }
}
