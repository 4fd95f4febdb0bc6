/*
 * Stores events in a GreenDao database and sends each category to the DAO for the entity type that
 * the context's event registry gives for it. onAttached must run first, because it keeps the
 * context and builds the session through daoSessionCreator. Before that, or after onDetached, DAO
 * lookups yield null, so writes do nothing, count returns 0 and query returns an empty list.
 * Queries sort on a Timestamp property that is found by reflection, and trim deletes events in
 * batches of at most 100 until the count reaches the target size.
 */
package com.valvotro.moses2.support.storage

import android.content.Context
import android.database.Cursor
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.event.Event
import com.valvotro.moses2.storage.EventStorage
import com.valvotro.moses2.storage.QueryCondition
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.AbstractDaoSession
import org.greenrobot.greendao.Property

/**
 * Event storage based on GreenDao
 *
 */
class GreenDaoEventStorage(
    private val databaseName: String,
    private val databaseVersion: Int,
    private val daoSessionCreator: (context: Context, databaseName: String, databaseVersion: Int) -> AbstractDaoSession
) : EventStorage {

    private var daoSession: AbstractDaoSession? = null
    private var mosesContext: MosesContext? = null

    /**
     * Reads the static Timestamp field of the DAO's nested Properties class (get(null) works
     * because the field is static). It returns null if that class or field is missing or the field
     * is not a Property, and then query applies no ordering.
     */
    private fun getTimestampProperty(dao: AbstractDao<Any, Any>): Property? {
        dao.javaClass.declaredClasses.forEach { declaredClass ->
            if (declaredClass.getSimpleName() == "Properties") {
                val declaredFields = declaredClass.getDeclaredFields()
                for (field in declaredFields) {
                    if (field.getName() == "Timestamp") {
                        val property = field.get(null)
                        return property as? Property
                    }
                }
            }

        }
        return null
    }

    override fun clear(eventCategory: String) {
        this.getDaoForCategory(eventCategory)?.deleteAll()
    }

    override fun count(eventCategory: String): Long {
        return this.getDaoForCategory(eventCategory)?.count() ?: 0L
    }

    override fun delete(event: Event) {
        this.getDaoForCategory(event.getCategory())?.delete(event)
    }

    override fun delete(events: List<Event>) {
        if (events.isEmpty()) {
            return
        }
        // The DAO is chosen from the first event's category only, and every event in the list goes
        // to that DAO.
        val dao = this.getDaoForCategory(events[0].getCategory())
        if (dao != null) {
            events.forEach { dao.delete(it) }
        }
    }

    /**
     * Returns null if the category, context, registry entry or session is missing, or if the
     * session's DAO is not an AbstractDao. The cast to Any type parameters is unchecked.
     */
    fun getDaoForCategory(category: String?): AbstractDao<Any, Any>? {
        if (category != null) {
            val context = this.mosesContext
            if (context != null) {
                val eventInfo = context.getEventRegistry()?.getEventInfo(category)
                if (eventInfo != null) {
                    val dao = this.daoSession?.getDao(eventInfo.type)
                    if (dao is AbstractDao<*, *>) {
                        return (dao as? AbstractDao<Any, Any>)
                    }
                }
            }
        }
        return null
    }

    override fun insert(event: Event) {
        this.getDaoForCategory(event.getCategory())?.insert(event)
    }

    override fun insert(events: List<Event>) {
        if (events.isEmpty()) {
            return
        }
        // As in the list delete, the first event's category decides the DAO for the whole list.
        val dao = this.getDaoForCategory(events[0].getCategory())
        if (dao != null) {
            events.forEach {
                dao.insert(it)
            }
        }
    }

    override fun onAttached(mosesContext: MosesContext) {
        this.mosesContext = mosesContext
        // A new session is created on each attach, for the given database name and version.
        this.daoSession = this.daoSessionCreator(mosesContext.context, this.databaseName, this.databaseVersion)
    }

    override fun onDetached() {
        // The context is kept, but with no session every DAO lookup and rawQuery does nothing.
        this.daoSession = null
    }

    override fun query(eventCategory: String, condition: QueryCondition): List<Event> {
        val dao = this.getDaoForCategory(eventCategory)
        val builder = dao?.queryBuilder()
        if (builder != null) {
            dao?.let { getTimestampProperty(it) }?.let { timestampProperty ->
                if (condition.timeAsc) {
                    builder.orderAsc(timestampProperty)
                } else {
                    builder.orderDesc(timestampProperty)
                }
            }
            // A limit of zero or less means the query is not limited.
            if (condition.limit > 0) {
                builder.limit(condition.limit)
            }
            return builder.build().list() as List<Event>
        }
        return emptyList()
    }

    fun rawQuery(query: String, selection: Array<String>, withCursor: (Cursor) -> Unit) {
        // use closes the cursor after the callback returns, even if the callback throws.
        this.daoSession?.database?.rawQuery(query, selection)?.use { cursor ->
            if (cursor != null) {
                withCursor.invoke(cursor)
            }
        }
    }

    override fun trim(eventCategory: String, size: Long) {
        // Example: with a count of 250 and a size of 20, the loop deletes 100, then 100, then 30,
        // and numRemain goes 250 to 150 to 50 to 20, where it stops.
        var numRemain = this.count(eventCategory)
        if (numRemain <= size) {
            return
        }
        do {
            val tobeDeleted = Math.min(numRemain - size, 100)
            this.query(eventCategory, QueryCondition(true, tobeDeleted.toInt())).let {
                this.delete(it)
            }
            // numRemain drops by the planned amount rather than being counted again, so the loop
            // ends even if a query returns fewer events.
            numRemain -= tobeDeleted
        } while (numRemain > size)
    }
}
