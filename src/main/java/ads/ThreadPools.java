/*
 * Creates two executors: a single worker that runs tasks one at a time in submission order, and a
 * fixed pool that runs up to three tasks at once.
 */
package ads;


import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {

    public final Executor singleThreadExecutor;
    public final Executor poolExecutor;

    public ThreadPools() {
        ExecutorService singleThread = Executors.newSingleThreadExecutor();
        ExecutorService pool = Executors.newFixedThreadPool(3);
        this.singleThreadExecutor = singleThread;
        this.poolExecutor = pool;
    }
}
