package org.talleto.event.queue;

/**
 * Returned by QueueOperations.getQueueStatus(); only NOT_AVAILABLE is for an unregistered queue.
 */
public enum QueueStatus {
    /**
     * The queue is not registered.
     */
    NOT_AVAILABLE,

    /**
     * Set at the registration of the queue.
     */
    NEW_MARKER,

    /**
     * There was data loss.
     */
    DATA_LOST,

    /**
     * Signal that queue size is about to be overflown.
     */
    ERROR_OVERFLOW,

    /**
     * No error found.
     */
    OK
}
