/*
 * Holds one order's fields as plain text between the pay request code and the initial_pay_order
 * call. Each field has a getter and a setter with no checks, so a setter stores whatever it is
 * given, null included.
 */
package com.bravalio.platform.android.pay.model;

/**
 * The order PayRequestUtils.pay builds and sends with initial_pay_order. useVitual is "1" when the
 * player's balance pays the whole order, "0" otherwise.
 */
public class PayOrder {
    private String currencyId = "";
    private String giftbagId = "";
    private String giftbagName = "";
    private String methodId = "";
    private String payTypeId = "";
    private String payAmount = "";
    private String payMethodData = "";
    /**
     * Starts at "0", so an order whose setter is never called goes out as not paid from the
     * balance.
     */
    private String useVitual = "0";

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getGiftbagId() {
        return giftbagId;
    }

    public void setGiftbagId(String giftbagId) {
        this.giftbagId = giftbagId;
    }

    public String getGiftbagName() {
        return giftbagName;
    }

    public void setGiftbagName(String giftbagName) {
        this.giftbagName = giftbagName;
    }

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayMethodData() {
        return payMethodData;
    }

    public void setPayMethodData(String payMethodData) {
        this.payMethodData = payMethodData;
    }

    public String getUseVitual() {
        return useVitual;
    }

    public void setUseVitual(String useVitual) {
        this.useVitual = useVitual;
    }
}
