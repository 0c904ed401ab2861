package app.push.core;

/**
 * Holder pairing a push token with its sequence number; setters store values as given, without
 * checks.
 */
public class ClientInfo {
    /**
     * push token.
     */
    public String token;

    /**
     * token sequence number.
     */
    public long sequenceNumber;

    /**
     * @return push token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token push token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return token sequence number
     */
    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * @param sequenceNumber token sequence number
     */
    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
