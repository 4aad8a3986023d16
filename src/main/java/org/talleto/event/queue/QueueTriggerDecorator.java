/*
 * Wraps a Runnable and returns the Runnable to run in its place.
 */
package org.talleto.event.queue;

public interface QueueTriggerDecorator {

    Runnable trigger(Runnable runnable);

}
