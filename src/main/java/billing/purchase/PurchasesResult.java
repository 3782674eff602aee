package billing.purchase;

import com.android.billingclient.api.d_2;

import java.util.List;

public final class PurchasesResult {

  private final List purchases;
  private final d_2 billingResult;

  /**
   * Both arguments are stored as given, with no null check.
   */
  public PurchasesResult(d_2 billingResult, List purchases) {
    this.purchases = purchases;
    this.billingResult = billingResult;
  }

  public final d_2 getBillingResult() {
    return this.billingResult;
  }

  public final List getPurchases() {
    return this.purchases;
  }

}
