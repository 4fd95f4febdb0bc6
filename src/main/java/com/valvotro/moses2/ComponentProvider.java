package com.valvotro.moses2;

import com.valvotro.moses2.reporter.EventReporter;
import com.valvotro.moses2.storage.EventStorage;
import com.valvotro.moses2.strategy.Strategy;

/**
 * Lets the app supply its own strategy, storage or reporter for a category; null means use the
 * built-in one.
 */
public interface ComponentProvider {
    Strategy mayProvideStrategy(String category);

    EventStorage mayProvideStorage(String category);

    EventReporter mayProvideReporter(String category);
}
