/*
 * Maps UnReadDbModel objects to rows of the UN_READ_DB_MODEL table for greenDAO: it creates and
 * drops the table, binds an entity's three fields to insert and update statements, and builds
 * entities back from cursor rows. The column order is the same everywhere: sendid at index 0,
 * msgid (the string primary key) at 1, and flag at 2. Statement bind positions are those indexes
 * plus one. Because the key is msgid and not a row id, an insert never writes a generated id back
 * into the entity.
 */
package com.example.belvavio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.example.belvavio.db.entity.UnReadDbModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "UN_READ_DB_MODEL".
*/
public class UnReadDbModelDao extends AbstractDao<UnReadDbModel, String> {

    public static final String TABLENAME = "UN_READ_DB_MODEL";

    /**
     * Properties of entity UnReadDbModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries its column ordinal, Java type, field name, whether it is the
         * primary key, and the column name. The ordinals must match the column order in
         * createTable and the cursor offsets in readEntity.
         */
        public final static Property Sendid = new Property(0, String.class, "sendid", false, "SENDID");
        public final static Property Msgid = new Property(1, String.class, "msgid", true, "MSGID");
        public final static Property Flag = new Property(2, int.class, "flag", false, "FLAG");
    }


    public UnReadDbModelDao(DaoConfig config) {
        super(config);
    }
    
    public UnReadDbModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MSGID is TEXT PRIMARY KEY NOT NULL, so a row without a msgid cannot be stored. FLAG is
        // NOT NULL because it maps to a primitive int, while SENDID may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"UN_READ_DB_MODEL\" (" +
                "\"SENDID\" TEXT," + // 0: sendid
                "\"MSGID\" TEXT PRIMARY KEY NOT NULL ," + // 1: msgid
                "\"FLAG\" INTEGER NOT NULL );"); // 2: flag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UN_READ_DB_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UnReadDbModel entity) {
        // The statement is reused across entities. A null sendid or msgid is skipped rather than
        // bound, so without this clear it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        String sendid = entity.getSendid();
        if (sendid != null) {
            stmt.bindString(1, sendid);
        }
 
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(2, msgid);
        }
        // flag is a primitive, so it is always bound, as a long at position 3.
        stmt.bindLong(3, entity.getFlag());
    }

    /**
     * Same binding as the SQLiteStatement form, for greenDAO's DatabaseStatement wrapper.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UnReadDbModel entity) {
        stmt.clearBindings();
 
        String sendid = entity.getSendid();
        if (sendid != null) {
            stmt.bindString(1, sendid);
        }
 
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(2, msgid);
        }
        stmt.bindLong(3, entity.getFlag());
    }

    /**
     * The key is msgid, which the entity already holds, so the SQLite row id is ignored and msgid
     * is returned as it is.
     */
    @Override
    protected final String updateKeyAfterInsert(UnReadDbModel entity, long rowId) {
        return entity.getMsgid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(UnReadDbModel entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getMsgid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UnReadDbModel entity) {
        // Unlike getKey, a null entity throws here; an entity with no msgid counts as having no
        // key.
        return entity.getMsgid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public UnReadDbModel readEntity(Cursor cursor, int offset) {
        // Reads the three columns counted from offset, so the method also works when this table's
        // columns follow others in a cursor. flag uses getInt with no null check because its
        // column is NOT NULL.
        UnReadDbModel entity = new UnReadDbModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sendid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgid
            cursor.getInt(offset + 2) // flag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnReadDbModel entity, int offset) {
        // Fills an existing entity in place, using the same offsets as the creating form above.
        entity.setSendid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMsgid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFlag(cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the msgid column, one past the offset.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

}
