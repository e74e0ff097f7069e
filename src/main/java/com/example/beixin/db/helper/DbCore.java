package com.example.beixin.db.helper;

import android.content.Context;

import com.example.belvavio.db.DaoMaster;
import com.example.belvavio.db.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Opens the user's chat database (one file a user) and holds its DaoSession for DbUtils.
 */
public final class DbCore {
    private static DaoSession daoSession;
    private static String openName;
    private static Context openContext;

    private DbCore() {
    }

    /** Opens the database named dbName; a second call of the same app with the same name keeps the open session,
     * another name or app closes it first. */
    public static synchronized void init(Context context, String dbName) {
        Context app = context.getApplicationContext();
        if (daoSession != null && dbName.equals(openName) && app == openContext) {
            return;
        }
        if (daoSession != null) {
            // Another user or app: the previous database is closed here, not left to the finalizer.
            daoSession.getDatabase().close();
        }
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, dbName);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        openName = dbName;
        openContext = app;
    }

    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            throw new IllegalStateException("DbCore.init was not called");
        }
        return daoSession;
    }

    public static void enableQueryBuilderLog() {
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }
}
