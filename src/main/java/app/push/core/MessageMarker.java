/*
 * Marker type with no members; ResultCallback casts its holder to RequestManager.PendingRequest.
 */
package app.push.core;

public interface MessageMarker {
}
