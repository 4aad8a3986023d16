package org.talleto.event.queue;

import java.util.Set;

/**
 * Single abstract method, so callers may supply a lambda or method reference.
 */
@FunctionalInterface
public interface QueueEventAggregator {

    /**
     * Sets the keys for a given event.
     *
     */
    void setKeys(QueueEvent event, Set<String> keys);
}
