/*
 * Callback that receives a BillingResult together with a raw, untyped list of purchases.
 */
package billing.purchase;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchasesResponseListener {

  void onPurchaseResponse(BillingResult billingResults, List purchases);
}
