/*
 * Registers one queue for repository libs, queues five file events, triggers it and prints each
 * batch from the executor thread, then the queue's status and size.
 */
package org.talleto.event.queue.example;

import static org.talleto.event.queue.QueueCursorType.FILE;

import java.util.concurrent.TimeUnit;

import org.talleto.event.queue.QueueConfiguration;
import org.talleto.event.queue.QueueEvent;
import org.talleto.event.queue.QueueEventAggregatorConfig;
import org.talleto.event.queue.QueueEventAggregatorConfig.QueueEventAggregatorExecutorConfig;
import org.talleto.event.queue.QueueEventException;
import org.talleto.event.queue.QueueOperations;
import org.talleto.event.queue.QueueServiceImpl;

public class QueueExample {
    public static void main(String[] args) throws InterruptedException {
        QueueServiceImpl service = new QueueServiceImpl(runnable -> runnable);
        QueueEventAggregatorConfig aggregatorConfig = new QueueEventAggregatorConfig(
                QueueEventAggregatorExecutorConfig.builder().packageType("maven").build(),
                (event, keys) -> keys.add(event.getPath().split("/")[0]));
        service.register("libs", QueueConfiguration.builder()
                .cursorType(FILE)
                .filter(event -> !event.getPath().endsWith(".tmp"))
                .aggregatorConfig(aggregatorConfig)
                .implementor((events, key) -> {
                    System.out.println(Thread.currentThread().getName() + " " + key + " " + events);
                    // The failure of batch b is caught and logged by the service; batches a and c
                    // still print.
                    if (key.equals("b")) {
                        throw new QueueEventException(events.get(0), "cannot index");
                    }
                }).build());
        // c/4.tmp is rejected by the filter, leaving batches a, b and c.
        for (String path : new String[]{"a/1.jar", "b/broken.jar", "a/2.jar", "c/3.jar", "c/4.tmp"}) {
            service.addEvent(FILE, new QueueEvent("libs", path));
        }
        service.triggerQueues("libs", FILE);
        // Waiting for the executor lets every batch print before the final line, which shows size
        // 0 because the trigger drained the list.
        aggregatorConfig.getExecutorService().shutdown();
        aggregatorConfig.getExecutorService().awaitTermination(10, TimeUnit.SECONDS);
        QueueOperations queue = service.getQueueOperations("libs", FILE);
        System.out.println("status " + queue.getQueueStatus() + ", size " + queue.getEventQueueSize());
    }
}
