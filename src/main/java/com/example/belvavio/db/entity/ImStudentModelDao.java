/*
 * Maps ImStudentModel objects to rows of the IM_STUDENT_MODEL SQLite table for greenDAO's
 * AbstractDao, which drives inserts, loads and updates by calling back into the overrides here.
 * Every field is a text column, and STUDENT_ID, a string, is the primary key. Column order is one
 * contract shared by four places: the Properties ordinals, the CREATE TABLE statement, the 1-based
 * bind indexes in both bindValues overloads, and the cursor offsets in readKey and readEntity.
 * Adding or moving a column means changing all of them together.
 */
package com.example.belvavio.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.example.belvavio.db.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "IM_STUDENT_MODEL".
*/
public class ImStudentModelDao extends AbstractDao<ImStudentModel, String> {

    /**
     * The table name is also written out literally in createTable and dropTable, so a rename must
     * touch all three places.
     */
    public static final String TABLENAME = "IM_STUDENT_MODEL";

    /**
     * Properties of entity ImStudentModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is marked as the primary key by the true flag. Each ordinal equals the cursor
         * offset used in readEntity and is one less than the bind index; for example,
         * Student_class has ordinal 3, cursor offset 3 and bind index 4.
         */
        public final static Property Student_id = new Property(0, String.class, "student_id", true, "STUDENT_ID");
        public final static Property Im_student_id = new Property(1, String.class, "im_student_id", false, "IM_STUDENT_ID");
        public final static Property Student_name = new Property(2, String.class, "student_name", false, "STUDENT_NAME");
        public final static Property Student_class = new Property(3, String.class, "student_class", false, "STUDENT_CLASS");
        public final static Property Student_photo = new Property(4, String.class, "student_photo", false, "STUDENT_PHOTO");
        public final static Property Student_phone = new Property(5, String.class, "student_phone", false, "STUDENT_PHONE");
        public final static Property Student_sex = new Property(6, String.class, "student_sex", false, "STUDENT_SEX");
        public final static Property Class_name = new Property(7, String.class, "class_name", false, "CLASS_NAME");
    }


    public ImStudentModelDao(DaoConfig config) {
        super(config);
    }
    
    public ImStudentModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STUDENT_ID is the only NOT NULL column; the other seven accept NULL, which is how null
        // Java fields are stored.
        db.execSQL("CREATE TABLE " + constraint + "\"IM_STUDENT_MODEL\" (" +
                "\"STUDENT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: student_id
                "\"IM_STUDENT_ID\" TEXT," + // 1: im_student_id
                "\"STUDENT_NAME\" TEXT," + // 2: student_name
                "\"STUDENT_CLASS\" TEXT," + // 3: student_class
                "\"STUDENT_PHOTO\" TEXT," + // 4: student_photo
                "\"STUDENT_PHONE\" TEXT," + // 5: student_phone
                "\"STUDENT_SEX\" TEXT," + // 6: student_sex
                "\"CLASS_NAME\" TEXT);"); // 7: class_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IM_STUDENT_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ImStudentModel entity) {
        // Statements are reused from one entity to the next, so old bindings are cleared first; a
        // parameter skipped below then stays NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null student_id leaves parameter 1 NULL, which the NOT NULL primary key rejects on
        // insert.
        String student_id = entity.getStudent_id();
        if (student_id != null) {
            stmt.bindString(1, student_id);
        }
 
        String im_student_id = entity.getIm_student_id();
        if (im_student_id != null) {
            stmt.bindString(2, im_student_id);
        }
 
        String student_name = entity.getStudent_name();
        if (student_name != null) {
            stmt.bindString(3, student_name);
        }
 
        String student_class = entity.getStudent_class();
        if (student_class != null) {
            stmt.bindString(4, student_class);
        }
 
        String student_photo = entity.getStudent_photo();
        if (student_photo != null) {
            stmt.bindString(5, student_photo);
        }
 
        String student_phone = entity.getStudent_phone();
        if (student_phone != null) {
            stmt.bindString(6, student_phone);
        }
 
        String student_sex = entity.getStudent_sex();
        if (student_sex != null) {
            stmt.bindString(7, student_sex);
        }
 
        String class_name = entity.getClass_name();
        if (class_name != null) {
            stmt.bindString(8, class_name);
        }
    }

    /**
     * Binds the same values as the SQLiteStatement overload, but through greenDAO's
     * DatabaseStatement wrapper; the two must bind the same index for each field.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ImStudentModel entity) {
        stmt.clearBindings();
 
        String student_id = entity.getStudent_id();
        if (student_id != null) {
            stmt.bindString(1, student_id);
        }
 
        String im_student_id = entity.getIm_student_id();
        if (im_student_id != null) {
            stmt.bindString(2, im_student_id);
        }
 
        String student_name = entity.getStudent_name();
        if (student_name != null) {
            stmt.bindString(3, student_name);
        }
 
        String student_class = entity.getStudent_class();
        if (student_class != null) {
            stmt.bindString(4, student_class);
        }
 
        String student_photo = entity.getStudent_photo();
        if (student_photo != null) {
            stmt.bindString(5, student_photo);
        }
 
        String student_phone = entity.getStudent_phone();
        if (student_phone != null) {
            stmt.bindString(6, student_phone);
        }
 
        String student_sex = entity.getStudent_sex();
        if (student_sex != null) {
            stmt.bindString(7, student_sex);
        }
 
        String class_name = entity.getClass_name();
        if (class_name != null) {
            stmt.bindString(8, class_name);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, the first of this entity's columns in the cursor; a NULL
        // there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ImStudentModel readEntity(Cursor cursor, int offset) {
        // offset is where this entity's eight columns begin in the row, so with offset 5,
        // student_name is read from column 7.
        ImStudentModel entity = new ImStudentModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // student_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // im_student_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // student_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // student_class
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // student_photo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // student_phone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // student_sex
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // class_name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImStudentModel entity, int offset) {
        // Overwrites every field of an existing object in place, including the key, using the same
        // offsets as the overload that builds a new object.
        entity.setStudent_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIm_student_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStudent_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStudent_class(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStudent_photo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStudent_phone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStudent_sex(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setClass_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ImStudentModel entity, long rowId) {
        // The key is the text student_id chosen by the caller, not the SQLite rowId, so rowId is
        // ignored and the entity's own id is returned unchanged.
        return entity.getStudent_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ImStudentModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getStudent_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ImStudentModel entity) {
        // An entity whose student_id is null counts as having no key.
        return entity.getStudent_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update and refresh on this table's entities.
        return true;
    }
    
}
