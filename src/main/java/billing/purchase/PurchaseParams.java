/*
 * Holds one purchase token, created only through Builder. build throws IllegalArgumentException
 * when no token has been set, and otherwise returns a new instance whose token is readable but not
 * writable from outside the package.
 */
package billing.purchase;

public final class PurchaseParams {

  private String purchaseToken;

  public static final Builder newBuilder() {
    return new Builder();
  }

  /**
   * Package-private static setter, used only by Builder.build to fill the newly created object.
   */
  static void setPurchaseToken(PurchaseParams params, String token) {
    params.purchaseToken = token;
  }

  public final String getPurchaseToken() {
    return this.purchaseToken;
  }

  PurchaseParams() {}

  public static final class Builder {

    private String purchaseToken;

    public final PurchaseParams build() {
      // Reads the field once into a local, so the null check and the stored value match.
      String token = this.purchaseToken;
      if (token == null) {
        throw new IllegalArgumentException("Purchase token must be set");
      } else {
        PurchaseParams params = new PurchaseParams();
        PurchaseParams.setPurchaseToken(params, token);
        return params;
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
