package billing.purchase;

import com.android.billingclient.api.d_2;

import java.util.List;

/**
 * Receives the billing result together with the purchase list for one purchase query.
 */
public interface PurchasesResponseListener {

  void onPurchaseResponse(d_2 billingResults, List purchases);
}
