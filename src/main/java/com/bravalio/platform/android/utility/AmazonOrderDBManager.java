/*
 * Stores and reads order records in the amazon_order table through the XinydDBManager instance
 * obtained from a Context. The two readers map each row's five columns into an AmazonOrder, and
 * the two writers build ContentValues from an AmazonOrder, leaving out empty strings. The receipt
 * id is the key for single lookups and updates, and it is placed inside the SQL literal with its
 * single quotes doubled. XinydDBException is printed and swallowed, so callers see null, an empty
 * list or no change instead of an exception.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.model.AmazonOrder;

import java.util.ArrayList;

public class AmazonOrderDBManager {
    /**
     * Table and column names used by every statement below; they must match the real column names
     * of amazon_order, or getColumnIndex and the writes will miss them.
     */
    public static final String TABLE_AMAZON_ORDER = "amazon_order";
    public static final String CLOUMN_RECEIPT_ID = "receipt_id";
    public static final String CLOUMN_USER_ID = "user_id";
    public static final String CLOUMN_MARKET_PLACE = "market_place";
    public static final String CLOUMN_STATUS = "status";
    public static final String CLOUMN_ORDER_SN = "order_sn";

    /**
     * Returns null for a null context, an empty receipt id, no matching row or a database error;
     * if several rows match, only the first is used.
     */
    public static AmazonOrder getOrder(Context context, String receiptId) {
        if (null == context) {
            return null;
        }
        if(TextUtils.isEmpty(receiptId)) {
            return null;
        }
        XinydDBManager dbManager = XinydDBManager.getInstance(context);
        AmazonOrder order = null;

        // For a receipt id ab'c the where clause becomes receipt_id = 'ab''c', so the quote is
        // matched as data.
        try {
            // quotes are doubled so the id stays inside the SQL literal
            Cursor cursor = dbManager.select(TABLE_AMAZON_ORDER, null, CLOUMN_RECEIPT_ID + " = '" + receiptId.replace("'", "''") + "'", null);
            if (cursor != null && cursor.moveToFirst()) {
                String strReceiptId = cursor.getString(cursor.getColumnIndex(CLOUMN_RECEIPT_ID));
                String strUserId = cursor.getString(cursor.getColumnIndex(CLOUMN_USER_ID));
                String strMarketPlace = cursor.getString(cursor.getColumnIndex(CLOUMN_MARKET_PLACE));
                // Status is read as an int, unlike the other columns, which are strings.
                int iStatus = cursor.getInt(cursor.getColumnIndex(CLOUMN_STATUS));
                String strOrderSN = cursor.getString(cursor.getColumnIndex(CLOUMN_ORDER_SN));
                order = new AmazonOrder(strReceiptId, strUserId, strMarketPlace, iStatus, strOrderSN);
            }
            cursor.close();
        } catch (XinydDBException e) {
            // Resetting here makes a database error return null rather than whatever was assigned
            // before the failure.
            order = null;
            e.printStackTrace();
        }

        return  order;
    }

    /**
     * Returns null only for a null context; otherwise the result is a list that is empty when no
     * row has status 2 or when the query fails.
     */
    public static ArrayList<AmazonOrder> getAllPaidOrder(Context context) {
        if (null == context) {
            return  null;
        }

        XinydDBManager dbManager = XinydDBManager.getInstance(context);
        ArrayList<AmazonOrder> arrayList = new ArrayList<AmazonOrder>();

        try {
            Cursor cursor = dbManager.select(TABLE_AMAZON_ORDER, null, CLOUMN_STATUS + " = 2", null);
            if (cursor != null && cursor.moveToFirst()) {
                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row, so that row must be read before the first moveToNext.
                do {
                    String strReceiptId = cursor.getString(cursor.getColumnIndex(CLOUMN_RECEIPT_ID));
                    String strUserId = cursor.getString(cursor.getColumnIndex(CLOUMN_USER_ID));
                    String strMarketPlace = cursor.getString(cursor.getColumnIndex(CLOUMN_MARKET_PLACE));
                    int iStatus = cursor.getInt(cursor.getColumnIndex(CLOUMN_STATUS));
                    String strOrderSN = cursor.getString(cursor.getColumnIndex(CLOUMN_ORDER_SN));
                    AmazonOrder order = new AmazonOrder(strReceiptId, strUserId, strMarketPlace, iStatus, strOrderSN);
                    arrayList.add(order);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (XinydDBException e) {
            e.printStackTrace();
        }

        return  arrayList;
    }

    /**
     * Empty or null string fields are not put, so those columns take the table's default; status
     * is always written because it is an int.
     */
    public static void insertOrder(Context context, AmazonOrder order) {
        if (null == context) {
            return;
        }
        if (null == order) {
            return;
        }
        XinydDBManager dbManager = XinydDBManager.getInstance(context);
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(order.getReceipt_id())) {
            values.put(CLOUMN_RECEIPT_ID, order.getReceipt_id());
        }
        if(!TextUtils.isEmpty(order.getUser_id())) {
            values.put(CLOUMN_USER_ID, order.getUser_id());
        }
        if(!TextUtils.isEmpty(order.getMarket_place())) {
            values.put(CLOUMN_MARKET_PLACE, order.getMarket_place());
        }
        values.put(CLOUMN_STATUS, order.getStatus());
        if(!TextUtils.isEmpty(order.getOrder_sn())) {
            values.put(CLOUMN_ORDER_SN, order.getOrder_sn());
        }

        try {
            dbManager.insert(TABLE_AMAZON_ORDER, values);
        } catch (XinydDBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the row whose receipt_id equals the order's receipt id; order_sn is never put, so
     * the stored value stays. A null receipt id becomes the text null in the where clause through
     * String.valueOf.
     */
    public static void updateOrder(Context context, AmazonOrder order) {
        if (null == context) {
            return;
        }
        if (null == order) {
            return;
        }
        XinydDBManager dbManager = XinydDBManager.getInstance(context);
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(order.getReceipt_id())) {
            values.put(CLOUMN_RECEIPT_ID, order.getReceipt_id());
        }
        if(!TextUtils.isEmpty(order.getUser_id())) {
            values.put(CLOUMN_USER_ID, order.getUser_id());
        }
        if(!TextUtils.isEmpty(order.getMarket_place())) {
            values.put(CLOUMN_MARKET_PLACE, order.getMarket_place());
        }
        values.put(CLOUMN_STATUS, order.getStatus());

        try {
            // quotes are doubled so the id stays inside the SQL literal
            dbManager.update(TABLE_AMAZON_ORDER, values, CLOUMN_RECEIPT_ID + " = '" + String.valueOf(order.getReceipt_id()).replace("'", "''") + "'", null);
        } catch (XinydDBException e) {
            e.printStackTrace();
        }
    }
}
