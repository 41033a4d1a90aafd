// Stand-in for Play Billing's BillingClient (library 4.x). The store here answers unpaid: the
// connection succeeds, no purchase is owned unless a test added it, product details are known only
// for products a test added, and every purchase flow ends with USER_CANCELED. Callbacks run on the
// main looper.
//
// Test-only: addTestProduct(SkuDetails) adds a product the store knows, addTestPurchase(Purchase)
// a purchase it reports as owned, and resetForTests() forgets both. No app code may call them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Test-only: the store knows this product from now on. */
    public static void addTestProduct(SkuDetails product) {
        synchronized (products) {
            products.add(product);
        }
    }

    /** Test-only: the store reports this purchase as owned from now on. */
    public static void addTestPurchase(Purchase purchase) {
        synchronized (purchases) {
            purchases.add(purchase);
        }
    }

    /** Test-only: the store forgets the products and purchases tests added. */
    public static void resetForTests() {
        synchronized (products) {
            products.clear();
        }
        synchronized (purchases) {
            purchases.clear();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /** The owned purchases: only those a test added. */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        // skuType is ignored, so every purchase a test added comes back, where Play Billing lists
        // only purchases of that type.
        final BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        final List<Purchase> owned;
        synchronized (purchases) {
            owned = new ArrayList<>(purchases);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, owned);
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(listener, new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        synchronized (products) {
            for (SkuDetails product : products) {
                if (params.skusList.contains(product.getSku()) && params.skuType.equals(product.getType())) {
                    found.add(product);
                }
            }
        }
        post(listener, new BillingResult(BillingResponseCode.OK, ""), found);
    }

    private void post(final SkuDetailsResponseListener listener, final BillingResult result, final List<SkuDetails> list) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, list);
            }
        });
    }

    /** Shows the offer of a known product; the buyer always cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        synchronized (products) {
            if (!products.contains(params.skuDetails)) {
                return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable");
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** A token is one to acknowledge only if it belongs to an owned purchase. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        // Readiness is not checked and the purchase is never marked acknowledged, so
        // isAcknowledged() keeps its old value; Play Billing answers SERVICE_DISCONNECTED when not
        // connected and reports the purchase as acknowledged afterwards.
        boolean owned = false;
        synchronized (purchases) {
            for (Purchase purchase : purchases) {
                owned |= purchase.getPurchaseToken().equals(params.purchaseToken);
            }
        }
        final BillingResult result = owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with token " + params.purchaseToken);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Nothing is checked here, and the context given to newBuilder is dropped; Play Billing's
         * build() throws IllegalArgumentException without a context, a listener or
         * enablePendingPurchases().
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
