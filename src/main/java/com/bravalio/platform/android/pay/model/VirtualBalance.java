package com.bravalio.platform.android.pay.model;

/**
 * The player's stored balance in one currency, from the get_virtual_amount reply. virtualAmount
 * is a number in text form ("0", "120.5").
 */
public class VirtualBalance {
    private String currencyId = "";
    private String virtualAmount = "0";

    public VirtualBalance(String currencyId, String virtualAmount) {
        this.currencyId = currencyId;
        this.virtualAmount = virtualAmount;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getVirtualAmount() {
        return virtualAmount;
    }
}
