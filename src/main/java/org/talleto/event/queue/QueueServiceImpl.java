/*
 * Keeps the registered queues in a concurrent map keyed by repository, cursor type and queue name,
 * and moves events through them in two stages. addEvent appends each event to every matching queue
 * whose filter accepts it, up to the configured size. A trigger method later drains the chosen
 * queues and groups the drained events into batches by the keys the aggregator assigns. It submits
 * one task per batch, wrapped by the decorator, to the aggregator's executor, where the
 * implementor handles the batch. Each queue guards its event list with its own lock, while the
 * pause and status fields are volatile.
 */
package org.talleto.event.queue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Predicate;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Holds the queues in memory and runs their events through the implementors.
 */
@Slf4j
@RequiredArgsConstructor
public class QueueServiceImpl implements QueueService, QueueTriggeringService {

    private final QueueTriggerDecorator decorator;
    private final Map<List<Object>, Queue> queues = new ConcurrentHashMap<>();

    /**
     * List.of gives a value key compared element by element, and it throws NullPointerException if
     * any of the three parts is null.
     */
    private static List<Object> key(String repoKey, QueueCursorType cursorType, String queueName) {
        return List.of(repoKey, cursorType, queueName);
    }

    @Override
    public QueueOperations getQueueOperations(String repoKey, QueueCursorType cursorType, String queueName) {
        // An unregistered name yields a fresh detached queue with no configuration, which reports
        // NOT_AVAILABLE and whose changes never reach the map.
        Queue queue = queues.get(key(repoKey, cursorType, queueName));
        return queue != null ? queue : new Queue(repoKey, null);
    }

    @Override
    public void register(String repoKey, QueueConfiguration configuration) {
        // A repeated registration under the same key keeps the existing queue, its events and its
        // first configuration.
        queues.computeIfAbsent(key(repoKey, configuration.getCursorType(), configuration.getQueueName()),
                k -> new Queue(repoKey, configuration));
    }

    @Override
    public void deRegister(String repoKey, QueueCursorType cursorType, String queueName) {
        queues.remove(key(repoKey, cursorType, queueName));
    }

    @Override
    public boolean isRegistered(String repoKey, QueueCursorType cursorType, String queueName) {
        return queues.containsKey(key(repoKey, cursorType, queueName));
    }

    @Override
    public void resetQueueIfExist(String repoKey, QueueCursorType cursorType, String queueName) {
        // For an unregistered queue this acts on a detached placeholder, so nothing stored
        // changes.
        QueueOperations queue = getQueueOperations(repoKey, cursorType, queueName);
        queue.reset();
        queue.resetStatus();
    }

    /**
     * Queues the event in the queues of its repository and cursor type whose filter accepts it.
     */
    public void addEvent(QueueCursorType cursorType, QueueEvent event) {
        queues.values().stream()
                .filter(q -> q.isOf(event.getRepoKey(), cursorType) && q.config.getFilter().isRelevant(event))
                .forEach(q -> q.add(event));
    }

    @Override
    public void triggerQueuesByTime() {
        trigger(q -> true);
    }

    @Override
    public void triggerQueues(String repoKey, QueueCursorType cursorType) {
        trigger(q -> q.isOf(repoKey, cursorType));
    }

    @Override
    public void triggerQueues(Set<String> repoKeys) {
        trigger(q -> repoKeys.contains(q.repoKey));
    }

    private void trigger(Predicate<Queue> which) {
        queues.values().stream().filter(which).forEach(Queue::run);
    }

    @RequiredArgsConstructor
    private class Queue implements QueueOperations {
        private final String repoKey;
        private final QueueConfiguration config;
        private final List<QueueEvent> events = new ArrayList<>();
        @Getter
        private volatile boolean paused;
        private volatile QueueStatus queueStatus = QueueStatus.NEW_MARKER;

        @Override
        public QueueStatus getQueueStatus() {
            // A queue without configuration is the placeholder made by getQueueOperations.
            return config == null ? QueueStatus.NOT_AVAILABLE : queueStatus;
        }

        boolean isOf(String repoKey, QueueCursorType cursorType) {
            return this.repoKey.equals(repoKey) && config.getCursorType() == cursorType;
        }

        synchronized void add(QueueEvent event) {
            // With a limit of 3, the third event fills the list and sets ERROR_OVERFLOW; a fourth
            // is dropped and sets DATA_LOST.
            if (events.size() >= config.getMaxEventQueueSize()) {
                queueStatus = QueueStatus.DATA_LOST;
                return;
            }
            events.add(event);
            if (events.size() == config.getMaxEventQueueSize()) {
                queueStatus = QueueStatus.ERROR_OVERFLOW;
            }
        }

        void run() {
            List<QueueEvent> taken;
            // The list is copied and cleared under the lock so add can go on while batches are
            // built; a paused queue keeps its events for a later trigger.
            synchronized (this) {
                if (paused) {
                    return;
                }
                taken = new ArrayList<>(events);
                events.clear();
            }
            QueueEventAggregatorConfig aggregatorConfig = config.getAggregatorConfig();
            Map<String, List<QueueEvent>> batches = new LinkedHashMap<>();
            for (QueueEvent event : taken) {
                Set<String> keys = new LinkedHashSet<>();
                aggregatorConfig.getAggregator().setKeys(event, keys);
                // An event is added to one batch per key, so several keys repeat it and no key
                // drops it; batches and their events keep arrival order.
                keys.forEach(key -> batches.computeIfAbsent(key, k -> new ArrayList<>()).add(event));
            }
            batches.forEach((key, batch) -> {
                try {
                    aggregatorConfig.getExecutorService().execute(decorator.trigger(() -> execute(batch, key)));
                } catch (RejectedExecutionException e) {
                    // The drained events of a rejected batch are not put back, so the status
                    // records their loss.
                    queueStatus = QueueStatus.DATA_LOST;
                }
            });
        }

        private void execute(List<QueueEvent> batch, String key) {
            try {
                // Only QueueEventException is caught here; it is logged unless marked to omit, and
                // the other batches run as separate tasks.
                config.getImplementor().execute(batch, key);
            } catch (QueueEventException e) {
                if (!e.isOmitError()) {
                    log.error(e.toString());
                }
            }
        }

        @Override
        public void pause() {
            paused = true;
        }

        @Override
        public void proceed() {
            paused = false;
        }

        @Override
        public synchronized void reset() {
            events.clear();
        }

        @Override
        public synchronized int getEventQueueSize() {
            return events.size();
        }

        @Override
        public void resetStatus() {
            queueStatus = QueueStatus.OK;
        }
    }
}
