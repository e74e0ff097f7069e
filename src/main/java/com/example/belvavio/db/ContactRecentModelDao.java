/*
 * Maps ContactRecentModel objects to and from the CONTACT_RECENT_MODEL SQLite table for greenDAO,
 * keyed by the text TEACHER_ID column. Four places describe the same nine columns in the same
 * order: the Properties ordinals, the column list in createTable, the 1-based bind indexes in both
 * bindValues methods, and the cursor offsets in readEntity. Adding or moving a column means
 * changing all four together. greenDAO's AbstractDao calls bindValues when writing rows and
 * readEntity or readKey when loading them, while getKey and updateKeyAfterInsert supply the string
 * key it tracks entities by.
 */
package com.example.belvavio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.example.beixin.db.entity.ContactRecentModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CONTACT_RECENT_MODEL".
*/
public class ContactRecentModelDao extends AbstractDao<ContactRecentModel, String> {

    /**
     * greenDAO uses this name for the statements it builds itself, so it must match the quoted
     * name in createTable and dropTable.
     */
    public static final String TABLENAME = "CONTACT_RECENT_MODEL";

    /**
     * Properties of entity ContactRecentModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key. Each ordinal is the column's
         * position in a row and one less than its bind index, so Teacher_id binds at 1 and Count,
         * ordinal 8, binds at 9.
         */
        public final static Property Teacher_id = new Property(0, String.class, "teacher_id", true, "TEACHER_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Teacher_name = new Property(2, String.class, "teacher_name", false, "TEACHER_NAME");
        public final static Property Teacher_sex = new Property(3, String.class, "teacher_sex", false, "TEACHER_SEX");
        public final static Property Teacher_photo = new Property(4, String.class, "teacher_photo", false, "TEACHER_PHOTO");
        public final static Property Course_name = new Property(5, String.class, "course_name", false, "COURSE_NAME");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Time = new Property(7, String.class, "time", false, "TIME");
        /**
         * This is the only primitive property, and it maps to an INTEGER NOT NULL column.
         */
        public final static Property Count = new Property(8, int.class, "count", false, "COUNT");
    }


    public ContactRecentModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO from the table's DaoConfig; this variant also records the owning session.
     */
    public ContactRecentModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // A true ifNotExists produces CREATE TABLE IF NOT EXISTS, so the call can run on a
        // database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEACHER_ID is NOT NULL, so inserting an entity whose teacher id is null fails with a
        // constraint error instead of storing a keyless row.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_RECENT_MODEL\" (" +
                "\"TEACHER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: teacher_id
                "\"TITLE\" TEXT," + // 1: title
                "\"TEACHER_NAME\" TEXT," + // 2: teacher_name
                "\"TEACHER_SEX\" TEXT," + // 3: teacher_sex
                "\"TEACHER_PHOTO\" TEXT," + // 4: teacher_photo
                "\"COURSE_NAME\" TEXT," + // 5: course_name
                "\"CONTENT\" TEXT," + // 6: content
                "\"TIME\" TEXT," + // 7: time
                "\"COUNT\" INTEGER NOT NULL );"); // 8: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error; DaoMaster's
        // upgrade path passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_RECENT_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactRecentModel entity) {
        // The statement is reused from entity to entity, so it is cleared first. A null field is
        // simply not bound below, and after the clear it reaches SQLite as NULL rather than as the
        // previous entity's value.
        stmt.clearBindings();
 
        String teacher_id = entity.getTeacher_id();
        if (teacher_id != null) {
            stmt.bindString(1, teacher_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String teacher_name = entity.getTeacher_name();
        if (teacher_name != null) {
            stmt.bindString(3, teacher_name);
        }
 
        String teacher_sex = entity.getTeacher_sex();
        if (teacher_sex != null) {
            stmt.bindString(4, teacher_sex);
        }
 
        String teacher_photo = entity.getTeacher_photo();
        if (teacher_photo != null) {
            stmt.bindString(5, teacher_photo);
        }
 
        String course_name = entity.getCourse_name();
        if (course_name != null) {
            stmt.bindString(6, course_name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(8, time);
        }
        // An int cannot be null, so count is bound every time, widened to a long.
        stmt.bindLong(9, entity.getCount());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactRecentModel entity) {
        // Same binding for greenDAO's own statement wrapper; the two bindValues methods must stay
        // identical, or rows would differ by which statement type wrote them.
        stmt.clearBindings();
 
        String teacher_id = entity.getTeacher_id();
        if (teacher_id != null) {
            stmt.bindString(1, teacher_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String teacher_name = entity.getTeacher_name();
        if (teacher_name != null) {
            stmt.bindString(3, teacher_name);
        }
 
        String teacher_sex = entity.getTeacher_sex();
        if (teacher_sex != null) {
            stmt.bindString(4, teacher_sex);
        }
 
        String teacher_photo = entity.getTeacher_photo();
        if (teacher_photo != null) {
            stmt.bindString(5, teacher_photo);
        }
 
        String course_name = entity.getCourse_name();
        if (course_name != null) {
            stmt.bindString(6, course_name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(8, time);
        }
        stmt.bindLong(9, entity.getCount());
    }

    @Override
    protected final String updateKeyAfterInsert(ContactRecentModel entity, long rowId) {
        // The key is the text teacher id, not the SQLite rowId, so the rowId from the insert is
        // ignored and the entity's own id is returned.
        return entity.getTeacher_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ContactRecentModel entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getTeacher_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ContactRecentModel entity) {
        return entity.getTeacher_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an entity it already holds through the
        // three-argument readEntity below.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public ContactRecentModel readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; with offset 3, teacher_id comes from
        // cursor column 3 and count from column 11. The text columns check isNull so that SQL NULL
        // becomes a Java null.
        ContactRecentModel entity = new ContactRecentModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // teacher_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // teacher_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // teacher_sex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // teacher_photo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // course_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // time
            cursor.getInt(offset + 8) // count
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactRecentModel entity, int offset) {
        // Overwrites every field of the given entity from the row, using the same order and
        // offsets as the constructor call above.
        entity.setTeacher_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTeacher_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTeacher_sex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTeacher_photo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCourse_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // getInt is called without an isNull check, relying on the column's NOT NULL constraint.
        entity.setCount(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only offset + 0 is read, because the key sits at ordinal 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

}
