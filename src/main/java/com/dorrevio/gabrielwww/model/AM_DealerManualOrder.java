/*
 * Plain holder for one order row. The quantity stays text, so whatever the user types, such as -1,
 * is stored unchecked. FetchingdataParser fills all three fields; the adapter shows only the name
 * and quantity.
 */
package com.dorrevio.gabrielwww.model;

/**
 * One part of a dealer's order: product ID, product name and quantity, all as text.
 */
public class AM_DealerManualOrder {
    private String productId;
    private String productName;
    private String quantity;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
