// Stand-in for the JMessage SDK's background job type (the SDK can't be had): a call run on a worker thread.
package cn.jpush.im.android.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Task<P, R> {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public abstract R call();

    public static void submit(final Task<Void, Void> task) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                task.call();
            }
        });
    }
}
