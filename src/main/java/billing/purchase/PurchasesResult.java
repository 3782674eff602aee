/*
 * An immutable pairing of a BillingResult with a raw purchase list. Both are stored as passed,
 * with no null checks, so the list object is the one the caller supplied.
 */
package billing.purchase;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class PurchasesResult {

  private final List purchases;
  private final BillingResult billingResult;

  public PurchasesResult(BillingResult billingResult, List purchases) {
    this.purchases = purchases;
    this.billingResult = billingResult;
  }

  public final BillingResult getBillingResult() {
    return this.billingResult;
  }

  public final List getPurchases() {
    return this.purchases;
  }

}
