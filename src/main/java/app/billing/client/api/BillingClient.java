package app.billing.client.api;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClientImpl;

/**
 * The builder below is how instances are made, and it always returns a BillingClientImpl.
 */
public abstract class BillingClient {

    public abstract boolean isReady();

    public abstract void consumeAsync(final String purchaseToken, final ConsumeListener listener);

    public abstract void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsListener listener);

    public abstract void startConnection(BillingSetupListener listener);

    public abstract void endConnection();

    /**
     * Create a Builder that you can use to configure and create an instance of BillingClient.
     *
     * @param context context for the client.
     */
    public static BillingClientBuilder newBuilder(Context context) {
        // A null context is accepted here and rejected only when build is called.
        return new BillingClientBuilder(context);
    }

    /**
     * Builder to configure and create a BillingClient instance.
     */
    public static final class BillingClientBuilder {
        public final Context context;
        public PurchasesUpdatedListener listener;

        public BillingClientBuilder(Context context) {
            this.context = context;
        }

        /**
         * Creates a configured instance of BillingClient.
         * <p>{@link BillingClientBuilder#setListener(PurchasesUpdatedListener)} must be called
         * first, otherwise an {@link IllegalArgumentException} is thrown.
         */
        public BillingClient build() {
            // The context is checked first, so a missing context is reported even when the
            // listener is also missing.
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException(
                        "Please provide a valid listener for purchases updates.");
            }
            // Each call creates a new client from the current context and listener.
            return new BillingClientImpl(context, listener);
        }

        /**
         * A null listener is accepted here but makes build throw. Returns the builder for
         * chaining.
         */
        public BillingClientBuilder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Launch the billing flow for a purchase.
     *
     * @param activity is an activity to start billing flow
     * @param params   parameters of the purchase
     * @return response code
     */
    public abstract int launchBillingFlow(Activity activity, final BillingFlowParams params);

    /**
     * Get purchases for the given SKU type.
     *
     * @param skuType type of the SKUs
     * @return the purchases result
     */
    public abstract Purchase.PurchasesResult queryPurchases(final String skuType);

    /**
     * Get the purchase history for the given SKU type and pass it to the given
     * {@link PurchaseHistoryListener}.
     *
     * @param skuType         type of the SKUs
     * @param historyListener implementation of {@link PurchaseHistoryListener} to catch purchases
     *                        history response
     */
    public abstract void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryListener historyListener);
}
