package com.bravalio.platform.android.pay.model;

/**
 * Invoice details sent by PayRequestUtils.recordInvoiceInfo: the invoice type, the bank account,
 * the real name, the mail address and its zip (area) code.
 */
public class Invoice {
    private String invoiceType = "";
    private String bankAccount = "";
    private String realName = "";
    private String address = "";
    private String areaCode = "";

    public Invoice(String invoiceType, String bankAccount, String realName, String address, String areaCode) {
        this.invoiceType = invoiceType;
        this.bankAccount = bankAccount;
        this.realName = realName;
        this.address = address;
        this.areaCode = areaCode;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getRealName() {
        return realName;
    }

    public String getAddress() {
        return address;
    }

    public String getAreaCode() {
        return areaCode;
    }
}
