/*
 * An immutable holder for a product type string, created only through Builder. Builder refuses to
 * build until a type has been set.
 */
package billing.purchase;

public final class ProductParams {

  private final String productType;

  ProductParams(Builder builder) {
    this.productType = Builder.getProductType(builder);
  }

  public static final Builder newBuilder() {
    return new Builder();
  }

  public final String getProductType() {
    return this.productType;
  }

  public static class Builder {

    private String productType;

    /**
     * Used by the ProductParams constructor to copy the type out of the builder.
     */
    static String getProductType(Builder builder) {
      return builder.productType;
    }

    public ProductParams build() {
      // Only null is rejected; any other string, including an empty one, is stored unchanged.
      if (this.productType == null) {
        throw new IllegalArgumentException("Product type must be set");
      } else {
        return new ProductParams(this);
      }
    }

    /**
     * Sets the product type.
     * @param productType The product type.
     */
    public Builder setProductType(String productType) {
      this.productType = productType;
      return this;
    }

    Builder() {}

  }
}
