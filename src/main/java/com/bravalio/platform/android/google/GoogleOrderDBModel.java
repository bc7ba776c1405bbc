/*
 * Column names of the google_billing_order table, shared by the insert, update and cursor-mapping
 * code so that each value is written to and read from the same column.
 */
package com.bravalio.platform.android.google;

public class GoogleOrderDBModel {
    public static final String USER_ID = "user_id";
    public static final String ORDER_SN = "order_sn";
    public static final String SKU = "sku";
    public static final String PRICE_AMOUNT_MICROS = "price_amount_micros";
    public static final String PRICE_CURRENCY_CODE = "price_currency_code";
    public static final String ORDER_STATUS = "order_status";
    public static final String TRADE_SEQ = "trade_seq";
    public static final String PURCHASE_DATA = "purchase_data";
    public static final String EXTRA = "extra";
}
