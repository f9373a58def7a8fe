/*
 * Maps PushBean to the PUSH_BEAN table for greenDAO. createTable and dropTable hold the DDL that
 * DaoMaster.DevOpenHelper runs, bindValues writes an entity into an insert or update statement,
 * and readKey and readEntity turn a cursor row back into an entity. Column positions are shared by
 * four places: Properties, the CREATE TABLE order, the bind indexes and the cursor offsets. The
 * bind indexes are one higher because statement binds count from 1. All four must change together.
 * After an insert, the new row id is written back into the entity.
 */
package com.fenlemex.funmoney.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenlemex.funmoney.bean.PushBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PUSH_BEAN" (in the form greenDAO generates).
 */
public class PushBeanDao extends AbstractDao<PushBean, Long> {

    public static final String TABLENAME = "PUSH_BEAN";

    /**
     * Properties of entity PushBean. userId is the owner column, PushBean.memberId.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * The Java field is memberId but the constant is named userId; queries built on
         * Properties.userId filter the MEMBER_ID column.
         */
        public final static Property userId = new Property(3, String.class, "memberId", false, "MEMBER_ID");
        public final static Property deviceToken = new Property(4, String.class, "deviceToken", false, "DEVICE_TOKEN");
        public final static Property createTime = new Property(5, String.class, "createTime", false, "CREATE_TIME");
        public final static Property read = new Property(6, boolean.class, "read", false, "READ");
    }

    public PushBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns creating an existing table into a no-op instead of an error;
        // DevOpenHelper.onCreate passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TITLE\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"MEMBER_ID\" TEXT," +
                "\"DEVICE_TOKEN\" TEXT," +
                "\"CREATE_TIME\" TEXT," +
                "\"READ\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PushBean entity) {
        // Clearing first matters because null fields are skipped rather than bound. Without it, a
        // reused statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so SQLite assigns the next AUTOINCREMENT key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getTitle());
        bindString(stmt, 3, entity.getContent());
        bindString(stmt, 4, entity.getMemberId());
        bindString(stmt, 5, entity.getDeviceToken());
        bindString(stmt, 6, entity.getCreateTime());
        // read becomes 1 or 0 to fill the NOT NULL INTEGER column.
        stmt.bindLong(7, entity.isRead() ? 1L : 0L);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PushBean entity) {
        // The Android-statement overload wraps the statement and delegates, so the binding rules
        // live in one method.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, and the key sits at that first
        // column.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PushBean readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+6 in constructor order. Any non-zero READ value counts as
        // true: 1 gives true, 0 gives false.
        return new PushBean(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getShort(offset + 6) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, PushBean entity, int offset) {
        // This in-place read throws UnsupportedOperationException, so greenDAO operations that
        // refill an existing PushBean, such as refresh(), fail for this type.
        throw new UnsupportedOperationException("refresh() is not used for PushBean");
    }

    @Override
    protected final Long updateKeyAfterInsert(PushBean entity, long rowId) {
        // Writes the new row id into the entity so that a later update or delete can find the row;
        // the first insert into a fresh table gets 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PushBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PushBean entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
