package it.taldalor.purchase;

/**
 * Holds a previously bought SKU together with its purchase token, both set once in the
 * constructor. Used when one subscription has to replace another.
 */
public class OldSkuInfo {

    private String oldSku;
    private String purchaseToken;

    /**
     * Constructor to supply old sku info required to replace sku
     *
     * @param oldSku                 old sku purchased by a user and is need to be replaced
     * @param purchaseToken          purchase token of the oldsku.
     */
    public OldSkuInfo(String oldSku, String purchaseToken) {
        this.oldSku = oldSku;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Get the old sku which is a active subscription.
     *
     * @return String
     */
    public String getOldSku() {
        return oldSku;
    }

    /**
     * Gets the old sku purchase token.
     *
     * @return String
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }

}
