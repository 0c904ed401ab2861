package app.billing.client.api;

/*
 * Listening client connection events
 */
public interface BillingSetupListener {
    /**
     * One listener receives both disconnection and setup completion.
     */
    void onBillingServiceDisconnected();
    void onBillingSetupFinished(int responseCode);
}
