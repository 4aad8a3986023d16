/*
 * Handles a batch of events for one queue key and may throw QueueEventException.
 */
package org.talleto.event.queue;

import java.util.List;

@FunctionalInterface
public interface QueueEventImplementor {
    void execute(List<? extends QueueEvent> events, String queueKey) throws QueueEventException;
}
