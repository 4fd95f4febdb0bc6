/*
 * Maps AliLogEvent entities to rows of the ALI_LOG_EVENT table for greenDAO. createTable and
 * dropTable manage the schema, bindValues copies an entity's fields into an insert or update
 * statement, and the readEntity methods build or refill an entity from cursor columns. The content
 * map is stored as text through one ContentConverter per DAO, used both when binding and when
 * reading. The column order must match everywhere: Properties index, CREATE TABLE, binds and reads
 * all use 0 id, 1 topic, 2 content, 3 timestamp.
 */
package com.valvotro.moses2.alilog.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.valvotro.moses2.alilog.event.AliLogEvent.ContentConverter;
import java.util.Map;

import com.valvotro.moses2.alilog.event.AliLogEvent;

/** 
 * DAO for table "ALI_LOG_EVENT".
*/
public class AliLogEventDao extends AbstractDao<AliLogEvent, Long> {

    public static final String TABLENAME = "ALI_LOG_EVENT";

    /**
     * Properties of entity AliLogEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position within the entity's columns, which the
         * cursor reads add to their offset; true marks the primary key, stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Topic = new Property(1, String.class, "topic", false, "TOPIC");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * A primitive long backed by a NOT NULL column, so it always has a value and is read
         * without a null check.
         */
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
    }

    private final ContentConverter contentConverter = new ContentConverter();

    public AliLogEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, calling this on a database that already has the table leaves it unchanged
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALI_LOG_EVENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TOPIC\" TEXT," + // 1: topic
                "\"CONTENT\" TEXT," + // 2: content
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 3: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALI_LOG_EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AliLogEvent entity) {
        // Clears values left from the previous entity bound to this statement; otherwise a null
        // field would keep the old value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves "_id" unbound, i.e. NULL, so SQLite assigns the next AUTOINCREMENT row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(2, topic);
        }
 
        // The map is stored as the converter's string; a null map leaves CONTENT NULL.
        Map content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, contentConverter.convertToDatabaseValue(content));
        }
        // Statement positions are 1-based, so property index 3 binds at position 4.
        stmt.bindLong(4, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AliLogEvent entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(2, topic);
        }
 
        Map content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, contentConverter.convertToDatabaseValue(content));
        }
        stmt.bindLong(4, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start later in a wider cursor; with offset 4, the
        // key is read from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AliLogEvent readEntity(Cursor cursor, int offset) {
        AliLogEvent entity = new AliLogEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // topic
            cursor.isNull(offset + 2) ? null : contentConverter.convertToEntityProperty(cursor.getString(offset + 2)), // content
            cursor.getLong(offset + 3) // timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AliLogEvent entity, int offset) {
        // Refills an existing entity in place, field by field, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTopic(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : contentConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setTimestamp(cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AliLogEvent entity, long rowId) {
        // Writes the row id SQLite gave the insert back into the entity, so hasKey then reports
        // true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AliLogEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AliLogEvent entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets entities already stored be written back with update.
        return true;
    }
    
}
