package com.valvotro.moses2.alilog2.conf

import com.valvotro.moses2.alilog2.event.AliLog2Event

/**
 * A policy filter: matches events of [module], and of [subModule] too when that is given.
 */
class ModuleRule : Rule {
    var module: String? = null
    var subModule: String? = null

    override fun check(event: AliLog2Event): Boolean {
        return module == event.module && (subModule == null || subModule == event.subModule)
    }
}
