package app.billing.client.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold setting for querying sku information for in-app purchases.
 * Provides the following parameters:
 * <ul>
 * <li> A list of SKUs to query.
 * <li> The type of the products.
 * </ul>
 */
public class SkuDetailsParams {
    public List<String> skus;
    public String skuType;

    public static class SkuDetailsParamsBuilder {
        public List<String> skus;
        public String skuType;

        /**
         * Sets ID of SKUs one wants to query.
         *
         * @param skus list of SKUs string ID
         * @return SkuDetailsParamsBuilder itself
         */
        public SkuDetailsParamsBuilder setSkus(List<String> skus) {
            // The list is held by reference until build, which copies it.
            this.skus = skus;
            return this;
        }

        /**
         * Sets the type of the SKUs in the request.
         *
         * @param skuType string for type of SKUs
         * @return SkuDetailsParamsBuilder itself
         */
        public SkuDetailsParamsBuilder setSkuType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        /**
         * Creates a {@link SkuDetailsParams} reference. Invoke {@link
         * BillingClient#querySkuDetailsAsync(SkuDetailsParams, SkuDetailsListener)}
         * with this reference.
         */
        public SkuDetailsParams build() {
            // skus must be set before this: copying a null list throws NullPointerException.
            // skuType may stay null.
            SkuDetailsParams params = new SkuDetailsParams();
            SkuDetailsParams.setSkuType(params, skuType);

            // Copies the list so later changes to it do not affect the params
            SkuDetailsParams.setSkus(params, new ArrayList<>(skus));

            return params;
        }
    }

    /**
     * Creates {@link SkuDetailsParamsBuilder} reference.
     */
    public static SkuDetailsParamsBuilder newBuilder() {
        return new SkuDetailsParamsBuilder();
    }

    /**
     * Returns SKU type of the request.
     */
    public String getSkuType() {
        return skuType;
    }

    /**
     * Returns list of SKUs string to query.
     */
    public List<String> getSkus() {
        // Returns the stored copy, so changes made by the caller alter this params object.
        return skus;
    }

    public static String setSkuType(SkuDetailsParams skuDetailsParams, String skuType) {
        return skuDetailsParams.skuType = skuType;
    }

    /**
     * The raw List type means the element type is not checked at compile time.
     */
    public static List setSkus(SkuDetailsParams skuDetailsParams, List skus) {
        return skuDetailsParams.skus = skus;
    }
}
