/*
 * Holds a task's outcome, either a result or an exception, plus the dispatchers waiting for it,
 * all guarded by one shared lock. Dispatchers added before completion are queued and run later by
 * notifyListeners. Dispatchers added after completion run at once.
 */
package app.push.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TaskCompletion<TResult> {
    public final Object lock = new Object();
    public List<TaskDispatcher<TResult>> listeners = new ArrayList<>();
    public boolean completed;
    public TResult result;
    public Exception exception;

    // Cancellation is not supported.
    public final boolean isCanceled() {
        synchronized (lock) {
            return false;
        }
    }

    public final boolean isSuccessful() {
        synchronized (lock) {
            // A completed task with a null result still counts as successful, provided no
            // exception was stored.
            if (completed && !isCanceled() && exception == null) {
                return true;
            }
            return false;
        }
    }

    public final TaskCompletion<TResult> addListener(TaskDispatcher<TResult> taskDispatcher) {
        synchronized (lock) {
            if (!completed) {
                listeners.add(taskDispatcher);
            } else {
                // Runs on the caller's thread while the lock is held.
                taskDispatcher.dispatch(this);
            }
            return this;
        }
    }

    public final TResult getResult() {
        synchronized (lock) {
            if (exception != null) {
                // Does not check completed, so before completion this returns null.
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public final void notifyListeners() {
        synchronized (lock) {
            Iterator<TaskDispatcher<TResult>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                TaskDispatcher<TResult> next = iterator.next();
                try {
                    next.dispatch(this);
                } catch (RuntimeException e) {
                    // A throwing dispatcher stops the loop, so later dispatchers are skipped and
                    // listeners is not cleared.
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // After this, completed must be true, otherwise addListener would add to a null list.
            listeners = null;
        }
    }
}
