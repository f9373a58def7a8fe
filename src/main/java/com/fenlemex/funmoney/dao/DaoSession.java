/*
 * Builds the session's single DAO from the master's shared config map. The config is cloned so
 * that this session gets its own identity scope. The DAO is then registered so that session-level
 * calls for PushBean reach it.
 */
package com.fenlemex.funmoney.dao;

import com.fenlemex.funmoney.bean.PushBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one database session (in the form greenDAO generates).
 */
public class DaoSession extends AbstractDaoSession {

    private final PushBeanDao pushBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Cloned so that initIdentityScope changes only this session's copy and the master's
        // config stays reusable by later newSession calls.
        DaoConfig pushBeanDaoConfig = daoConfigMap.get(PushBeanDao.class).clone();
        pushBeanDaoConfig.initIdentityScope(type);
        pushBeanDao = new PushBeanDao(pushBeanDaoConfig, this);
        registerDao(PushBean.class, pushBeanDao);
    }

    public PushBeanDao getPushBeanDao() {
        return pushBeanDao;
    }
}
