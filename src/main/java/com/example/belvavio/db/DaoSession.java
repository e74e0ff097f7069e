/*
 * Builds one database session that holds a DAO for each of five entity types and routes generic
 * entity calls to the right one. The constructor copies each DAO's configuration from the supplied
 * map, gives the copy an identity scope of the requested type, builds the DAO on that copy and
 * registers it under its entity class. The getters then hand out those same DAO instances for the
 * life of the session, and clear() empties every identity scope at once.
 */
package com.example.belvavio.db;

import com.example.beixin.db.entity.ContactRecentModel;
import com.example.belvavio.db.entity.ImStudentModel;
import com.example.belvavio.db.entity.ImTeacherModel;
import com.example.belvavio.db.entity.MessageDbModel;
import com.example.belvavio.db.entity.UnReadDbModel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configurations passed in; they own the identity caches, so
     * entities cached by one session are not seen by another.
     */
    private final DaoConfig contactRecentModelDaoConfig;
    private final DaoConfig imStudentModelDaoConfig;
    private final DaoConfig imTeacherModelDaoConfig;
    private final DaoConfig messageDbModelDaoConfig;
    private final DaoConfig unReadDbModelDaoConfig;

    private final ContactRecentModelDao contactRecentModelDao;
    private final ImStudentModelDao imStudentModelDao;
    private final ImTeacherModelDao imTeacherModelDao;
    private final MessageDbModelDao messageDbModelDao;
    private final UnReadDbModelDao unReadDbModelDao;

    /**
     * daoConfigMap must hold an entry for each of the five DAO classes; if one is absent, get
     * returns null and the clone call on it throws.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the map's configuration unchanged, so other sessions built from the same
        // map start from it and get scopes of their own.
        contactRecentModelDaoConfig = daoConfigMap.get(ContactRecentModelDao.class).clone();
        contactRecentModelDaoConfig.initIdentityScope(type);

        imStudentModelDaoConfig = daoConfigMap.get(ImStudentModelDao.class).clone();
        imStudentModelDaoConfig.initIdentityScope(type);

        imTeacherModelDaoConfig = daoConfigMap.get(ImTeacherModelDao.class).clone();
        imTeacherModelDaoConfig.initIdentityScope(type);

        messageDbModelDaoConfig = daoConfigMap.get(MessageDbModelDao.class).clone();
        messageDbModelDaoConfig.initIdentityScope(type);

        unReadDbModelDaoConfig = daoConfigMap.get(UnReadDbModelDao.class).clone();
        unReadDbModelDaoConfig.initIdentityScope(type);

        // Each DAO picks up its configuration's identity scope when constructed, so every
        // initIdentityScope call above must run first.
        contactRecentModelDao = new ContactRecentModelDao(contactRecentModelDaoConfig, this);
        imStudentModelDao = new ImStudentModelDao(imStudentModelDaoConfig, this);
        imTeacherModelDao = new ImTeacherModelDao(imTeacherModelDaoConfig, this);
        messageDbModelDao = new MessageDbModelDao(messageDbModelDaoConfig, this);
        unReadDbModelDao = new UnReadDbModelDao(unReadDbModelDaoConfig, this);

        // Registration maps each entity class to its DAO, which lets the inherited generic session
        // methods such as insert or load find the DAO from an entity's class.
        registerDao(ContactRecentModel.class, contactRecentModelDao);
        registerDao(ImStudentModel.class, imStudentModelDao);
        registerDao(ImTeacherModel.class, imTeacherModelDao);
        registerDao(MessageDbModel.class, messageDbModelDao);
        registerDao(UnReadDbModel.class, unReadDbModelDao);
    }
    
    /**
     * Empties the identity cache of all five DAOs, so later loads read rows from the database
     * again instead of returning instances cached earlier; rows in the tables are not touched.
     */
    public void clear() {
        contactRecentModelDaoConfig.clearIdentityScope();
        imStudentModelDaoConfig.clearIdentityScope();
        imTeacherModelDaoConfig.clearIdentityScope();
        messageDbModelDaoConfig.clearIdentityScope();
        unReadDbModelDaoConfig.clearIdentityScope();
    }

    public ContactRecentModelDao getContactRecentModelDao() {
        return contactRecentModelDao;
    }

    public ImStudentModelDao getImStudentModelDao() {
        return imStudentModelDao;
    }

    public ImTeacherModelDao getImTeacherModelDao() {
        return imTeacherModelDao;
    }

    public MessageDbModelDao getMessageDbModelDao() {
        return messageDbModelDao;
    }

    public UnReadDbModelDao getUnReadDbModelDao() {
        return unReadDbModelDao;
    }

}
