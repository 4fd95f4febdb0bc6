package com.valvotro.moses2.strategy;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.event.EventConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class StrategyManager
        implements EventConsumer {
    private Strategy fallback;
    private final Map<String, Set<Strategy>> strategies;

    @Override
    public void handle(Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        boolean handled = false;
        String category = event.getCategory();
        if(category != null) {
            Set<Strategy> set = this.strategies.get(category);
            if(set != null) {
                if(set.size() > 1) {
                    // several strategies share the category, so each one gets its own copy
                    Iterator<Strategy> iterator = set.iterator();

                    while(iterator.hasNext()) {
                        Strategy strategy = iterator.next();
                        strategy.handle(event.copy());
                    }

                    handled = true;
                } else if(set.size() == 1) {
                    CollectionsKt.first(set).handle(event);
                    handled = true;
                }
            }
        }

        if(!handled) {
            Strategy fallback = this.fallback;
            if(fallback != null) {
                fallback.handle(event);
            }
        }

    }

    public final boolean registerStrategy(String category, Strategy strategy) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        Intrinsics.checkParameterIsNotNull(strategy, "strategy");
        if(strategy == this.fallback) {
            throw new IllegalArgumentException("Can\'t registered a fallback strategy: " + strategy);
        } else {
            Set<Strategy> set = this.strategies.get(category);
            if(set == null) {
                set = new HashSet<>();
                this.strategies.put(category, set);
            }

            if(set.contains(strategy)) {
                throw new IllegalArgumentException("Duplicate strategy is added to category " + category);
            } else {
                boolean added = set.add(strategy);
                if(added) {
                    strategy.setCategory(category);
                }

                return added;
            }
        }
    }

    public final Strategy setFallbackStrategy(Strategy fallback) {
        if(fallback != null) {
            Iterator<Set<Strategy>> setIterator = this.strategies.values().iterator();

            while(setIterator.hasNext()) {
                Set<Strategy> value = setIterator.next();
                Iterator<Strategy> strategyIterator = value.iterator();

                while(strategyIterator.hasNext()) {
                    Strategy strategy = strategyIterator.next();
                    if(fallback == strategy) {
                        throw new IllegalArgumentException("Can\'t set a registered strategy as fallback strategy: " + strategy);
                    }
                }
            }
        }

        Strategy previous = this.fallback;
        this.fallback = fallback;
        return previous;
    }

    public final boolean unregisterStrategy(String category, Strategy strategy) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        Intrinsics.checkParameterIsNotNull(strategy, "strategy");
        Set<Strategy> set = this.strategies.get(category);
        return set != null ? set.remove(strategy) : false;
    }

    public StrategyManager() {
        this.strategies = new HashMap<>();
    }
}
