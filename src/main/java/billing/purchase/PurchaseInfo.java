/*
 * Carries one purchase token created through Builder. build rejects a null token, then writes it
 * into a fresh instance through the package-private static setter. Code outside this package can
 * therefore only read the token.
 */
package billing.purchase;

public final class PurchaseInfo {

  private String purchaseToken;

  public static final Builder newBuilder() {
    return new Builder();
  }

  /**
   * The only write path for the token, called by Builder.build right after construction.
   */
  static void setPurchaseToken(PurchaseInfo info, String token) {
    info.purchaseToken = token;
  }

  public final String getPurchaseToken() {
    return this.purchaseToken;
  }

  PurchaseInfo() {}

  public static final class Builder {

    private String purchaseToken;

    /**
     * Each call returns a new instance, so one builder can produce several objects carrying the
     * same token.
     */
    public final PurchaseInfo build() {
      String token = this.purchaseToken;
      if (token == null) {
        throw new IllegalArgumentException("Purchase token must be set");
      } else {
        PurchaseInfo info = new PurchaseInfo();
        PurchaseInfo.setPurchaseToken(info, token);
        return info;
      }
    }

    /**
     * Sets the purchase token.
     * @param purchaseToken The token identifying the purchase.
     */
    public final Builder setPurchaseToken(String purchaseToken) {
      this.purchaseToken = purchaseToken;
      return this;
    }

    Builder() {}

  }
}
