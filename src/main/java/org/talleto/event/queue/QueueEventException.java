package org.talleto.event.queue;

import javax.annotation.Nonnull;

/**
 * An exception that can be thrown from a queue event handler to mark that the event could not be handled.
 */
public class QueueEventException extends RuntimeException {

    private final QueueEvent failedEvent;
    private final boolean omitError;

    /**
     * Defaults omitError to false.
     */
    public QueueEventException(@Nonnull QueueEvent queueEvent, String errorMessage) {
        this(queueEvent, errorMessage, false);
    }

    public QueueEventException(@Nonnull QueueEvent queueEvent, String errorMessage, boolean omitError) {
        super(errorMessage);
        this.failedEvent = queueEvent;
        this.omitError = omitError;
    }

    @Nonnull
    public QueueEvent getFailedEvent() {
        return failedEvent;
    }

    public boolean isOmitError() {
        return omitError;
    }

    @Override
    public String toString() {
        // Puts the failed event first, as "[event] class: message", so the log line shows which
        // event failed.
        return String.format("[%s] %s: %s", failedEvent, getClass().getName(), getMessage());
    }
}
