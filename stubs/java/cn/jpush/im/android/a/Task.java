// Stand-in for the JMessage SDK's task type (the SDK can't be had): the result of a piece of work that may
// still be running, and work chained after it.
package cn.jpush.im.android.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class Task<T> {

    /** Runs continuations on the thread that completes the task. */
    static final Executor IMMEDIATE = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private final Object lock = new Object();
    private boolean completed;
    private T result;
    private Exception error;
    private List<Runnable> continuations = new ArrayList<>();

    protected Task() {
    }

    public static <T> Task<T> forResult(T value) {
        Task<T> task = new Task<>();
        task.complete(value, null);
        return task;
    }

    final void runOn(final Callable<T> callable, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    complete(callable.call(), null);
                } catch (Exception e) {
                    complete(null, e);
                }
            }
        });
    }

    public T getResult() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception getError() {
        synchronized (lock) {
            return error;
        }
    }

    /** Continues with the continuation's value once this task completes. */
    public <R> Task<R> c(Continuation<T, R> continuation) {
        return continueWith(continuation, IMMEDIATE, new Task<R>());
    }

    /** Continues with the task the continuation returns, completing when that one does. */
    public <R> Task<R> d(Continuation<T, Task<R>> continuation) {
        return continueWithTask(continuation, IMMEDIATE, new Task<R>());
    }

    final <R, N extends Task<R>> N continueWith(final Continuation<T, R> continuation, final Executor executor, final N next) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            next.complete(continuation.then(Task.this), null);
                        } catch (Exception e) {
                            next.complete(null, e);
                        }
                    }
                });
            }
        });
        return next;
    }

    final <R, N extends Task<R>> N continueWithTask(final Continuation<T, ? extends Task<R>> continuation, final Executor executor, final N next) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Task<R> inner;
                        try {
                            inner = continuation.then(Task.this);
                        } catch (Exception e) {
                            next.complete(null, e);
                            return;
                        }
                        if (inner == null) {
                            next.complete(null, null);
                            return;
                        }
                        inner.whenDone(new Runnable() {
                            @Override
                            public void run() {
                                next.complete(inner.getResult(), inner.getError());
                            }
                        });
                    }
                });
            }
        });
        return next;
    }

    private void whenDone(Runnable action) {
        synchronized (lock) {
            if (!completed) {
                continuations.add(action);
                return;
            }
        }
        action.run();
    }

    final void complete(T value, Exception e) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (completed) {
                return;
            }
            completed = true;
            result = value;
            error = e;
            toRun = continuations;
            continuations = null;
            lock.notifyAll();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }
}
