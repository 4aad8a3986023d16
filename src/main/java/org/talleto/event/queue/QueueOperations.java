package org.talleto.event.queue;

/**
 * Operations for controlling a single queue.
 */
public interface QueueOperations {

    /**
     * Pauses event acquiring until proceed() is called.
     */
    void pause();

    /**
     * Resumes event acquiring.
     */
    void proceed();

    /**
     * Deletes all un-processed events, but leaves the queue registered.
     */
    void reset();

    boolean isPaused();

    int getEventQueueSize();

    QueueStatus getQueueStatus();

    /**
     * Clears only the status; reset() removes pending events and leaves the status alone.
     */
    void resetStatus();
}
