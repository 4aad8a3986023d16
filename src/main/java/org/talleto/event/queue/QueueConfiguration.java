/*
 * Carries one queue's settings through a builder; unset fields default to an empty name, a filter
 * that accepts every event and a limit of 10000 queued events.
 */
package org.talleto.event.queue;

import lombok.Builder;
import lombok.Getter;

/**
 * What QueueService.register needs to create a queue.
 */
@Builder
@Getter
public class QueueConfiguration {
    private QueueCursorType cursorType;
    @Builder.Default
    private String queueName = "";
    @Builder.Default
    private QueueEventFilter filter = event -> true;
    private QueueEventAggregatorConfig aggregatorConfig;
    private QueueEventImplementor implementor;
    @Builder.Default
    private int maxEventQueueSize = 10000;
}
