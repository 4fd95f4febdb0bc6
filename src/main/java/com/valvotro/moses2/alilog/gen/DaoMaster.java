/*
 * Holds schema version 6 and the list of DAO classes, and is the entry point that creates or drops
 * both tables and opens sessions. The constructor registers each DAO class, which builds the
 * config map every new DaoSession copies.
 */
package com.valvotro.moses2.alilog.gen;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 6): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The same value AliLog2Tracker passes as DATABASE_VERSION to its event storages.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AliLogEventDao.createTable(db, ifNotExists);
        AliLog2EventDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AliLogEventDao.dropTable(db, ifExists);
        AliLog2EventDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Without registration, daoConfigMap has no entry for the class and a DaoSession's lookup
        // of it returns null.
        registerDaoClass(AliLogEventDao.class);
        registerDaoClass(AliLog2EventDao.class);
    }

    public DaoSession newSession() {
        // The default session caches entities by key for the session's lifetime.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
