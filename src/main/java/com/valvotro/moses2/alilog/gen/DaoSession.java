/*
 * Builds the DAOs for one session from the master's config map. Each DAO config is cloned and
 * given its own identity scope, so sessions don't share cached entities. Each DAO is then
 * registered under its entity class.
 */
package com.valvotro.moses2.alilog.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.valvotro.moses2.alilog.event.AliLogEvent;
import com.valvotro.moses2.alilog2.event.AliLog2Event;

import com.valvotro.moses2.alilog.gen.AliLogEventDao;
import com.valvotro.moses2.alilog.gen.AliLog2EventDao;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the master's config untouched; initIdentityScope then sets up a cache of
        // the given type for this session only.
        DaoConfig aliLogEventDaoConfig = daoConfigMap.get(AliLogEventDao.class).clone();
        aliLogEventDaoConfig.initIdentityScope(type);

        DaoConfig aliLog2EventDaoConfig = daoConfigMap.get(AliLog2EventDao.class).clone();
        aliLog2EventDaoConfig.initIdentityScope(type);

        AliLogEventDao aliLogEventDao = new AliLogEventDao(aliLogEventDaoConfig, this);
        AliLog2EventDao aliLog2EventDao = new AliLog2EventDao(aliLog2EventDaoConfig, this);

        // Keyed by entity class, so a session lookup for AliLogEvent reaches this DAO.
        registerDao(AliLogEvent.class, aliLogEventDao);
        registerDao(AliLog2Event.class, aliLog2EventDao);
    }

}
