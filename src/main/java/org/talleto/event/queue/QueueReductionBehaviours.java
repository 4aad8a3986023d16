package org.talleto.event.queue;

/**
 * Queue event reduction behaviours.
 */
public enum QueueReductionBehaviours {
    /**
     * Code that converts between constants and strings relies on these exact names.
     */
    None, Basic, IncrementalIndex, FederatedReplication
}
