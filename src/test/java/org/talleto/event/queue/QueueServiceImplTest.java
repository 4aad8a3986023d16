/*
 * Checks the queue service with an identity decorator and a size limit of 3: registration,
 * filtering, batching by the first path character, pausing, resetting and the status changes on
 * overflow and on rejected work.
 */
package org.talleto.event.queue;

import static org.junit.jupiter.api.Assertions.*;
import static org.talleto.event.queue.QueueCursorType.*;
import static org.talleto.event.queue.QueueStatus.*;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.talleto.event.queue.QueueEventAggregatorConfig.QueueEventAggregatorExecutorConfig;

class QueueServiceImplTest {
    private final QueueServiceImpl service = new QueueServiceImpl(runnable -> runnable);
    private final QueueEventAggregatorConfig aggregatorConfig = new QueueEventAggregatorConfig(
            QueueEventAggregatorExecutorConfig.builder().packageType("t").build(),
            (event, keys) -> keys.add(event.getPath().substring(0, 1)));
    /**
     * Maps repository, cursor type and batch key to the executing thread's name without trailing
     * digits plus the batch's paths.
     */
    private final Map<String, String> batches = new ConcurrentHashMap<>();

    private QueueOperations queue(String repoKey, QueueCursorType type, String... paths) {
        service.register(repoKey, QueueConfiguration.builder().cursorType(type).aggregatorConfig(aggregatorConfig)
                .filter(e -> !e.getPath().endsWith(".tmp")).maxEventQueueSize(3)
                .implementor((events, key) -> {
                    // A batch under key x fails, which lets a test check that other batches still
                    // run.
                    if (key.equals("x")) {
                        throw new QueueEventException(events.get(0), "fails");
                    }
                    batches.put(repoKey + type + key, Thread.currentThread().getName().replaceAll("\\d+$", "")
                            + events.stream().map(QueueEvent::getPath).toList());
                }).build());
        for (String path : paths) {
            service.addEvent(type, new QueueEvent(repoKey, path));
        }
        return service.getQueueOperations(repoKey, type);
    }

    private void await() throws InterruptedException {
        // Shutting down and awaiting the executor makes every submitted batch finish before the
        // assertions.
        aggregatorConfig.getExecutorService().shutdown();
        assertTrue(aggregatorConfig.getExecutorService().awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    void registersOnceAndDeRegistersTheDefaultQueue() {
        assertEquals(NOT_AVAILABLE, service.getQueueOperations("r", FILE).getQueueStatus());
        queue("r", FILE, "a1");
        // Registering again keeps the first queue, so the event a1 is still there.
        assertEquals(NEW_MARKER, queue("r", FILE).getQueueStatus());
        assertTrue(service.isRegistered("r", FILE, ""));
        assertEquals(1, service.getQueueOperations("r", FILE, "").getEventQueueSize());
        service.deRegister("r", FILE, "");
        assertFalse(service.isRegistered("r", FILE, ""));
    }

    @Test
    void triggersOneBatchPerKeyOfTheRepoAndCursorType() throws InterruptedException {
        // a1 and a2 share key a, b1 forms key b and a.tmp is filtered out; the PROPERTY queue and
        // repository s are not triggered.
        queue("r", FILE, "a1", "b1", "a2", "a.tmp");
        queue("r", PROPERTY, "a3");
        queue("s", FILE, "a4");
        service.triggerQueues("r", FILE);
        await();
        assertEquals(Map.of("rFILEa", "art-pq-t-[a1, a2]", "rFILEb", "art-pq-t-[b1]"), batches);
    }

    @Test
    void pausesResetsAndTracksStatus() {
        QueueOperations ops = queue("r", FILE);
        ops.pause();
        queue("r", FILE, "a1");
        // A paused queue skips draining, so the event stays.
        service.triggerQueuesByTime();
        assertEquals(1, ops.getEventQueueSize());
        ops.proceed();
        assertFalse(ops.isPaused());
        ops.reset();
        assertEquals(0, ops.getEventQueueSize());
        assertEquals(NEW_MARKER, ops.getQueueStatus());
        queue("r", FILE, "a2");
        service.resetQueueIfExist("r", FILE, "");
        assertEquals(0, ops.getEventQueueSize());
        assertEquals(OK, ops.getQueueStatus());
        // After the reset the limit of 3 is reached by a5, then a6 is dropped.
        queue("r", FILE, "a3", "a4", "a5");
        assertEquals(ERROR_OVERFLOW, ops.getQueueStatus());
        queue("r", FILE, "a6");
        assertEquals(DATA_LOST, ops.getQueueStatus());
        ops.resetStatus();
        assertEquals(OK, ops.getQueueStatus());
        assertEquals(3, ops.getEventQueueSize());
        // Once the executor is shut down, submitting the batch is rejected and the drained events
        // count as lost.
        aggregatorConfig.getExecutorService().shutdown();
        service.triggerQueuesByTime();
        assertEquals(DATA_LOST, ops.getQueueStatus());
    }

    @Test
    void triggersGivenReposPastAFailedBatch() throws InterruptedException {
        // x1 goes to the failing batch x while a1 still reaches batch a; the queue of s is left
        // alone.
        queue("r", FILE, "x1", "a1");
        queue("s", FILE, "a2");
        service.triggerQueues(Set.of("r"));
        await();
        assertEquals(Map.of("rFILEa", "art-pq-t-[a1]"), batches);
    }
}
