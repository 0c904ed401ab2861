/*
 * Abstract handle that the send methods return so a caller can stop an asynchronous task; EMPTY
 * and fromRunnable both give subclasses that declare no members.
 */
package else_.import_.do_.else_.message;

/**
 * 用于取消在`异步方法`中开始的异步任务<br>
 */
public abstract class Cancelable {

    public static Cancelable fromRunnable(final Runnable runnable) {
        return new Cancelable() {
        };
    }


    public static final Cancelable EMPTY = new Cancelable() {
    };
}
