package app.billing.client.api;

import java.util.List;

/**
 * The details list for a query is delivered in the same call as its response code.
 */
public interface SkuDetailsListener {
    /**
     * Callback for {@link BillingClient#querySkuDetailsAsync(SkuDetailsParams, SkuDetailsListener)}.
     *
     * @param responseCode   response code.
     * @param skuDetailsList list of SkuDetails for skus available for purchase.
     */
    void onSkuDetailsResponse(int responseCode, final List<SkuDetailsInfo> skuDetailsList);
}
