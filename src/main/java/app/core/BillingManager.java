package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.List;

import billing.purchase.ConnectionListener;
import billing.purchase.ProductParams;
import billing.purchase.PurchaseInfo;
import billing.purchase.PurchaseListener;
import billing.purchase.PurchaseParams;

public class BillingManager implements PurchaseListener {

    public interface ResponseCallback {
        void onResult(final int responseCode);
    }

    public interface PurchasesCallback {
        void onPurchases(final int responseCode, final List purchases);
    }

    public interface StatusCallback {
        void onStatus(final int purchaseStatus, final int responseCode);
    }

    private static BillingClient billingClient;

    private ResponseCallback listener;

    private static void reportServiceDisconnected(final StatusCallback callback) {
        callback.onStatus(0, 6);
    }

    private void handleSubscriptionsResult(final StatusCallback callback,
                                           final BillingResult billingResult,
                                           final List purchases) {
        if(billingResult.b() == 0) {
            if(purchases.isEmpty()) {
                Prefs.setHasPreSub(false);
                new Handler(Looper.getMainLooper()).post(() -> reportSuccess(callback));
            } else {
                int result = -1;
                for(Purchase purchase : (List<Purchase>)purchases) {
                    processPurchase(purchase);
                    if (purchase.c() == 2) {
                        result = 2;
                    }
                }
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

    private void querySubscriptions(final StatusCallback callback) {
        billingClient.g(
                ProductParams.newBuilder()
                        .setProductType("subs")
                        .build(),
                (billingResult, purchases) -> handleSubscriptionsResult(callback, billingResult, purchases)
        );
    }

    private void grantPurchase(final Purchase purchase) {
        if("premiumupgrade".equals(purchase.b().get(0))) {
            Prefs.setPremium(true);
        } else
        if("premiumsubscription".equals(purchase.b().get(0))) {
            Prefs.setHasPreSub(true);
        } else
        if("stars25k".equals(purchase.b().get(0))) {
            if(!Prefs.getString("lastStars25kPurchaseToken", "").equals(purchase.d())) {
                CoinBalance.addCoinsLoaded(25000 * purchase.e());
                Prefs.saveString("lastStars25kPurchaseToken", purchase.d());
            }
            final PurchaseInfo purchaseInfo = PurchaseInfo.newBuilder()
                    .setPurchaseToken(purchase.d())
                    .build();
            billingClient.b(purchaseInfo, (responseCode, purchaseToken) -> onConsumeResponse(responseCode, purchaseToken));
        }
    }

    private static void onConsumeResponse(final BillingResult responseCode, final String purchaseToken) {
    }

    private void processPurchase(final Purchase purchase) {
        if(purchase.c() == 1) {
            if(!purchase.g()) {
                final PurchaseParams purchaseParams = PurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.d())
                        .build();
                billingClient.a(purchaseParams, (result) -> onPurchaseAcknowledged(purchase, result));
            } else {
                grantPurchase(purchase);
            }
        } else {
            if("premiumupgrade".equals(purchase.b().get(0))) {
                Prefs.setPremium(false);
            } else
            if("premiumsubscription".equals(purchase.b().get(0))) {
                Prefs.setHasPreSub(false);
            }
        }
    }

    private static void deliverPurchases(final PurchasesCallback callback,
                                         final BillingResult responseCode,
                                         final List purchases) {
        callback.onPurchases(responseCode.b(), purchases);
    }

    private void onPurchaseAcknowledged(final Purchase purchase, final BillingResult callbackResult) {
        if(callbackResult.b() == 0) {
            grantPurchase(purchase);
        }
    }

    private static void reportRestoreResult(final StatusCallback callback, final int finalResult) {
        callback.onStatus(finalResult, 0);
    }

    private static void reportRestoreSuccess(final StatusCallback callback) {
        callback.onStatus(0, 0);
    }

    private static void reportRestoreServiceDisconnected(final StatusCallback callback) {
        callback.onStatus(0, 6);
    }

    private void handleInAppResult(final StatusCallback callback,
                                   final BillingResult billingResult,
                                   final List purchases) {
        if(billingResult.b() == 0) {
            if(purchases.isEmpty()) {
                Prefs.setPremium(false);
                new Handler(Looper.getMainLooper()).post(() -> reportRestoreSuccess(callback));
            } else {
                int result = -1;
                for(Purchase purchase : (List<Purchase>)purchases) {
                    processPurchase(purchase);
                    if (purchase.c() == 2) {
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

    private void queryInAppPurchases(final StatusCallback callback) {
        billingClient.g(
                ProductParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                (billingResult, purchases) -> handleInAppResult(callback, billingResult, purchases)
        );
    }

    private static void forwardResult(final StatusCallback callback, final int purchaseStatus, final int responseCode) {
        callback.onStatus(purchaseStatus, responseCode);
    }

    private void handleConsumeOrSubscriptions(final StatusCallback callback,
                                              final int purchaseStatus,
                                              final int responseCode) {
        if(responseCode==0 && purchaseStatus==2) {
            callback.onStatus(purchaseStatus, responseCode);
        } else {
            querySubscriptions((purchaseStatus2, response2) -> forwardResult(callback, purchaseStatus2, response2));
        }
    }

    public void queryPurchases(final StatusCallback callback) {
        queryInAppPurchases((purchaseStatus, responseCode) -> handleConsumeOrSubscriptions(callback, purchaseStatus, responseCode));
    }

    public void setListener(final ResponseCallback listener) {
        this.listener = listener;
    }

    public void launchBillingFlow(final Activity activity,
                                  final ResponseCallback result,
                                  final ProductDetails productDetails,
                                  final String accountId) {
        int responseCode = -1;
        if(billingClient.c()) {
            final BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.a().c(productDetails);
            if (!accountId.isEmpty()) {
                productDetailsParamsBuilder.b(accountId);
            }
            final List productDetailsParamsList = SingleItemLists.singletonList(productDetailsParamsBuilder.a());
            final BillingFlowParams billingFlowParams = BillingFlowParams.a()
                    .b(productDetailsParamsList)
                    .a();
            billingClient.d(activity, billingFlowParams);
            responseCode = 0;
        }
        result.onResult(responseCode);
    }

    public void ensureConnected(final ResponseCallback result) {
        if (billingClient.c()) {
            result.onResult(0);
        } else {
            billingClient.h(
                    new ConnectionListener() {

                        private static void notifyResult(final ResponseCallback result,
                                                         final BillingResult billingResult) {
                            result.onResult(billingResult.b());
                        }

                        private static void notifyFailure(final ResponseCallback result) {
                            result.onResult(-1);
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            new Handler(Looper.getMainLooper()).post(() -> notifyFailure(result));
                        }

                        @Override
                        public void onSetupFinished(final BillingResult billingResult) {
                            new Handler(Looper.getMainLooper()).post(() -> notifyResult(result, billingResult));
                        }

                    }
            );
        }
    }

    @Override
    public void onPurchasesUpdated(final BillingResult responseCode, final List purchases) {
        if(responseCode.b()==0 && purchases!=null) {
            for(Purchase purchase : (List<Purchase>)purchases) {
                processPurchase(purchase);
            }
            if(listener != null && !purchases.isEmpty()) {
                listener.onResult(0);
            }
        }
    }

    public void querySkuDetails(final PurchasesCallback result) {
        if(billingClient.c()) {

            final List purchaseList = PairLists.pairList(
                    QueryProductDetailsParams.Product.a()
                            .b("premiumupgrade")
                            .c("inapp")
                            .a(),
                    QueryProductDetailsParams.Product.a()
                            .b("stars25k")
                            .c("inapp")
                            .a()
            );

            final QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.a()
                    .b(purchaseList)
                    .a();

            billingClient.f(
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

    public BillingManager(Context context) {
        if(billingClient == null) {
            billingClient = BillingClient.e(context)
                    .b(PendingPurchasesParams.c().b().a())
                    .c(this)
                    .a();
        }
    }
    
}
