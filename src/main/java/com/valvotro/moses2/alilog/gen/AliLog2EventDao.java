/*
 * Maps AliLog2Event to the ALI_LOG2_EVENT table for greenDAO. The table has twenty columns, and
 * each Properties ordinal is both the column's offset in a cursor row and its statement parameter
 * index minus one. Writes go through one of two bindValues versions, identical except for the
 * statement type. Reads go through readKey and the two readEntity methods, which must keep the
 * same column order. After an insert, updateKeyAfterInsert puts the new row id on the entity, so
 * later updates and deletes find the row.
 */
package com.valvotro.moses2.alilog.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.valvotro.moses2.alilog2.event.AliLog2Event;

/** 
 * DAO for table "ALI_LOG2_EVENT".
*/
public class AliLog2EventDao extends AbstractDao<AliLog2Event, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "ALI_LOG2_EVENT";

    /**
     * Properties of entity AliLog2Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, named _id in the table; the fourth argument, true, marks
         * it as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Every String property maps to a nullable TEXT column; the fifth argument is the column
         * name used in SQL.
         */
        public final static Property Topic = new Property(1, String.class, "topic", false, "TOPIC");
        public final static Property ReportMethod = new Property(2, String.class, "reportMethod", false, "REPORT_METHOD");
        public final static Property Uuid = new Property(3, String.class, "uuid", false, "UUID");
        public final static Property UserId = new Property(4, String.class, "userId", false, "USER_ID");
        public final static Property Phone = new Property(5, String.class, "phone", false, "PHONE");
        public final static Property App = new Property(6, String.class, "app", false, "APP");
        public final static Property ClientType = new Property(7, String.class, "clientType", false, "CLIENT_TYPE");
        public final static Property Os = new Property(8, String.class, "os", false, "OS");
        public final static Property AppVersion = new Property(9, String.class, "appVersion", false, "APP_VERSION");
        public final static Property DeviceId = new Property(10, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property DeviceBrand = new Property(11, String.class, "deviceBrand", false, "DEVICE_BRAND");
        public final static Property DeviceModel = new Property(12, String.class, "deviceModel", false, "DEVICE_MODEL");
        public final static Property Resolution = new Property(13, String.class, "resolution", false, "RESOLUTION");
        public final static Property Module = new Property(14, String.class, "module", false, "MODULE");
        public final static Property SubModule = new Property(15, String.class, "subModule", false, "SUB_MODULE");
        /**
         * Level and Timestamp are primitive, so their columns are NOT NULL and are always bound
         * and read without a null check.
         */
        public final static Property Level = new Property(16, int.class, "level", false, "LEVEL");
        public final static Property Timestamp = new Property(17, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property TimeFormat = new Property(18, String.class, "timeFormat", false, "TIME_FORMAT");
        /**
         * Content is a String here and is stored as given, with no converter.
         */
        public final static Property Content = new Property(19, String.class, "content", false, "CONTENT");
    }


    /**
     * Built with the table's DaoConfig and the DaoSession it belongs to, both handed to greenDAO's
     * AbstractDao.
     */
    public AliLog2EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so creating a
        // table that already exists is a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is SQLite's rowid alias, and AUTOINCREMENT keeps the ids of
        // deleted rows from being handed out again. The column order here matches the Properties
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"ALI_LOG2_EVENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TOPIC\" TEXT," + // 1: topic
                "\"REPORT_METHOD\" TEXT," + // 2: reportMethod
                "\"UUID\" TEXT," + // 3: uuid
                "\"USER_ID\" TEXT," + // 4: userId
                "\"PHONE\" TEXT," + // 5: phone
                "\"APP\" TEXT," + // 6: app
                "\"CLIENT_TYPE\" TEXT," + // 7: clientType
                "\"OS\" TEXT," + // 8: os
                "\"APP_VERSION\" TEXT," + // 9: appVersion
                "\"DEVICE_ID\" TEXT," + // 10: deviceId
                "\"DEVICE_BRAND\" TEXT," + // 11: deviceBrand
                "\"DEVICE_MODEL\" TEXT," + // 12: deviceModel
                "\"RESOLUTION\" TEXT," + // 13: resolution
                "\"MODULE\" TEXT," + // 14: module
                "\"SUB_MODULE\" TEXT," + // 15: subModule
                "\"LEVEL\" INTEGER NOT NULL ," + // 16: level
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 17: timestamp
                "\"TIME_FORMAT\" TEXT," + // 18: timeFormat
                "\"CONTENT\" TEXT );"); // 19: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALI_LOG2_EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AliLog2Event entity) {
        // Clears earlier bindings first. Null fields are skipped below, and a parameter left
        // unbound is NULL, so without this step a null field would keep the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the next id itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String topic = entity.getTopic();
        // The parameter index is the property ordinal plus one, because statement parameters count
        // from 1: topic, ordinal 1, binds at 2.
        if (topic != null) {
            stmt.bindString(2, topic);
        }

        String reportMethod = entity.getReportMethod();
        if (reportMethod != null) {
            stmt.bindString(3, reportMethod);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(4, uuid);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }

        String app = entity.getApp();
        if (app != null) {
            stmt.bindString(7, app);
        }

        String clientType = entity.getClientType();
        if (clientType != null) {
            stmt.bindString(8, clientType);
        }

        String os = entity.getOs();
        if (os != null) {
            stmt.bindString(9, os);
        }

        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(10, appVersion);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(11, deviceId);
        }

        String deviceBrand = entity.getDeviceBrand();
        if (deviceBrand != null) {
            stmt.bindString(12, deviceBrand);
        }

        String deviceModel = entity.getDeviceModel();
        if (deviceModel != null) {
            stmt.bindString(13, deviceModel);
        }

        String resolution = entity.getResolution();
        if (resolution != null) {
            stmt.bindString(14, resolution);
        }

        String module = entity.getModule();
        if (module != null) {
            stmt.bindString(15, module);
        }

        String subModule = entity.getSubModule();
        if (subModule != null) {
            stmt.bindString(16, subModule);
        }
        // Primitive fields are bound unconditionally: level at 17 and timestamp at 18 fill the NOT
        // NULL columns.
        stmt.bindLong(17, entity.getLevel());
        stmt.bindLong(18, entity.getTimestamp());

        String timeFormat = entity.getTimeFormat();
        if (timeFormat != null) {
            stmt.bindString(19, timeFormat);
        }

        // Content is the last column, ordinal 19, so it binds at parameter 20.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(20, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AliLog2Event entity) {
        // Same binding as the DatabaseStatement version above, for a raw SQLiteStatement; a change
        // to one must go into both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(2, topic);
        }

        String reportMethod = entity.getReportMethod();
        if (reportMethod != null) {
            stmt.bindString(3, reportMethod);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(4, uuid);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }

        String app = entity.getApp();
        if (app != null) {
            stmt.bindString(7, app);
        }

        String clientType = entity.getClientType();
        if (clientType != null) {
            stmt.bindString(8, clientType);
        }

        String os = entity.getOs();
        if (os != null) {
            stmt.bindString(9, os);
        }

        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(10, appVersion);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(11, deviceId);
        }

        String deviceBrand = entity.getDeviceBrand();
        if (deviceBrand != null) {
            stmt.bindString(12, deviceBrand);
        }

        String deviceModel = entity.getDeviceModel();
        if (deviceModel != null) {
            stmt.bindString(13, deviceModel);
        }

        String resolution = entity.getResolution();
        if (resolution != null) {
            stmt.bindString(14, resolution);
        }

        String module = entity.getModule();
        if (module != null) {
            stmt.bindString(15, module);
        }

        String subModule = entity.getSubModule();
        if (subModule != null) {
            stmt.bindString(16, subModule);
        }
        // Level and timestamp are again bound without a null check, matching the NOT NULL columns
        // at ordinals 16 and 17.
        stmt.bindLong(17, entity.getLevel());
        stmt.bindLong(18, entity.getTimestamp());

        String timeFormat = entity.getTimeFormat();
        if (timeFormat != null) {
            stmt.bindString(19, timeFormat);
        }

        // Parameter 20 holds content; a null content stays NULL.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(20, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the id sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from one row, in the same layout the two bindValues methods write.
     */
    @Override
    public AliLog2Event readEntity(Cursor cursor, int offset) {
        // Arguments go in constructor order, which matches the column order. Each nullable column
        // goes through isNull, so a NULL cell gives a null field.
        AliLog2Event entity = new AliLog2Event( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // topic
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // reportMethod
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uuid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // phone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // app
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // clientType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // os
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // appVersion
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // deviceId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // deviceBrand
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // deviceModel
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // resolution
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // module
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // subModule
            cursor.getInt(offset + 16), // level
            cursor.getLong(offset + 17), // timestamp
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // timeFormat
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // content
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AliLog2Event entity, int offset) {
        // Fills an existing entity from the row at offset, overwriting every field and setting
        // nullable ones to null where the cell is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTopic(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReportMethod(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setApp(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setClientType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOs(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppVersion(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDeviceId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDeviceBrand(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDeviceModel(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setResolution(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setModule(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSubModule(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // LEVEL and TIMESTAMP are NOT NULL, so they are read without isNull.
        entity.setLevel(cursor.getInt(offset + 16));
        entity.setTimestamp(cursor.getLong(offset + 17));
        entity.setTimeFormat(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setContent(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    /**
     * Called by greenDAO after an insert with the row id the database returned.
     */
    @Override
    protected final Long updateKeyAfterInsert(AliLog2Event entity, long rowId) {
        // Because _id is the rowid alias, rowId is the new row's _id. It is stored on the entity
        // and also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AliLog2Event entity) {
        // A null entity has no key and gives null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AliLog2Event entity) {
        // True once an id is set, whether by updateKeyAfterInsert, by a read from a cursor or by
        // the caller.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO write a loaded entity's changed fields back to its row.
        return true;
    }
    
}
