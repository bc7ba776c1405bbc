package com.bravalio.platform.android.pay.model;

/**
 * A currency a pay method takes. exchangeRate turns the gift bag's default price into this
 * currency: a default price of 150 with rate 0.2 costs 30 in this currency.
 */
public class PayCurrency {
    private String currencyId = "";
    private String currencyName = "";
    private double exchangeRate = 1;

    public PayCurrency(String currencyId, String currencyName, double exchangeRate) {
        this.currencyId = currencyId;
        this.currencyName = currencyName;
        this.exchangeRate = exchangeRate;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }
}
