package com.bravalio.platform.android.model;

/**
 * One Amazon in-app order as stored in the amazon order table. status: 1 created locally, 2 receipt
 * received, 3 accepted by the platform and fulfilled.
 */
public class AmazonOrder {
    private String receipt_id = "";
    private String user_id = "";
    private String market_place = "";
    private int status = 0;
    private String order_sn = "";

    public AmazonOrder(String receipt_id, String user_id, String market_place, int status, String order_sn) {
        this.receipt_id = receipt_id;
        this.user_id = user_id;
        this.market_place = market_place;
        this.status = status;
        this.order_sn = order_sn;
    }

    public String getReceipt_id() {
        return receipt_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getMarket_place() {
        return market_place;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrder_sn() {
        return order_sn;
    }
}
