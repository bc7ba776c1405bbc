package com.bravalio.platform.android.pay.model;

/**
 * The gift bag being bought, priced in the currency chosen in the pay window. giftbagPrice is a
 * number in text form.
 */
public class Giftbag {
    private String giftbagId = "";
    private String giftbagName = "";
    private String currencyId = "";
    private String giftbagPrice = "0";

    public Giftbag(String giftbagId, String giftbagName, String currencyId, String giftbagPrice) {
        this.giftbagId = giftbagId;
        this.giftbagName = giftbagName;
        this.currencyId = currencyId;
        this.giftbagPrice = giftbagPrice;
    }

    public String getGiftbagId() {
        return giftbagId;
    }

    public String getGiftbagName() {
        return giftbagName;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getGiftbagPrice() {
        return giftbagPrice;
    }
}
