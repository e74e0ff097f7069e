/*
 * Registers the five table DAOs of schema version 1 with greenDAO, creates or drops their tables
 * together, and opens DaoSession objects over one database. A session receives the DaoConfig map
 * filled by the constructor's registerDaoClass calls, so a DAO must be registered there to be
 * reachable from a session. DevOpenHelper builds the tables on first open and rebuilds them on a
 * version change.
 */
package com.example.belvavio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes DevOpenHelper wipe and recreate all five tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // All five tables are created with the same ifNotExists choice; a table left out of this
        // list would never be created.
        ContactRecentModelDao.createTable(db, ifNotExists);
        ImStudentModelDao.createTable(db, ifNotExists);
        ImTeacherModelDao.createTable(db, ifNotExists);
        MessageDbModelDao.createTable(db, ifNotExists);
        UnReadDbModelDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ContactRecentModelDao.dropTable(db, ifExists);
        ImStudentModelDao.dropTable(db, ifExists);
        ImTeacherModelDao.dropTable(db, ifExists);
        MessageDbModelDao.dropTable(db, ifExists);
        UnReadDbModelDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registerDaoClass call adds one table's DaoConfig to daoConfigMap, which newSession
     * hands to every session it opens.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ContactRecentModelDao.class);
        registerDaoClass(ImStudentModelDao.class);
        registerDaoClass(ImTeacherModelDao.class);
        registerDaoClass(MessageDbModelDao.class);
        registerDaoClass(UnReadDbModelDao.class);
    }

    public DaoSession newSession() {
        // The default session keeps one entity object per key for as long as the session lives.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every table is dropped with IF EXISTS and then recreated, so all stored rows are
            // lost on any upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
