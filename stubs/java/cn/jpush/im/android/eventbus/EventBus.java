// Stand-in for the JMessage SDK internals (the SDK can't be had): the event bus that hands SDK and app events to registered receivers. A receiver's public one-argument
// methods named onEvent run on the posting thread, onEventMainThread on the main thread, and
// onEventBackgroundThread / onEventAsync on a worker thread; each gets the events its parameter type accepts.
package cn.jpush.im.android.eventbus;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.message.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {

    private static final String TAG = "EventBus";
    private static volatile EventBus defaultInstance;

    private final List<Object> receivers = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * A receiver registered twice is silently ignored here, while greenrobot EventBus, whose
     * onEvent naming this follows, throws for it.
     */
    public synchronized void register(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregister(Object receiver) {
        receivers.remove(receiver);
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(receivers);
        }
        for (Object receiver : targets) {
            for (Method method : receiver.getClass().getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || !method.getName().startsWith("onEvent")
                        || method.getParameterTypes().length != 1
                        || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                dispatch(receiver, method, event);
            }
        }
    }

    private void dispatch(final Object receiver, final Method method, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(receiver, event);
                } catch (IllegalAccessException e) {
                    Logger.error(TAG, "cannot call " + method, e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    Logger.error(TAG, method + " failed", cause);
                }
            }
        };
        String name = method.getName();
        if (name.equals("onEventMainThread")) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                call.run();
            } else {
                new Handler(Looper.getMainLooper()).post(call);
            }
        } else if (name.equals("onEventBackgroundThread") || name.equals("onEventAsync")) {
            // onEventBackgroundThread always uses this one worker here; greenrobot EventBus runs
            // it on the posting thread when that isn't the main thread, and gives onEventAsync
            // pool threads.
            worker.execute(call);
        } else if (name.equals("onEvent")) {
            call.run();
        }
    }
}
