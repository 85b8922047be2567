package com.welronix.bpo.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Runs work off the main thread; a task not yet finished can be cancelled by removeTask. */
public class BackgroundTaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<Runnable, Future<?>> TASKS = new ConcurrentHashMap<>();

    public static void execute(final Runnable task) {
        Future<?> future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    TASKS.remove(task);
                }
            }
        });
        TASKS.put(task, future);
        if (future.isDone()) {
            TASKS.remove(task);
        }
    }

    public static void removeTask(Runnable task) {
        Future<?> future = TASKS.remove(task);
        if (future != null) {
            future.cancel(true);
        }
    }
}
