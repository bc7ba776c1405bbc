/*
 * Holds one au Market order in memory. The single constructor sets every field, and afterwards
 * only orderStatus can change, through setOrderStatus, so an order moves through its states by
 * updating that one value while the rest stays as it was read or created.
 */
package com.bravalio.platform.android.aumarket;

/**
 * One au Market order as stored in au_pay_order. orderStatus: 0 created, 1 receipt held,
 * 2 item invalidated, 3 completed by the platform.
 */
public class AuOrder {
    private String userId = "";
    private String orderSn = "";
    private int orderStatus = 0;
    private String payInfoNO = "";
    private String commodityId = "";
    private String itemId = "";
    private String receipt = "";
    private String signature = "";

    /**
     * Each argument replaces its field's default, so a null passed in is kept and later returned
     * by its getter.
     */
    public AuOrder(String userId, String orderSn, int orderStatus, String payInfoNO, String commodityId, String itemId, String receipt, String signature) {
        this.userId = userId;
        this.orderSn = orderSn;
        this.orderStatus = orderStatus;
        this.payInfoNO = payInfoNO;
        this.commodityId = commodityId;
        this.itemId = itemId;
        this.receipt = receipt;
        this.signature = signature;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * No range check is made; a value outside 0 to 3 is stored as given.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPayInfoNO() {
        return payInfoNO;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }
}
