package app.billing.client.api;

import java.util.List;

/**
 * Listener receiving the result of a purchase history query.
 */
public interface PurchaseHistoryListener {
    /**
     * The purchase list arrives in the same call as its response code.
     */
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
