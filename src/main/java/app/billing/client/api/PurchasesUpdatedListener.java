package app.billing.client.api;

import java.util.List;

/**
 * Callback to receive updates for a purchase flow.
 */
public interface PurchasesUpdatedListener {
    /**
     * Implement this method to get notifications for purchases updates.
     *
     * @param responseCode   response code of the updated purchase
     * @param purchases list of updated purchases
     */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
