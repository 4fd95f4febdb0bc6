package com.valvotro.moses2.storage

/**
 * @property timeAsc oldest first when true
 * @property limit the most rows to return; zero or less means no limit
 */
class QueryCondition(val timeAsc: Boolean, val limit: Int)
