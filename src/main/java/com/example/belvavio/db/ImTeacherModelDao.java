/*
 * Maps ImTeacherModel objects to and from the IM_TEACHER_MODEL table through greenDAO, keyed by
 * the text TEACHER_ID column. The twelve text columns are described four times over: as Properties
 * ordinals, in the CREATE TABLE order, as 1-based bind indexes in the two bindValues methods, and
 * as cursor offsets in the two readEntity methods. These must agree, because values are matched by
 * position only. Writes pass from the entity through bindValues into SQLite; reads pass from a
 * cursor through readEntity, with readKey and getKey giving the string id greenDAO tracks entities
 * by.
 */
package com.example.belvavio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.example.belvavio.db.entity.ImTeacherModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "IM_TEACHER_MODEL".
*/
public class ImTeacherModelDao extends AbstractDao<ImTeacherModel, String> {

    /**
     * greenDAO uses this name for the statements it builds itself; createTable and dropTable spell
     * the same name in quotes.
     */
    public static final String TABLENAME = "IM_TEACHER_MODEL";

    /**
     * Properties of entity ImTeacherModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key. Every property here is a String, and
         * each ordinal is one below its bind index, so Pinyin at ordinal 11 binds at 12.
         */
        public final static Property Teacher_id = new Property(0, String.class, "teacher_id", true, "TEACHER_ID");
        public final static Property Im_teacher_id = new Property(1, String.class, "im_teacher_id", false, "IM_TEACHER_ID");
        public final static Property Teacher_name = new Property(2, String.class, "teacher_name", false, "TEACHER_NAME");
        public final static Property Teacher_photo = new Property(3, String.class, "teacher_photo", false, "TEACHER_PHOTO");
        public final static Property Teacher_phone = new Property(4, String.class, "teacher_phone", false, "TEACHER_PHONE");
        public final static Property Teacher_sex = new Property(5, String.class, "teacher_sex", false, "TEACHER_SEX");
        public final static Property Class_id = new Property(6, String.class, "class_id", false, "CLASS_ID");
        public final static Property Class_name = new Property(7, String.class, "class_name", false, "CLASS_NAME");
        public final static Property Course_code = new Property(8, String.class, "course_code", false, "COURSE_CODE");
        public final static Property Course_name = new Property(9, String.class, "course_name", false, "COURSE_NAME");
        /**
         * The stored column is FRIST_PINYIN, spelled as the property is. A database already
         * created keeps that name, so changing the column string here alone would point queries at
         * a column that does not exist.
         */
        public final static Property FristPinyin = new Property(10, String.class, "fristPinyin", false, "FRIST_PINYIN");
        public final static Property Pinyin = new Property(11, String.class, "pinyin", false, "PINYIN");
    }


    public ImTeacherModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO from the table's DaoConfig; this variant also records the owning session.
     */
    public ImTeacherModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, so the call can run again on a database that
        // already holds the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the key column is NOT NULL, so every other field may be stored as NULL; an entity
        // with a null teacher_id fails on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"IM_TEACHER_MODEL\" (" +
                "\"TEACHER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: teacher_id
                "\"IM_TEACHER_ID\" TEXT," + // 1: im_teacher_id
                "\"TEACHER_NAME\" TEXT," + // 2: teacher_name
                "\"TEACHER_PHOTO\" TEXT," + // 3: teacher_photo
                "\"TEACHER_PHONE\" TEXT," + // 4: teacher_phone
                "\"TEACHER_SEX\" TEXT," + // 5: teacher_sex
                "\"CLASS_ID\" TEXT," + // 6: class_id
                "\"CLASS_NAME\" TEXT," + // 7: class_name
                "\"COURSE_CODE\" TEXT," + // 8: course_code
                "\"COURSE_NAME\" TEXT," + // 9: course_name
                "\"FRIST_PINYIN\" TEXT," + // 10: fristPinyin
                "\"PINYIN\" TEXT);"); // 11: pinyin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, the drop raises an SQL error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IM_TEACHER_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ImTeacherModel entity) {
        // The statement is reused between entities, so its bindings are cleared first. Null fields
        // are skipped below and then reach SQLite as NULL, not as a value left over from the last
        // bind.
        stmt.clearBindings();
 
        String teacher_id = entity.getTeacher_id();
        if (teacher_id != null) {
            stmt.bindString(1, teacher_id);
        }
 
        String im_teacher_id = entity.getIm_teacher_id();
        if (im_teacher_id != null) {
            stmt.bindString(2, im_teacher_id);
        }
 
        String teacher_name = entity.getTeacher_name();
        if (teacher_name != null) {
            stmt.bindString(3, teacher_name);
        }
 
        String teacher_photo = entity.getTeacher_photo();
        if (teacher_photo != null) {
            stmt.bindString(4, teacher_photo);
        }
 
        String teacher_phone = entity.getTeacher_phone();
        if (teacher_phone != null) {
            stmt.bindString(5, teacher_phone);
        }
 
        String teacher_sex = entity.getTeacher_sex();
        if (teacher_sex != null) {
            stmt.bindString(6, teacher_sex);
        }
 
        String class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindString(7, class_id);
        }
 
        String class_name = entity.getClass_name();
        if (class_name != null) {
            stmt.bindString(8, class_name);
        }
 
        String course_code = entity.getCourse_code();
        if (course_code != null) {
            stmt.bindString(9, course_code);
        }
 
        String course_name = entity.getCourse_name();
        if (course_name != null) {
            stmt.bindString(10, course_name);
        }
 
        String fristPinyin = entity.getFristPinyin();
        if (fristPinyin != null) {
            stmt.bindString(11, fristPinyin);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(12, pinyin);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImTeacherModel entity) {
        // Mirror of the SQLiteStatement version for greenDAO's own statement wrapper; any column
        // change must be made in both.
        stmt.clearBindings();
 
        String teacher_id = entity.getTeacher_id();
        if (teacher_id != null) {
            stmt.bindString(1, teacher_id);
        }
 
        String im_teacher_id = entity.getIm_teacher_id();
        if (im_teacher_id != null) {
            stmt.bindString(2, im_teacher_id);
        }
 
        String teacher_name = entity.getTeacher_name();
        if (teacher_name != null) {
            stmt.bindString(3, teacher_name);
        }
 
        String teacher_photo = entity.getTeacher_photo();
        if (teacher_photo != null) {
            stmt.bindString(4, teacher_photo);
        }
 
        String teacher_phone = entity.getTeacher_phone();
        if (teacher_phone != null) {
            stmt.bindString(5, teacher_phone);
        }
 
        String teacher_sex = entity.getTeacher_sex();
        if (teacher_sex != null) {
            stmt.bindString(6, teacher_sex);
        }
 
        String class_id = entity.getClass_id();
        if (class_id != null) {
            stmt.bindString(7, class_id);
        }
 
        String class_name = entity.getClass_name();
        if (class_name != null) {
            stmt.bindString(8, class_name);
        }
 
        String course_code = entity.getCourse_code();
        if (course_code != null) {
            stmt.bindString(9, course_code);
        }
 
        String course_name = entity.getCourse_name();
        if (course_name != null) {
            stmt.bindString(10, course_name);
        }
 
        String fristPinyin = entity.getFristPinyin();
        if (fristPinyin != null) {
            stmt.bindString(11, fristPinyin);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(12, pinyin);
        }
    }

    @Override
    protected final String updateKeyAfterInsert(ImTeacherModel entity, long rowId) {
        // rowId is not the key of this text-keyed table, so the entity keeps its own teacher id
        // after the insert.
        return entity.getTeacher_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ImTeacherModel entity) {
        // A null entity gives a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getTeacher_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ImTeacherModel entity) {
        // A null teacher id means the entity is treated as having no key yet.
        return entity.getTeacher_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the in-place readEntity below to refresh an entity that is already held.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public ImTeacherModel readEntity(Cursor cursor, int offset) {
        // Property n is read from column offset + n. If a query puts these columns after others,
        // say at offset 5, teacher_id is cursor column 5 and pinyin is column 16. Every column
        // goes through isNull so that SQL NULL becomes a Java null.
        ImTeacherModel entity = new ImTeacherModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // teacher_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // im_teacher_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // teacher_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // teacher_photo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // teacher_phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // teacher_sex
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // class_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // class_name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // course_code
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // course_name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fristPinyin
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // pinyin
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImTeacherModel entity, int offset) {
        // Refills all twelve fields of the given entity from the row, in the same order and at the
        // same offsets as the constructor call above.
        entity.setTeacher_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIm_teacher_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTeacher_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTeacher_photo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTeacher_phone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTeacher_sex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClass_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setClass_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCourse_code(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCourse_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFristPinyin(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPinyin(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, so only offset + 0 is read.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

}
