package case_.do_.do_.anr;

/**
 * Abstracts a target thread: it reports which thread runs the tasks and queues a Runnable onto it.
 */
public interface ThreadPoster {
    Thread getThread2();
    void post(Runnable task);
}
