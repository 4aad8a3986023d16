package org.talleto.event.queue;

/**
 * The event stream that a queue reads.
 */
public enum QueueCursorType {
    FILE, PROPERTY
}
