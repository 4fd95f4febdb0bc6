package com.valvotro.moses2.storage

import com.valvotro.moses2.MosesComponent
import com.valvotro.moses2.event.Event

/**
 * 事件存储：按分类保存待上报的事件。
 */
interface EventStorage : MosesComponent {
    fun insert(event: Event)

    fun insert(events: List<Event>)

    fun delete(event: Event)

    fun delete(events: List<Event>)

    fun query(eventCategory: String, condition: QueryCondition): List<Event>

    fun count(eventCategory: String): Long

    /**
     * Removes the oldest events of the category until at most [size] remain.
     */
    fun trim(eventCategory: String, size: Long)

    fun clear(eventCategory: String)
}
