/*
 * Stores chat messages in the MESSAGE_DB_MODEL table, converting between its rows and
 * MessageDbModel objects for the greenDAO base class. Properties lists seventeen fields whose
 * ordinals match column positions; createTable and dropTable manage the schema; the two bindValues
 * methods write fields into a statement; readEntity and readKey rebuild objects from a cursor. The
 * text msgid is the key. Columns mix text, nullable integers, nullable Booleans stored as 0 or 1,
 * and two primitive fields, and each kind is written and read by its own rule.
 */
package com.example.belvavio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.example.belvavio.db.entity.MessageDbModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE_DB_MODEL".
*/
public class MessageDbModelDao extends AbstractDao<MessageDbModel, String> {

    public static final String TABLENAME = "MESSAGE_DB_MODEL";

    /**
     * Properties of entity MessageDbModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary-key property; its text value is the entity key used by getKey, hasKey,
         * readKey and updateKeyAfterInsert.
         */
        public final static Property Msgid = new Property(0, String.class, "msgid", true, "MSGID");
        public final static Property Sendid = new Property(1, String.class, "sendid", false, "SENDID");
        public final static Property Recid = new Property(2, String.class, "recid", false, "RECID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property HttpUrl = new Property(4, String.class, "httpUrl", false, "HTTP_URL");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Date = new Property(6, String.class, "date", false, "DATE");
        /**
         * Integer.class properties may be null and map to nullable INTEGER columns; the primitive
         * boolean.class and int.class properties at ordinals 15 and 16 cannot be null.
         */
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        /**
         * Boolean fields have no SQLite type of their own and are kept in INTEGER columns as 1 for
         * true and 0 for false.
         */
        public final static Property IsResend = new Property(8, Boolean.class, "isResend", false, "IS_RESEND");
        public final static Property FromMe = new Property(9, Boolean.class, "fromMe", false, "FROM_ME");
        public final static Property IsGroup = new Property(10, Integer.class, "isGroup", false, "IS_GROUP");
        public final static Property SendType = new Property(11, Integer.class, "sendType", false, "SEND_TYPE");
        public final static Property Voice_length = new Property(12, Integer.class, "voice_length", false, "VOICE_LENGTH");
        public final static Property IsRead = new Property(13, Integer.class, "isRead", false, "IS_READ");
        public final static Property PType = new Property(14, Integer.class, "pType", false, "P_TYPE");
        public final static Property IsPlay = new Property(15, boolean.class, "isPlay", false, "IS_PLAY");
        public final static Property Progress = new Property(16, int.class, "progress", false, "PROGRESS");
    }


    public MessageDbModelDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDbModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SENDID and RECID are NOT NULL although not keys; IS_PLAY and PROGRESS are NOT NULL
        // because their fields are primitive and always have a value.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_DB_MODEL\" (" +
                "\"MSGID\" TEXT PRIMARY KEY NOT NULL ," + // 0: msgid
                "\"SENDID\" TEXT NOT NULL ," + // 1: sendid
                "\"RECID\" TEXT NOT NULL ," + // 2: recid
                "\"CONTENT\" TEXT," + // 3: content
                "\"HTTP_URL\" TEXT," + // 4: httpUrl
                "\"TYPE\" TEXT," + // 5: type
                "\"DATE\" TEXT," + // 6: date
                "\"STATUS\" INTEGER," + // 7: status
                "\"IS_RESEND\" INTEGER," + // 8: isResend
                "\"FROM_ME\" INTEGER," + // 9: fromMe
                "\"IS_GROUP\" INTEGER," + // 10: isGroup
                "\"SEND_TYPE\" INTEGER," + // 11: sendType
                "\"VOICE_LENGTH\" INTEGER," + // 12: voice_length
                "\"IS_READ\" INTEGER," + // 13: isRead
                "\"P_TYPE\" INTEGER," + // 14: pType
                "\"IS_PLAY\" INTEGER NOT NULL ," + // 15: isPlay
                "\"PROGRESS\" INTEGER NOT NULL );"); // 16: progress
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_DB_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageDbModel entity) {
        // Nullable fields are skipped rather than bound, so clearing first makes them go in as SQL
        // NULL instead of a value left from an earlier binding of the same statement.
        stmt.clearBindings();
 
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(1, msgid);
        }
        // sendid and recid are bound with no null check, so both must be set before an insert or
        // update; Android's bindString rejects a null value with an IllegalArgumentException.
        stmt.bindString(2, entity.getSendid());
        stmt.bindString(3, entity.getRecid());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String httpUrl = entity.getHttpUrl();
        if (httpUrl != null) {
            stmt.bindString(5, httpUrl);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(7, date);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer is unboxed and widened to long for bindLong; a status of 3 is stored as
            // the INTEGER 3.
            stmt.bindLong(8, status);
        }
 
        Boolean isResend = entity.getIsResend();
        if (isResend != null) {
            // Three cases: true binds 1, false binds 0, and null binds nothing, so the column
            // stays NULL after clearBindings and reads back as a null Boolean.
            stmt.bindLong(9, isResend ? 1L: 0L);
        }
 
        Boolean fromMe = entity.getFromMe();
        if (fromMe != null) {
            stmt.bindLong(10, fromMe ? 1L: 0L);
        }
 
        Integer isGroup = entity.getIsGroup();
        if (isGroup != null) {
            stmt.bindLong(11, isGroup);
        }
 
        Integer sendType = entity.getSendType();
        if (sendType != null) {
            stmt.bindLong(12, sendType);
        }
 
        Integer voice_length = entity.getVoice_length();
        if (voice_length != null) {
            stmt.bindLong(13, voice_length);
        }
 
        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(14, isRead);
        }
 
        Integer pType = entity.getPType();
        if (pType != null) {
            stmt.bindLong(15, pType);
        }
        // Primitive fields are always bound: false becomes 0 and a progress of 0 is stored as 0,
        // never as NULL.
        stmt.bindLong(16, entity.getIsPlay() ? 1L: 0L);
        stmt.bindLong(17, entity.getProgress());
    }

    /**
     * Same binding as above, for greenDAO's own DatabaseStatement type; the two bodies must stay
     * in step when a column changes.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageDbModel entity) {
        stmt.clearBindings();
 
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(1, msgid);
        }
        stmt.bindString(2, entity.getSendid());
        stmt.bindString(3, entity.getRecid());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String httpUrl = entity.getHttpUrl();
        if (httpUrl != null) {
            stmt.bindString(5, httpUrl);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(7, date);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        Boolean isResend = entity.getIsResend();
        if (isResend != null) {
            stmt.bindLong(9, isResend ? 1L: 0L);
        }
 
        Boolean fromMe = entity.getFromMe();
        if (fromMe != null) {
            stmt.bindLong(10, fromMe ? 1L: 0L);
        }
 
        Integer isGroup = entity.getIsGroup();
        if (isGroup != null) {
            stmt.bindLong(11, isGroup);
        }
 
        Integer sendType = entity.getSendType();
        if (sendType != null) {
            stmt.bindLong(12, sendType);
        }
 
        Integer voice_length = entity.getVoice_length();
        if (voice_length != null) {
            stmt.bindLong(13, voice_length);
        }
 
        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(14, isRead);
        }
 
        Integer pType = entity.getPType();
        if (pType != null) {
            stmt.bindLong(15, pType);
        }
        stmt.bindLong(16, entity.getIsPlay() ? 1L: 0L);
        stmt.bindLong(17, entity.getProgress());
    }

    /**
     * The key is the text MSGID column rather than SQLite's rowid, so rowId is ignored and the
     * message's own id is returned unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(MessageDbModel entity, long rowId) {
        return entity.getMsgid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MessageDbModel entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getMsgid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MessageDbModel entity) {
        // Has no null guard, so entity must be non-null; a message whose msgid is null counts as
        // having no key.
        return entity.getMsgid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public MessageDbModel readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, zero for a plain query.
        // Nullable columns go through isNull first; Boolean columns read as a short compared with
        // zero, so a stored 1 gives true, 0 gives false and NULL gives null.
        MessageDbModel entity = new MessageDbModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // msgid
            cursor.getString(offset + 1), // sendid
            cursor.getString(offset + 2), // recid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // httpUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // date
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isResend
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // fromMe
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // isGroup
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // sendType
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // voice_length
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // isRead
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // pType
            cursor.getShort(offset + 15) != 0, // isPlay
            cursor.getInt(offset + 16) // progress
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageDbModel entity, int offset) {
        // Overwrites every field of an existing instance from the row, in the same column order as
        // the constructor call above, so a NULL column also clears the matching nullable field.
        entity.setMsgid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSendid(cursor.getString(offset + 1));
        entity.setRecid(cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHttpUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsResend(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setFromMe(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsGroup(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSendType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setVoice_length(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setIsRead(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setPType(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        // Uses the same nonzero-means-true rule as readEntity, so a row written with true reads
        // back as true.
        entity.setIsPlay(cursor.getShort(offset + 15) != 0);
        entity.setProgress(cursor.getInt(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the MSGID column at offset, so the key is available without building a whole
        // message.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

}
