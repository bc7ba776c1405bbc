package com.bravalio.platform.android.model;

/**
 * One ONE store order as stored by OneStoreOrderDBManager. orderStatus 2 means the platform has
 * completed it; isSandbox is 1 for a sandbox purchase, else 0.
 */
public class OneStoreOrder {
    private String userId = "";
    private String orderSn = "";
    private String purchaseId = "";
    private String productId = "";
    private int orderStatus = 0;
    private int isSandbox = 0;

    public OneStoreOrder(String userId, String orderSn, String purchaseId, String productId, int orderStatus, int isSandbox) {
        this.userId = userId;
        this.orderSn = orderSn;
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.orderStatus = orderStatus;
        this.isSandbox = isSandbox;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getProductId() {
        return productId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getIsSandbox() {
        return isSandbox;
    }
}
