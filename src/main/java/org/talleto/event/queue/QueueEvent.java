package org.talleto.event.queue;

import lombok.Data;

/**
 * An event on a repository path.
 */
@Data
public class QueueEvent {
    private final String repoKey;
    private final String path;
}
