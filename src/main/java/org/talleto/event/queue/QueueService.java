package org.talleto.event.queue;

/**
 * Creates queues and provides access to existing queues to control them.
 */
public interface QueueService {

    /**
     * Get the queue operations for the specified key.
     */
    QueueOperations getQueueOperations(String repoKey, QueueCursorType cursorType, String queueName);

    /**
     * Get the default queue, whose name is the empty string.
     */
    default QueueOperations getQueueOperations(String repoKey, QueueCursorType type) {
        // The default queue's name is "", so ("r", t) and ("r", t, "") address the same queue.
        // register, deRegister and isRegistered need "" passed explicitly to reach it.
        return getQueueOperations(repoKey, type, "");
    }

    /**
     * Create a new queue if it's not registered yet.
     */
    void register(String repoKey, QueueConfiguration configuration);

    /**
     * Remove a registered queue.
     */
    void deRegister(String repoKey, QueueCursorType cursorType, String queueName);

    /**
     * Validate if queue is already registered
     */
    boolean isRegistered(String repoKey, QueueCursorType cursorType, String queueName);

    /**
     * Reset the queue content and status, if the queue exists.
     */
    void resetQueueIfExist(String repoKey, QueueCursorType cursorType, String queueName);

}
