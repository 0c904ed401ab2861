/*
 * Marker interface with no members; FailureNotifier casts a dispatcher's SyncToken to TaskLatch.
 */
package app.push.core;

public interface SyncToken {
}
