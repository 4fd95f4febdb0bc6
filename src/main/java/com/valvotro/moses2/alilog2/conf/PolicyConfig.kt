package com.valvotro.moses2.alilog2.conf

/**
 * One report policy of a topic. A policy without [filters] is the topic's default; the others
 * take the events one of their filters matches. [capacity], [interval] (ms) and [batchSize] set
 * up the policy's periodic strategy; left out, the strategy's own defaults and the Moses config
 * apply.
 */
class PolicyConfig {
    var filters: Array<ModuleRule>? = null
    var capacity: Long? = null
    var interval: Long? = null
    var batchSize: Int? = null
}
