/*
 * Persists GoogleOrder rows in the google_billing_order table through the shared XinydDBManager,
 * with the order number as the lookup key. Reads map each row back by column name.
 * updateGoogleOrder works as insert-or-update and first reads the current row. Database errors are
 * printed and swallowed, so callers see null, an empty list or no change rather than an exception.
 */
package com.bravalio.platform.android.google;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.utility.XinydDBManager;

import java.util.ArrayList;

public class GoogleOrderDBManager {

    private static final String TABLE_NAME = "google_billing_order";

    /**
     * Writes every field as a new row; nothing is written when the context is null or the order
     * number is empty.
     */
    public static void insertGoogleOrder(Context context, GoogleOrder googleOrder) {
        if (context == null || TextUtils.isEmpty(googleOrder.getOrderSn())) {
            return;
        }

        XinydDBManager dbManager = XinydDBManager.getInstance(context);
        ContentValues values = new ContentValues();
        values.put(GoogleOrderDBModel.USER_ID, googleOrder.getUserID());
        values.put(GoogleOrderDBModel.ORDER_SN, googleOrder.getOrderSn());
        values.put(GoogleOrderDBModel.SKU, googleOrder.getSku());
        values.put(GoogleOrderDBModel.PRICE_AMOUNT_MICROS, googleOrder.getPriceAmountMicros());
        values.put(GoogleOrderDBModel.PRICE_CURRENCY_CODE, googleOrder.getPriceCurrencyCode());
        values.put(GoogleOrderDBModel.ORDER_STATUS, googleOrder.getOrderStatus());
        values.put(GoogleOrderDBModel.TRADE_SEQ, googleOrder.getTradeseq());
        values.put(GoogleOrderDBModel.PURCHASE_DATA, googleOrder.getPurchaseData());
        values.put(GoogleOrderDBModel.EXTRA, googleOrder.getExtra());

        try {
            // Synchronous: the status updates that follow at once read this row back first.
            dbManager.synchronousInsert(TABLE_NAME, values);
        } catch (XinydDBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row with this order number, or null when the context is null, the number
     * is empty, no row matches or the query fails. The cursor is closed in finally even if mapping
     * the row throws.
     */
    public static GoogleOrder getGoogleOrderByOrderSn(Context context, String orderSn) {
        if (context == null || TextUtils.isEmpty(orderSn)) {
            return null;
        }

        GoogleOrder googleOrder = null;
        XinydDBManager dbManager = XinydDBManager.getInstance(context);
        try {
            Cursor cursor = dbManager.select(TABLE_NAME, null, GoogleOrderDBModel.ORDER_SN + "=?", new String[]{orderSn}, null);
            try {
                if (cursor.moveToFirst()) {
                    googleOrder = getGoogleOrderFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        } catch (XinydDBException e) {
            e.printStackTrace();
        }

        return googleOrder;
    }

    /**
     * Reads every row in the table, whatever its user, and returns an empty list when the query
     * fails.
     */
    public static ArrayList<GoogleOrder> getAllGoogleOrders(Context context) {
        ArrayList<GoogleOrder> googleOrderArrayList = new ArrayList<>();
        XinydDBManager dbManager = XinydDBManager.getInstance(context);
        try {
            Cursor cursor = dbManager.select(TABLE_NAME, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    googleOrderArrayList.add(getGoogleOrderFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        } catch (XinydDBException e) {
            e.printStackTrace();
        }
        return googleOrderArrayList;
    }

    /**
     * Removes every row with this order number.
     */
    public static void deleteGoogleOrder(Context context, String orderSn) {
        XinydDBManager dbManager = XinydDBManager.getInstance(context);
        try {
            dbManager.delete(TABLE_NAME, GoogleOrderDBModel.ORDER_SN + "=?", new String[]{orderSn});
        } catch (XinydDBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the object's state onto its stored row. It inserts instead when no row with that
     * number exists or the stored row belongs to another user.
     */
    public static void updateGoogleOrder(Context context, GoogleOrder googleOrder) {
        GoogleOrder orderInDb = getGoogleOrderByOrderSn(context, googleOrder.getOrderSn());

        // On a user mismatch, a second row with the same order number is inserted beside the
        // first.
        if (orderInDb == null || TextUtils.isEmpty(orderInDb.getOrderSn()) || !googleOrder.getUserID().equals(orderInDb.getUserID())) {
            insertGoogleOrder(context, googleOrder);
        } else {
            ContentValues values = new ContentValues();
            // The status is always written, so it can move to any code, including a lower one.
            values.put(GoogleOrderDBModel.ORDER_STATUS, googleOrder.getOrderStatus());

            // Other columns change only when the new value differs and is not empty, so an empty
            // field never clears stored data. For example, stored trade_seq "A" with object value
            // "" keeps "A", while object value "B" writes "B".
            if (!orderInDb.getExtra().equals(googleOrder.getExtra()) && !TextUtils.isEmpty(googleOrder.getExtra())) {
                values.put(GoogleOrderDBModel.EXTRA, googleOrder.getExtra());
            }

            if (!orderInDb.getPurchaseData().equals(googleOrder.getPurchaseData()) && !TextUtils.isEmpty(googleOrder.getPurchaseData())) {
                values.put(GoogleOrderDBModel.PURCHASE_DATA, googleOrder.getPurchaseData());
            }

            if (!orderInDb.getTradeseq().equals(googleOrder.getTradeseq()) && !TextUtils.isEmpty(googleOrder.getTradeseq())) {
                values.put(GoogleOrderDBModel.TRADE_SEQ, googleOrder.getTradeseq());
            }

            if (!orderInDb.getPriceAmountMicros().equals(googleOrder.getPriceAmountMicros()) && !TextUtils.isEmpty(googleOrder.getPriceAmountMicros())) {
                values.put(GoogleOrderDBModel.PRICE_AMOUNT_MICROS, googleOrder.getPriceAmountMicros());
            }

            if (!orderInDb.getPriceCurrencyCode().equals(googleOrder.getPriceCurrencyCode()) && !TextUtils.isEmpty(googleOrder.getPriceCurrencyCode())) {
                values.put(GoogleOrderDBModel.PRICE_CURRENCY_CODE, googleOrder.getPriceCurrencyCode());
            }

            XinydDBManager dbManager = XinydDBManager.getInstance(context);
            try {
                // Every row with this orderSn is updated, whatever its user. Synchronous, so that
                // two status changes made one after the other land in that order.
                dbManager.synchronousUpdate(TABLE_NAME, values, GoogleOrderDBModel.ORDER_SN + "=?", new String[]{googleOrder.getOrderSn()});
                SDKLog.writeLogTOFile("update google order: " + googleOrder.toString(), 0);
            } catch (XinydDBException e) {
                e.printStackTrace();
                SDKLog.writeLogTOFile("update google order: " + googleOrder.toString() + ", error: " + e.getMessage(), 2);
            }
        }
    }

    /**
     * Rebuilds an order by column name and expects a cursor over all columns, which the selects
     * above get by passing a null projection.
     */
    private static GoogleOrder getGoogleOrderFromCursor(Cursor cursor) {
        String userID = cursor.getString(cursor.getColumnIndex(GoogleOrderDBModel.USER_ID));
        String orderSn = cursor.getString(cursor.getColumnIndex(GoogleOrderDBModel.ORDER_SN));
        String sku = cursor.getString(cursor.getColumnIndex(GoogleOrderDBModel.SKU));
        String priceAmountMicros = cursor.getString(cursor.getColumnIndex(GoogleOrderDBModel.PRICE_AMOUNT_MICROS));
        String priceCurrencyCode = cursor.getString(cursor.getColumnIndex(GoogleOrderDBModel.PRICE_CURRENCY_CODE));
        int orderStatus = cursor.getInt(cursor.getColumnIndex(GoogleOrderDBModel.ORDER_STATUS));
        String tradeseq = cursor.getString(cursor.getColumnIndex(GoogleOrderDBModel.TRADE_SEQ));
        String purchaseData = cursor.getString(cursor.getColumnIndex(GoogleOrderDBModel.PURCHASE_DATA));
        String extra = cursor.getString(cursor.getColumnIndex(GoogleOrderDBModel.EXTRA));

        return new GoogleOrder(userID, orderSn, sku, priceAmountMicros, priceCurrencyCode, orderStatus, purchaseData, tradeseq, extra);
    }
}
