package com.bravalio.platform.android.pay.model;

import java.util.ArrayList;

/**
 * One pay method from the get_pay_methods reply. triggerMode tells PayRequestUtils.pay how the
 * order is paid ("url", "url_post", "card", "bank", ...). methodIcon names the icon file that
 * PayUtils.downloadPayIcon stores. The virtual balances are filled later by VirBalanceUtils and
 * start empty.
 */
public class PayMethod {
    private String methodId = "";
    private String payTypeId = "";
    private String methodName = "";
    private String methodIcon = "";
    private String triggerMode = "";
    private double rebateRate = 0;
    private ArrayList<PayCurrency> currencies = new ArrayList<PayCurrency>();
    private ArrayList<VirtualBalance> virtualBalanceList = new ArrayList<VirtualBalance>();

    public PayMethod(String methodId, String payTypeId, String methodName, String methodIcon, String triggerMode, double rebateRate, ArrayList<PayCurrency> currencies) {
        this.methodId = methodId;
        this.payTypeId = payTypeId;
        this.methodName = methodName;
        this.methodIcon = methodIcon;
        this.triggerMode = triggerMode;
        this.rebateRate = rebateRate;
        this.currencies = currencies;
    }

    public String getMethodId() {
        return methodId;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getMethodIcon() {
        return methodIcon;
    }

    public String getTriggerMode() {
        return triggerMode;
    }

    public double getRebateRate() {
        return rebateRate;
    }

    public ArrayList<PayCurrency> getCurrencies() {
        return currencies;
    }

    public ArrayList<VirtualBalance> getVirtualBalanceList() {
        return virtualBalanceList;
    }

    public void setVirtualBalanceList(ArrayList<VirtualBalance> virtualBalanceList) {
        this.virtualBalanceList = virtualBalanceList;
    }
}
