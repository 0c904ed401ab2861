package app.billing.client.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app purchase: the store's purchase data and its signature.
 */
public class Purchase {
    public final String json;
    public final String signature;
    public final JSONObject jsonObject;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = jsonPurchaseInfo;
        this.signature = signature;
        jsonObject = new JSONObject(json);
    }

    public String getPurchaseToken() {
        return jsonObject.optString("purchaseToken");
    }

    /**
     * Result of a purchases query: the response code and the purchases owned.
     */
    public static class PurchasesResult {
        public final int responseCode;
        public final List<Purchase> purchasesList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
