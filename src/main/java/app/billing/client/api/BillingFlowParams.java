package app.billing.client.api;

/**
 * Parameters for launching the purchase flow for an item.
 */
public class BillingFlowParams {

    /**
     * When skuDetails is set, getSku and getSkuType read from it and ignore the sku and type
     * fields.
     */
    public String sku;
    public String accountId;
    public String type;
    public String oldSku;
    public SkuDetailsInfo skuDetails;

    public boolean flagged;
    /**
     * A quantity of 0 means none was given; any other value makes hasExtraParams return true.
     */
    public int quantity = 0;

    /**
     * All builder fields are public, and build copies them as they are.
     */
    public static class BillingFlowParamsBuilder {
        public String sku;
        public String accountId;
        public String oldSku;
        public SkuDetailsInfo skuDetails;
        public String type;
        public boolean flagged;
        public int quantity = 0;

        /**
         * Sets the sku details object of the item to buy.
         * Throws if a sku or a type is already set.
         *
         * @param skuDetails the sku details object.
         */
        public BillingFlowParamsBuilder setSkuDetails(SkuDetailsInfo skuDetails) {
            // Throws only if sku or type already holds a value when this is called, so skuDetails
            // cannot be combined with a sku or type set earlier.
            if( sku != null || type != null){
                throw new RuntimeException("Sku or type already set");
            }
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Sets the desired account id for the purchase.
         *
         * @param accountId the external account id.
         */
        public BillingFlowParamsBuilder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            // Each build creates a fresh instance, so later builder changes do not reach params
            // already built.
            BillingFlowParams billingFlowParams = new BillingFlowParams();
            setSku(billingFlowParams, sku);
            setType(billingFlowParams, type);
            BillingFlowParams.setSkuDetails(billingFlowParams, skuDetails);
            setOldSku(billingFlowParams, oldSku);
            BillingFlowParams.setAccountId(billingFlowParams, accountId);
            setFlagged(billingFlowParams, flagged);
            setQuantity(billingFlowParams, quantity);
            return billingFlowParams;
        }
    }

    /**
     * Returns a builder to configure a {@link BillingFlowParams} instance.
     */
    public static BillingFlowParamsBuilder newBuilder() {
        return new BillingFlowParamsBuilder();
    }

    /**
     * Returns {@code null} if the corresponding setter wasn't called on the builder.
     */
    public SkuDetailsInfo getSkuDetails() {
        return skuDetails;
    }

    /**
     * Returns {@code null} if the corresponding setter wasn't called on the builder.
     */
    public String getSku() {
        // skuDetails takes precedence; sku is used only when no details object was given.
        if (skuDetails != null) {
            return skuDetails.getSku();
        }
        return sku;
    }

    public String getSkuType() {
        if (skuDetails != null) {
            // The type comes from the JSON, so a details object without a type gives an empty
            // string, not the type field.
            return skuDetails.getType();
        }
        return type;
    }

    public String getOldSku() {
        return oldSku;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean hasExtraParams() {
        // Only flagged, accountId and quantity count; a request with just sku, type or oldSku has
        // no extra params.
        return flagged || accountId != null || quantity != 0;
    }

    /**
     * Each static setter returns the value it assigned.
     */
    public static String setSku(BillingFlowParams billingFlowParams, String sku) {
        return billingFlowParams.sku = sku;
    }

    public static String setAccountId(BillingFlowParams billingFlowParams, String accountId) {
        return billingFlowParams.accountId = accountId;
    }

    public static String setType(BillingFlowParams billingFlowParams, String type) {
        return billingFlowParams.type = type;
    }

    public static String setOldSku(BillingFlowParams billingFlowParams, String oldSku) {
        return billingFlowParams.oldSku = oldSku;
    }

    public static SkuDetailsInfo setSkuDetails(BillingFlowParams billingFlowParams, SkuDetailsInfo mSkuDetails) {
        return billingFlowParams.skuDetails = mSkuDetails;
    }

    public static boolean setFlagged(BillingFlowParams billingFlowParams, boolean virtualSubs) {
        return billingFlowParams.flagged = virtualSubs;
    }

    public static int setQuantity(BillingFlowParams billingFlowParams, int quantity) {
        return billingFlowParams.quantity = quantity;
    }
}
