package com.valvotro.moses2.strategy;

import b.a.CollectionsKt;
import b.f.b.Intrinsics;
import b.Metadata;

import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.event.EventConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@Metadata(
        a = {1, 1, 13},
        b = {"\u00004\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010%\n\u0002\u0010\u000e\n\u0002\u0010#\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0005\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\fH\u0016J\u0016\u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u00072\u0006\u0010\u0010\u001a\u00020\u0004J\u0012\u0010\u0011\u001a\u0004\u0018\u00010\u00042\b\u0010\u0003\u001a\u0004\u0018\u00010\u0004J\u0016\u0010\u0012\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u00072\u0006\u0010\u0010\u001a\u00020\u0004R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R \u0010\u0005\u001a\u0014\u0012\u0004\u0012\u00020\u0007\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00040\b0\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0013"},
        c = {"Lcom/valvotro/moses2/strategy/StrategyManager;", "Lcom/valvotro/moses2/event/EventConsumer;", "()V", "fallback", "Lcom/valvotro/moses2/strategy/Strategy;", "strategies", "", "", "", "handle", "", "event", "Lcom/valvotro/moses2/event/Event;", "registerStrategy", "", "category", "strategy", "setFallbackStrategy", "unregisterStrategy", "moses-core_release"}
)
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
            Set set = (Set)this.strategies.get(category);
            if(set != null) {
                if(set.size() > 1) {
                    // several strategies share the category, so each one gets its own copy
                    Iterator iterator = set.iterator();

                    while(iterator.hasNext()) {
                        Strategy strategy = (Strategy)iterator.next();
                        strategy.handle(event.copy());
                    }

                    handled = true;
                } else if(set.size() == 1) {
                    ((Strategy)CollectionsKt.b(set)).handle(event);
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
            Set<Strategy> set = (Set)this.strategies.get(category);
            if(set == null) {
                set = (Set)(new HashSet());
                this.strategies.put(category, set);
            }

            if(((Set)set).contains(strategy)) {
                throw new IllegalArgumentException("Duplicate strategy is added to category " + category);
            } else {
                boolean added = ((Set)set).add(strategy);
                if(added) {
                    strategy.setCategory(category);
                }

                return added;
            }
        }
    }

    public final Strategy setFallbackStrategy(Strategy fallback) {
        if(fallback != null) {
            Iterator setIterator = this.strategies.values().iterator();

            while(setIterator.hasNext()) {
                Set value = (Set)setIterator.next();
                Iterator strategyIterator = value.iterator();

                while(strategyIterator.hasNext()) {
                    Strategy strategy = (Strategy)strategyIterator.next();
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
        Set set = (Set)this.strategies.get(category);
        return set != null ? set.remove(strategy) : false;
    }

    public StrategyManager() {
        Map map = (Map)(new HashMap());
        this.strategies = map;
    }
}
