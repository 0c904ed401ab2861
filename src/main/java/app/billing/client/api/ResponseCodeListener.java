package app.billing.client.api;

/**
 * Listener receiving a response code.
 */
public interface ResponseCodeListener {
    /**
     * Only the code is delivered, with no data attached.
     */
    void onResponseCode(int responseCode);
}
