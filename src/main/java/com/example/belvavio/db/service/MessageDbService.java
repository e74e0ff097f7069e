/*
 * Binds a greenDAO DAO to the generic BaseService operations for MessageDbModel records keyed by
 * String.
 */
package com.example.belvavio.db.service;

import com.example.belvavio.db.entity.MessageDbModel;

import org.greenrobot.greendao.AbstractDao;

public class MessageDbService extends BaseService<MessageDbModel, String> {


    public MessageDbService(AbstractDao abstractDao) {
        super(abstractDao);
    }


}
