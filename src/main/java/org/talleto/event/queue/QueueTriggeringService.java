package org.talleto.event.queue;

import java.util.Set;

/**
 * Triggers the handling of queued events.
 */
public interface QueueTriggeringService {

    /**
     * Will try to trigger all queued events.
     */
    void triggerQueuesByTime();

    /**
     * Will trigger relevant events.
     */
    void triggerQueues(String repoKey, QueueCursorType cursorType);

    /**
     * Will trigger the queues of the given repositories.
     */
    void triggerQueues(Set<String> repoKeys);

    /**
     * Triggers constant queues; does nothing by default.
     */
    default void triggerConstantQueues() {
    }
}
