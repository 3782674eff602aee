/*
 * Buys, restores and grants app products through a single shared Play Billing client, and reports
 * each outcome to callers on the main thread. The constructor builds the static client once and
 * registers that first instance as its purchase listener; callers then use ensureConnected before
 * querySkuDetails or launchBillingFlow, which report -1 when the client is not ready.
 * queryPurchases runs an in-app query and then a subscription query. Every purchase found or
 * updated passes through processPurchase, which acknowledges it first and then calls
 * grantPurchase. Granted state is kept in Prefs and, for the coin pack, in CoinBalance.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

/**
 * Also acts as the client's purchase listener, so the result of a launched billing flow arrives in
 * onPurchasesUpdated rather than in launchBillingFlow.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Receives one code: 0 on success, otherwise a billing response code or -1 when the client was
     * not ready or was disconnected.
     */
    public interface ResponseCallback {
        void onResult(final int responseCode);
    }

    /**
     * Despite the name, the list passed here holds product details from querySkuDetails; a client
     * that is not ready gives -1 and null.
     */
    public interface PurchasesCallback {
        void onPurchases(final int responseCode, final List purchases);
    }

    /**
     * purchaseStatus is 0 when nothing was found or the query failed, -1 when purchases exist but
     * none is pending, and 2 when at least one is pending; responseCode is 0 on success or 6 on
     * failure.
     */
    public interface StatusCallback {
        void onStatus(final int purchaseStatus, final int responseCode);
    }

    /**
     * Static, so every BillingManager shares one client; only the first constructor call creates
     * it, and that also fixes which instance receives onPurchasesUpdated.
     */
    private static BillingClient billingClient;

    /**
     * Null until setListener is called; it is told 0 only from onPurchasesUpdated.
     */
    private ResponseCallback listener;

    /**
     * A failed query is reported as status 0 with the fixed code 6 (the library's ERROR value), so
     * callers see the failure only in the second argument.
     */
    private static void reportServiceDisconnected(final StatusCallback callback) {
        callback.onStatus(0, 6);
    }

    /**
     * Runs on the thread the library calls back on and posts the outcome to the main thread. A
     * successful empty result clears the subscription flag, which is how a lapsed subscription
     * gets revoked.
     */
    private void handleSubscriptionsResult(final StatusCallback callback,
                                           final BillingResult billingResult,
                                           final List purchases) {
        if(billingResult.getResponseCode() == 0) {
            if(purchases.isEmpty()) {
                Prefs.setHasPreSub(false);
                new Handler(Looper.getMainLooper()).post(() -> reportSuccess(callback));
            } else {
                // Purchases with state 2 (PENDING) raise the result to 2, e.g. states [1, 2] give
                // 2 and [1] alone gives -1.
                int result = -1;
                for(Purchase purchase : (List<Purchase>)purchases) {
                    // Every purchase is processed whatever its state, so purchases that are not
                    // bought clear their flags inside processPurchase.
                    processPurchase(purchase);
                    if (purchase.getPurchaseState() == 2) {
                        result = 2;
                    }
                }
                // Copied into a final local because the lambda below may only capture effectively
                // final values.
                final int finalResult = result;
                new Handler(Looper.getMainLooper()).post(() -> reportPurchaseResult(callback, finalResult));
            }
        } else {
            new Handler(Looper.getMainLooper()).post(() -> reportServiceDisconnected(callback));
        }
    }

    private static void reportPurchaseResult(final StatusCallback callback, final int finalResult) {
        callback.onStatus(finalResult, 0);
    }

    private static void reportSuccess(final StatusCallback callback) {
        callback.onStatus(0, 0);
    }

    /**
     * Asks for subscription purchases ("subs"); the result arrives asynchronously in
     * handleSubscriptionsResult.
     */
    private void querySubscriptions(final StatusCallback callback) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("subs")
                        .build(),
                (billingResult, purchases) -> handleSubscriptionsResult(callback, billingResult, purchases)
        );
    }

    /**
     * Chooses the grant by the purchase's first product id only, and ignores ids it does not list.
     * The coin pack is credited at most once per purchase token: the token is saved after the
     * credit, so if the same purchase comes back (for example because the consume did not go
     * through), the credit is skipped and only the consume is tried again.
     */
    private void grantPurchase(final Purchase purchase) {
        if("premiumupgrade".equals(purchase.getProducts().get(0))) {
            Prefs.setPremium(true);
        } else
        if("premiumsubscription".equals(purchase.getProducts().get(0))) {
            Prefs.setHasPreSub(true);
        } else
        if("stars25k".equals(purchase.getProducts().get(0))) {
            if(!Prefs.getString("lastStars25kPurchaseToken", "").equals(purchase.getPurchaseToken())) {
                // Quantity multiplies the pack, e.g. quantity 2 adds 50000 coins; addCoinsLoaded
                // credits them even for premium users.
                CoinBalance.addCoinsLoaded(25000 * purchase.getQuantity());
                Prefs.saveString("lastStars25kPurchaseToken", purchase.getPurchaseToken());
            }
            // Consuming the pack is what allows it to be bought again.
            final ConsumeParams purchaseInfo = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(purchaseInfo, (responseCode, purchaseToken) -> onConsumeResponse(responseCode, purchaseToken));
        }
    }

    private static void onConsumeResponse(final BillingResult responseCode, final String purchaseToken) {
    }

    /**
     * A purchase in state 1 (PURCHASED) is granted at once if already acknowledged; otherwise the
     * grant waits until acknowledgePurchase succeeds. Any other state, including pending, clears
     * premium or the subscription flag for that product; the coin pack is never taken back here.
     */
    private void processPurchase(final Purchase purchase) {
        if(purchase.getPurchaseState() == 1) {
            if(!purchase.isAcknowledged()) {
                final AcknowledgePurchaseParams purchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(purchaseParams, (result) -> onPurchaseAcknowledged(purchase, result));
            } else {
                grantPurchase(purchase);
            }
        } else {
            if("premiumupgrade".equals(purchase.getProducts().get(0))) {
                Prefs.setPremium(false);
            } else
            if("premiumsubscription".equals(purchase.getProducts().get(0))) {
                Prefs.setHasPreSub(false);
            }
        }
    }

    /**
     * Passes on only the numeric response code; postDeliverPurchases runs this on the main thread.
     */
    private static void deliverPurchases(final PurchasesCallback callback,
                                         final BillingResult responseCode,
                                         final List purchases) {
        callback.onPurchases(responseCode.getResponseCode(), purchases);
    }

    /**
     * If acknowledgement fails nothing is granted; the purchase stays unacknowledged and goes
     * through processPurchase again on the next query or update.
     */
    private void onPurchaseAcknowledged(final Purchase purchase, final BillingResult callbackResult) {
        if(callbackResult.getResponseCode() == 0) {
            grantPurchase(purchase);
        }
    }

    /**
     * Same codes as the subscription reporters above, used for the in-app query.
     */
    private static void reportRestoreResult(final StatusCallback callback, final int finalResult) {
        callback.onStatus(finalResult, 0);
    }

    private static void reportRestoreSuccess(final StatusCallback callback) {
        callback.onStatus(0, 0);
    }

    private static void reportRestoreServiceDisconnected(final StatusCallback callback) {
        callback.onStatus(0, 6);
    }

    /**
     * Follows the same steps as handleSubscriptionsResult for in-app products, but a successful
     * empty result clears premium rather than the subscription flag.
     */
    private void handleInAppResult(final StatusCallback callback,
                                   final BillingResult billingResult,
                                   final List purchases) {
        if(billingResult.getResponseCode() == 0) {
            if(purchases.isEmpty()) {
                Prefs.setPremium(false);
                new Handler(Looper.getMainLooper()).post(() -> reportRestoreSuccess(callback));
            } else {
                // Uses the same -1 / 2 rule as the subscription handler.
                int result = -1;
                for(Purchase purchase : (List<Purchase>)purchases) {
                    processPurchase(purchase);
                    if (purchase.getPurchaseState() == 2) {
                        result = 2;
                    }
                }
                final int finalResult = result;
                new Handler(Looper.getMainLooper()).post(() -> reportRestoreResult(callback, finalResult));
            }
        } else {
            new Handler(Looper.getMainLooper()).post(() -> reportRestoreServiceDisconnected(callback));
        }
    }

    /**
     * Asks for one-time products ("inapp"); the result arrives asynchronously in
     * handleInAppResult.
     */
    private void queryInAppPurchases(final StatusCallback callback) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                (billingResult, purchases) -> handleInAppResult(callback, billingResult, purchases)
        );
    }

    private static void forwardResult(final StatusCallback callback, final int purchaseStatus, final int responseCode) {
        callback.onStatus(purchaseStatus, responseCode);
    }

    /**
     * Stops after the in-app step only when it succeeded with a pending purchase, and reports (2,
     * 0). Every other in-app outcome, failure included, is dropped and the subscription query's
     * result is reported instead. Both branches already run on the main thread, because the
     * handlers post their results there.
     */
    private void handleConsumeOrSubscriptions(final StatusCallback callback,
                                              final int purchaseStatus,
                                              final int responseCode) {
        if(responseCode==0 && purchaseStatus==2) {
            callback.onStatus(purchaseStatus, responseCode);
        } else {
            querySubscriptions((purchaseStatus2, response2) -> forwardResult(callback, purchaseStatus2, response2));
        }
    }

    /**
     * Restores ownership in two steps, in-app first and then subscriptions. It does not check
     * isReady, so a failed query shows up as code 6 in the final callback.
     */
    public void queryPurchases(final StatusCallback callback) {
        queryInAppPurchases((purchaseStatus, responseCode) -> handleConsumeOrSubscriptions(callback, purchaseStatus, responseCode));
    }

    public void setListener(final ResponseCallback listener) {
        this.listener = listener;
    }

    /**
     * Reports 0 once the purchase screen has been launched, not when the purchase is done; the
     * outcome comes later through onPurchasesUpdated. When the client is not ready nothing is
     * launched and -1 is reported.
     */
    public void launchBillingFlow(final Activity activity,
                                  final ResponseCallback result,
                                  final ProductDetails productDetails,
                                  final String accountId) {
        int responseCode = -1;
        if(billingClient.isReady()) {
            final BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
            // An empty accountId leaves the offer token unset, while a non-empty one is passed as
            // the offer token; a null accountId throws here.
            if (!accountId.isEmpty()) {
                productDetailsParamsBuilder.setOfferToken(accountId);
            }
            // The billing flow takes a list; this one holds the single product and rejects a null
            // element.
            final List productDetailsParamsList = SingleItemLists.singletonList(productDetailsParamsBuilder.build());
            final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
            responseCode = 0;
        }
        result.onResult(responseCode);
    }

    /**
     * If already connected, calls back at once on the caller's thread with 0. Otherwise it starts
     * a connection and posts either the setup code or -1 on disconnect to the main thread, so
     * result may run more than once if both listener methods fire.
     */
    public void ensureConnected(final ResponseCallback result) {
        if (billingClient.isReady()) {
            result.onResult(0);
        } else {
            billingClient.startConnection(
                    new BillingClientStateListener() {

                        private static void notifyResult(final ResponseCallback result,
                                                         final BillingResult billingResult) {
                            result.onResult(billingResult.getResponseCode());
                        }

                        private static void notifyFailure(final ResponseCallback result) {
                            result.onResult(-1);
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            new Handler(Looper.getMainLooper()).post(() -> notifyFailure(result));
                        }

                        @Override
                        public void onBillingSetupFinished(final BillingResult billingResult) {
                            new Handler(Looper.getMainLooper()).post(() -> notifyResult(result, billingResult));
                        }

                    }
            );
        }
    }

    /**
     * Only a successful update with a non-null list is processed; cancelled or failed flows are
     * dropped without a call. The listener hears 0 even for pending purchases or ones still being
     * acknowledged, so a call does not mean the grant has already happened.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult responseCode, final List purchases) {
        if(responseCode.getResponseCode()==0 && purchases!=null) {
            for(Purchase purchase : (List<Purchase>)purchases) {
                processPurchase(purchase);
            }
            if(listener != null && !purchases.isEmpty()) {
                listener.onResult(0);
            }
        }
    }

    /**
     * Looks up details for the two in-app products only, not the subscription. Results are posted
     * to the main thread, but a client that is not ready gets (-1, null) at once on the caller's
     * thread.
     */
    public void querySkuDetails(final PurchasesCallback result) {
        if(billingClient.isReady()) {

            final List purchaseList = PairLists.pairList(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("premiumupgrade")
                            .setProductType("inapp")
                            .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("stars25k")
                            .setProductType("inapp")
                            .build()
            );

            final QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(purchaseList)
                    .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, prodDetailsList) -> postDeliverPurchases(result, billingResult, prodDetailsList)
            );
        } else {
            result.onPurchases(-1, null);
        }
    }

    private static void postDeliverPurchases(final PurchasesCallback listener, final BillingResult billingResult, final List prodDetailsList) {
        new Handler(Looper.getMainLooper()).post(() -> deliverPurchases(listener, billingResult, prodDetailsList));
    }

    /**
     * Only the first instance's context and listener registration are used. Later instances share
     * that client but are never called through onPurchasesUpdated, so their setListener never
     * fires.
     */
    public BillingManager(Context context) {
        if(billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this)
                    .build();
        }
    }
    
}
