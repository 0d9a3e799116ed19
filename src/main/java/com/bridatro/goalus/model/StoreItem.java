/*
 * Holds one product identifier, which is set at construction and can be changed through the
 * setter.
 */
package com.bridatro.goalus.model;

public class StoreItem {
    private String productId;

    public StoreItem(String productId) {
        this.setProductId(productId);
    }
    
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    
}
