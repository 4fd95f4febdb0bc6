package com.valvotro.moses2.strategy

import com.valvotro.moses2.MosesComponent
import com.valvotro.moses2.event.EventConsumer

/**
 * 事件处理策略：处理其分类下的事件。
 */
interface Strategy : EventConsumer, MosesComponent {
    /**
     * Set by StrategyManager when the strategy is registered for a category.
     */
    var category: String
}
