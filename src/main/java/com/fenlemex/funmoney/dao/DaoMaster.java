package com.fenlemex.funmoney.dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the schema (version 1, table PUSH_BEAN): opens sessions (in the form greenDAO generates).
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PushBeanDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * For development: creates the tables, and drops and re-creates them on a schema upgrade.
     */
    public static class DevOpenHelper extends DatabaseOpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            PushBeanDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            PushBeanDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
