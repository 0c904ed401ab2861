package app.billing.client.api;

/**
 * Listener for the result of a consume operation
 */
public interface ConsumeListener {
    /**
     * Callback result of a consume operation
     *
     * @param responseCode response code
     * @param purchaseToken a token identifying the purchase to be removed
     */
    void onConsumeResponse(int responseCode, String purchaseToken);
}
