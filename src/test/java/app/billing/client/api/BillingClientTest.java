package app.billing.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClientImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The billing client as a store page would use it, over the unpaid store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingClientTest {
    private final List<String> events = new ArrayList<>();

    @After
    public void clearStore() {
        BillingClientImpl.seed(Collections.emptyList(), Collections.emptyList());
    }

    private BillingClient connect() {
        Context app = RuntimeEnvironment.getApplication();
        BillingClient client = BillingClient.newBuilder(app)
                .setListener((code, purchases) -> events.add("updated " + code + " " + purchases)).build();
        client.startConnection(new BillingSetupListener() {
            @Override public void onBillingServiceDisconnected() { events.add("disconnected"); }
            @Override public void onBillingSetupFinished(int code) { events.add("setup " + code); }
        });
        return client;
    }

    @Test
    public void anUnpaidStoreConnectsOffersNothingAndRefusesThePurchase() {
        BillingClient client = connect();
        assertTrue(client.isReady());
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkus(Collections.singletonList("vip"))
                .setSkuType("inapp").build(), (code, list) -> events.add("skus " + code + " " + list));
        Purchase.PurchasesResult owned = client.queryPurchases("inapp");
        assertEquals(0, owned.getResponseCode());
        assertTrue(owned.getPurchasesList().isEmpty());
        client.queryPurchaseHistoryAsync("inapp", (code, list) -> events.add("history " + code + " " + list));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(3, client.launchBillingFlow(activity, BillingFlowParams.newBuilder().build()));
        client.consumeAsync("t1", (code, token) -> events.add("consume " + code + " " + token));
        client.endConnection();
        assertFalse(client.isReady());
        assertEquals(List.of("setup 0", "skus 0 []", "history 0 []", "updated 3 null", "consume 8 t1"), events);
    }

    @Test
    public void aPurchaseTheTestSeedsIsOwnedUntilConsumed() throws Exception {
        Purchase bought = new Purchase("{\"productId\":\"vip\",\"purchaseToken\":\"t1\"}", "sig");
        BillingClientImpl.seed(Collections.emptyList(), Collections.singletonList(bought));
        BillingClient client = connect();
        assertEquals(Collections.singletonList(bought), client.queryPurchases("inapp").getPurchasesList());
        client.consumeAsync("t1", (code, token) -> events.add("consume " + code + " " + token));
        assertEquals(List.of("setup 0", "consume 0 t1"), events);
        assertTrue(client.queryPurchases("inapp").getPurchasesList().isEmpty());
        // Before a connection the store answers nothing.
        client.endConnection();
        assertNull(client.queryPurchases("inapp").getPurchasesList());
    }
}
