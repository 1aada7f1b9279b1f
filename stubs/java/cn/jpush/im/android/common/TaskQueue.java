// Stand-in for the JMessage SDK internals (the SDK can't be had): the queue of messages that wait until notifying starts.
package cn.jpush.im.android.common;

import java.util.ArrayDeque;

public class TaskQueue {

    private final ArrayDeque<Object> queue = new ArrayDeque<>();

    /** How many items wait. */
    public int count;

    public synchronized void add(Object item) {
        queue.add(item);
        count = queue.size();
    }

    public synchronized boolean hasNext() {
        return !queue.isEmpty();
    }

    public synchronized Object poll() {
        Object item = queue.poll();
        count = queue.size();
        return item;
    }

    public synchronized void clear() {
        queue.clear();
        count = 0;
    }
}
