/*
 * Pairs a callback that sets keys on an event with a thread pool built from executor settings. The
 * pool has a bounded work queue and named daemon threads, and its core threads may expire when
 * idle.
 */
package org.talleto.event.queue;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

@Getter
public class QueueEventAggregatorConfig {
    org.talleto.event.queue.QueueEventAggregator aggregator;
    ExecutorService executorService;

    public QueueEventAggregatorConfig(QueueEventAggregatorExecutorConfig config, org.talleto.event.queue.QueueEventAggregator aggregator) {
        // With the defaults (3 core threads, 5 max, a queue of 5), tasks beyond 3 running ones
        // wait in the queue. Once 5 are queued, up to 2 more threads start, and further
        // submissions go to the executor's default rejection handler.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                config.getCorePoolSize(), config.getMaxThreads(), config.getKeepAliveTimeoutSec(), TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(config.getQueueMaxSize()),
                new BasicThreadFactory.Builder().namingPattern("art-pq-" + config.getPackageType() + "-%d").daemon(true).build());
        // Lets even core threads end after keepAliveTimeoutSec idle seconds, so an idle pool holds
        // no threads.
        executor.allowCoreThreadTimeOut(true);
        this.executorService = executor;
        this.aggregator = aggregator;
    }

    @Builder
    @AllArgsConstructor
    @Getter
    public static class QueueEventAggregatorExecutorConfig {
        @Builder.Default
        private int maxThreads = 5;
        @Builder.Default
        private int corePoolSize = 3;
        @Builder.Default
        private long keepAliveTimeoutSec = 30;
        @Builder.Default
        private int queueMaxSize = 5;
        @Builder.Default
        private String packageType = "";
    }

    @FunctionalInterface
    public interface QueueEventAggregator {
        void setKeys(QueueEvent event, Set<String> keys);
    }
}
