package com.valvotro.moses2.support.util

import java.util.UUID

/**
 * 事件唯一标识生成器。
 */
object EventUuidGenerator {
    /**
     * A random UUID without dashes, unique for each event.
     */
    @JvmStatic
    fun generate(): String = UUID.randomUUID().toString().replace("-", "")
}
