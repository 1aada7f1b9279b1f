// Stand-in for the JMessage SDK's task type under its short name (the SDK can't be had): the Task that the
// database layer returns, with the short-named factories and chaining DbOperations calls.
package cn.jpush.im.android.a;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class e<T> extends Task<T> {

    e() {
    }

    /** A completed task holding the value. */
    public static <T> e<T> a(T value) {
        e<T> task = new e<>();
        task.complete(value, null);
        return task;
    }

    /** A task completed by the callable, run on the executor. */
    public static <T> e<T> a(Callable<T> callable, Executor executor) {
        e<T> task = new e<>();
        task.runOn(callable, executor);
        return task;
    }

    /** Continues, on the executor, with the task the continuation returns. */
    public <R> e<R> b(final d<T, ? extends Task<R>> continuation, Executor executor) {
        return continueWithTask(new Continuation<T, Task<R>>() {
            @Override
            public Task<R> then(Task<T> task) throws Exception {
                return continuation.then((e<T>) task);
            }
        }, executor, new e<R>());
    }
}
