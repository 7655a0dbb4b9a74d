/*
 * Runs a value-returning task through an implementation and returns its result.
 */
package app.sync;

public interface SyncRunner {
    interface Task<T> {
        T execute();
    }

    <T> T executeAndGet(Task<T> task);
}
