// Stand-in for android.arch.core:runtime's ArchTaskExecutor (not served), the executor Room 1.1.1 calls: getInstance(),
// executeOnDiskIO(Runnable) and isMainThread(). Disk work runs at once on the calling thread: Room only hands it
// InvalidationTracker's refresh after a transaction, and the app queries on the main thread anyway.
package android.arch.core.executor;

import android.os.Looper;

public class ArchTaskExecutor {

    private static final ArchTaskExecutor instance = new ArchTaskExecutor();

    private ArchTaskExecutor() {
    }

    public static ArchTaskExecutor getInstance() {
        return instance;
    }

    public void executeOnDiskIO(Runnable runnable) {
        runnable.run();
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
