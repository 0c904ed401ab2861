/*
 * Holds the most recent message ids up to a fixed capacity in a set sorted largest first, so the
 * largest id is first() and the smallest is last(). Both methods are synchronized on the instance,
 * so one window can be shared by handlers on different threads.
 */
package app.net.conn.core.handler.unique;

import java.util.Optional;

import app.codec.util.AppUtils;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public class MsgIdWindow
{

    public final SortedSet<Long> ids = new TreeSet<>(Collections.reverseOrder());

    public final int capacity;

    public MsgIdWindow(int capacity)
    {
        AppUtils.requireState(capacity > 0);
        this.capacity = capacity;
    }

    public synchronized Optional<Long> getLargest()
    {
        if (ids.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(ids.first());
    }

    // 已存在则返回true；新id加入后超出容量时丢弃最小的id
    public synchronized boolean checkAndAdd(long arg)
    {
        if (ids.contains(arg)) {
            return true;
        }
        ids.add(arg);
        // With capacity 3 holding 9, 7, 5, adding 8 evicts 5; adding 4 instead is inserted and
        // evicted at once, yet still returns false.
        if (ids.size() > capacity) {
            Long smallest = ids.last();
            ids.remove(smallest);
        }
        return false;
    }
}
