/*
 * Holds one order's values as they are stored in the order table, one field per column, with each
 * text field defaulting to empty and the status to NONEXISTENT.
 */
package com.bravalio.platform.android.google;

public class GoogleOrder {

    /**
     * Status codes stored in the order_status column as integers. In the pay helper an order goes
     * CREATE, PURCHASED, CONSUMED, OFFERED, and becomes CANCEL when the purchase is cancelled or
     * not made. The numbers are persisted, so changing one changes how stored rows read.
     */
    public class OrderStatus {
        public static final int NONEXISTENT = -1;
        public static final int CREATE = 0;
        public static final int PURCHASED = 1;
        public static final int CONSUMED = 2;
        public static final int OFFERED = 3;
        public static final int CHECKED = 4;
        public static final int CANCEL = 5;
    }

    private String userID = "";
    private String orderSn = "";
    private String sku = "";
    /**
     * Price in millionths of the currency unit, kept as text; for example 1.99 is "1990000".
     */
    private String priceAmountMicros = "";
    private String priceCurrencyCode = "";
    private int orderStatus = OrderStatus.NONEXISTENT;
    private String purchaseData = "";
    /**
     * Store order id of the purchase, set once it is bought.
     */
    private String tradeseq = "";
    /**
     * The pay helper stores the purchase type here, "subs" or "inapp".
     */
    private String extra = "";

    public GoogleOrder(String userID, String orderSn, String sku, String priceAmountMicros, String priceCurrencyCode,
                       int orderStatus, String purchaseData, String tradeseq, String extra) {
        this.userID = userID;
        this.orderSn = orderSn;
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.orderStatus = orderStatus;
        this.purchaseData = purchaseData;
        this.tradeseq = tradeseq;
        this.extra = extra;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getTradeseq() {
        return tradeseq;
    }

    public void setTradeseq(String tradeseq) {
        this.tradeseq = tradeseq;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "orderSn: " + orderSn + "orderStatus: " + orderStatus;
    }
}
