// Stand-in for the app store's billing service behind BillingClient (Google Play Billing's
// com.android.billingclient.api.BillingClientImpl). There is no store here: the client connects,
// offers no SKUs, owns no purchases, and answers every purchase flow as unavailable (unpaid).
// Only a test's own call to seed() can give it SKUs or owned purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import app.billing.client.api.BillingClient;
import app.billing.client.api.BillingFlowParams;
import app.billing.client.api.BillingSetupListener;
import app.billing.client.api.ConsumeListener;
import app.billing.client.api.Purchase;
import app.billing.client.api.PurchaseHistoryListener;
import app.billing.client.api.PurchasesUpdatedListener;
import app.billing.client.api.SkuDetailsInfo;
import app.billing.client.api.SkuDetailsListener;
import app.billing.client.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingClientImpl extends BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int ITEM_NOT_OWNED = 8;

    private static final List<SkuDetailsInfo> skus = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: what the store offers and what the user owns (empty lists clear it). */
    public static void seed(List<SkuDetailsInfo> offered, List<Purchase> purchases) {
        skus.clear();
        skus.addAll(offered);
        owned.clear();
        owned.addAll(purchases);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(BillingSetupListener setupListener) {
        ready = true;
        setupListener.onBillingSetupFinished(OK);
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsListener skuListener) {
        if (!ready) {
            skuListener.onSkuDetailsResponse(SERVICE_DISCONNECTED, null);
            return;
        }
        List<SkuDetailsInfo> found = new ArrayList<>();
        for (SkuDetailsInfo sku : skus) {
            if (params.getSkus().contains(sku.getSku())) {
                found.add(sku);
            }
        }
        skuListener.onSkuDetailsResponse(OK, found);
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = ready ? BILLING_UNAVAILABLE : SERVICE_DISCONNECTED;
        listener.onPurchasesUpdated(code, null);
        return code;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(OK, new ArrayList<>(owned));
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryListener historyListener) {
        Purchase.PurchasesResult result = queryPurchases(skuType);
        historyListener.onPurchaseHistoryResponse(result.getResponseCode(), result.getPurchasesList());
    }

    @Override
    public void consumeAsync(String purchaseToken, ConsumeListener consumeListener) {
        if (!ready) {
            consumeListener.onConsumeResponse(SERVICE_DISCONNECTED, purchaseToken);
            return;
        }
        int code = ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase);
                code = OK;
                break;
            }
        }
        consumeListener.onConsumeResponse(code, purchaseToken);
    }
}
