package app.conn.session;

import app.codec.unsigned.UInt64;

/**
 * Builds a connection bound to the given user id.
 */
public interface ConnectionFactory {
    BaseConnection createConnection(UInt64 longUid);
}
