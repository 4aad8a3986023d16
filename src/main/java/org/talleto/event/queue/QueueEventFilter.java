/*
 * Decides, for each queue event, whether that event is relevant.
 */
package org.talleto.event.queue;

@FunctionalInterface
public interface QueueEventFilter {

    boolean isRelevant(QueueEvent queueEvent);
}
