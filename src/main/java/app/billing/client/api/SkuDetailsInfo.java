/*
 * Wraps one JSON text describing a product listing and parses it once in the constructor, so every
 * getter reads from the same parsed object. The string getters use optString, which returns an
 * empty string when a key is absent. Equality and hashing use the raw text instead of the parsed
 * fields. The nested SkuDetailsResult pairs a response code with a list of these objects.
 */
package app.billing.client.api;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents in-app product's listing details.
 */
public class SkuDetailsInfo {
    public final String json;
    public final JSONObject jsonObject;

    /**
     * Malformed text makes the JSONObject constructor throw JSONException, so a built instance
     * always holds a parsed object.
     */
    public SkuDetailsInfo(String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        jsonObject = new JSONObject(json);
    }

    public String getType() {
        return jsonObject.optString("type");
    }

    public String getIntroductoryPricePeriod() {
        return jsonObject.optString("introductoryPricePeriod");
    }

    /**
     * Needed because getRewardToken returns an empty string both when the key is missing and when
     * it is present but empty.
     */
    public boolean hasRewardToken() {
        return jsonObject.has("rewardToken");
    }

    public String getRewardToken() {
        return jsonObject.optString("rewardToken");
    }

    public String getDescription() {
        return jsonObject.optString("description");
    }

    public String getPrice() {
        return jsonObject.optString("price");
    }

    /**
     * optLong yields 0 when the key is missing or not numeric, so 0 cannot be told apart from an
     * absent price.
     */
    public long getPriceAmountMicros() {
        return jsonObject.optLong("price_amount_micros");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SkuDetailsInfo.class != obj.getClass()) {
            return false;
        }
        SkuDetailsInfo other = (SkuDetailsInfo) obj;
        // Compares the exact text, so two listings with the same fields in a different key order
        // or spacing are not equal.
        return TextUtils.equals(json, other.json);
    }

    public String getIntroductoryPrice() {
        return jsonObject.optString("introductoryPrice");
    }

    public String getSku() {
        return jsonObject.optString("productId");
    }

    @Override
    public int hashCode() {
        // Hashes the same raw text that equals compares, which keeps the two consistent for
        // hash-based collections.
        return json.hashCode();
    }

    public String getFreeTrialPeriod() {
        return jsonObject.optString("freeTrialPeriod");
    }

    /**
     * Returned as text, unlike getPriceAmountMicros, so callers must parse it themselves.
     */
    public String getIntroductoryPriceAmountMicros() {
        return jsonObject.optString("introductoryPriceAmountMicros");
    }

    public String getSubscriptionPeriod() {
        return jsonObject.optString("subscriptionPeriod");
    }

    public String getTitle() {
        return jsonObject.optString("title");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }

    public String getPriceCurrencyCode() {
        return jsonObject.optString("price_currency_code");
    }

    public String getIntroductoryPriceCycles() {
        return jsonObject.optString("introductoryPriceCycles");
    }

    /**
     * Plain holder whose fields are public and set only by the constructor here.
     */
    public static class SkuDetailsResult {
        public List<SkuDetailsInfo> skuDetailsList;
        public int responseCode;

        public SkuDetailsResult(int responseCode, List<SkuDetailsInfo> skuDetailsList) {
            this.skuDetailsList = skuDetailsList;
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<SkuDetailsInfo> getSkuDetailsList() {
            return skuDetailsList;
        }

    }
}
