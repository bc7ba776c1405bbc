/*
 * Stores au Market orders in the au_pay_order table through XinydDBManager, with one row per order
 * number. insertOrUpdateAuOrder looks the order number up first: it inserts every column when no
 * row exists, and otherwise merges the new values into the existing row. getAuOrderFromCursor maps
 * a row to an AuOrder by column name, and both readers use it. A null context or an empty order
 * number makes lookups return null and writes do nothing.
 */
package com.bravalio.platform.android.aumarket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.utility.XinydDBManager;

import java.util.ArrayList;

public class AuOrderDBManager {

    public final static String TABLE_NAME = "au_pay_order";

    /**
     * Column names of au_pay_order, shared by the inserts, updates and cursor reads below.
     */
    public class AuOrderModel {
        public static final String USER_ID = "user_id";
        public static final String ORDER_SN = "order_sn";
        public final static String ORDER_STATUS = "order_status";
        public static final String PAY_INFO_NO = "pay_info_no";
        public static final String COMMODITY_ID = "commodity_id";
        public static final String ITEM_ID = "item_id";
        public static final String RECEIPT = "receipt";
        public static final String SIGNATURE = "signature";
    }

    private static AuOrder getAuOrderByOrderSn(Context context, String orderSn) {
        AuOrder auOrder = null;
        // Returns null for a null context, an empty order number, no matching row, or any
        // exception during the query.
        if (context != null && !TextUtils.isEmpty(orderSn)) {
            Cursor cursor = null;
            try {
                XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
                cursor = xinydDBManager.select(TABLE_NAME, null, AuOrderModel.ORDER_SN + "=?", new String[]{orderSn});
                // Only the first matching row is read, since the order number is treated as the
                // row's key.
                if (null != cursor && cursor.moveToFirst()) {
                    auOrder = getAuOrderFromCursor(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return auOrder;
    }

    private static AuOrder getAuOrderFromCursor(Cursor cursor) {
        String userId = cursor.getString(cursor.getColumnIndex(AuOrderModel.USER_ID));
        String order_sn = cursor.getString(cursor.getColumnIndex(AuOrderModel.ORDER_SN));
        String payInfoNO = cursor.getString(cursor.getColumnIndex(AuOrderModel.PAY_INFO_NO));
        String commodityId = cursor.getString(cursor.getColumnIndex(AuOrderModel.COMMODITY_ID));
        String itemId = cursor.getString(cursor.getColumnIndex(AuOrderModel.ITEM_ID));
        String receipt = cursor.getString(cursor.getColumnIndex(AuOrderModel.RECEIPT));
        String signature = cursor.getString(cursor.getColumnIndex(AuOrderModel.SIGNATURE));
        int orderStatus = cursor.getInt(cursor.getColumnIndex(AuOrderModel.ORDER_STATUS));
        return new AuOrder(userId, order_sn, orderStatus, payInfoNO, commodityId, itemId, receipt, signature);
    }

    public static void insertOrUpdateAuOrder(Context context, AuOrder auOrder) {
        String orderSn = auOrder.getOrderSn();
        // Orders without an order number are never written, because that column is what later
        // updates match on.
        if (context != null && !TextUtils.isEmpty(orderSn)) {
            AuOrder auOrderFromDB = getAuOrderByOrderSn(context, orderSn);
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            ContentValues contentValues = new ContentValues();
            // A new order gets all eight columns, including user, commodity and item ids, which
            // the update branch never changes.
            if (auOrderFromDB == null) {
                contentValues.put(AuOrderModel.USER_ID, auOrder.getUserId());
                contentValues.put(AuOrderModel.ORDER_SN, orderSn);
                contentValues.put(AuOrderModel.ORDER_STATUS, auOrder.getOrderStatus());
                contentValues.put(AuOrderModel.PAY_INFO_NO, auOrder.getPayInfoNO());
                contentValues.put(AuOrderModel.COMMODITY_ID, auOrder.getCommodityId());
                contentValues.put(AuOrderModel.ITEM_ID, auOrder.getItemId());
                contentValues.put(AuOrderModel.RECEIPT, auOrder.getReceipt());
                contentValues.put(AuOrderModel.SIGNATURE, auOrder.getSignature());

                try {
                    xinydDBManager.insert(TABLE_NAME, contentValues);
                } catch (XinydDBException e) {
                    e.printStackTrace();
                }
            } else {
                // only move the status forward and only overwrite non-empty changed fields
                if (auOrderFromDB.getOrderStatus() < auOrder.getOrderStatus()) {
                    // For example, a stored status of 2 stays at 2 when the incoming order has
                    // status 1, and becomes 3 when the incoming order has status 3.
                    contentValues.put(AuOrderModel.ORDER_STATUS, auOrder.getOrderStatus());
                }
                // An empty incoming value never clears a stored one: a stored pay_info_no "A1" is
                // kept when the new order carries "".
                if (!auOrderFromDB.getPayInfoNO().equals(auOrder.getPayInfoNO()) && !TextUtils.isEmpty(auOrder.getPayInfoNO())) {
                    contentValues.put(AuOrderModel.PAY_INFO_NO, auOrder.getPayInfoNO());
                }
                if (!auOrderFromDB.getReceipt().equals(auOrder.getReceipt()) && !TextUtils.isEmpty(auOrder.getReceipt())) {
                    contentValues.put(AuOrderModel.RECEIPT, auOrder.getReceipt());
                }
                if (!auOrderFromDB.getSignature().equals(auOrder.getSignature()) && !TextUtils.isEmpty(auOrder.getSignature())) {
                    contentValues.put(AuOrderModel.SIGNATURE, auOrder.getSignature());
                }

                try {
                    // Only the columns collected above are written, and only on the row with this
                    // order number.
                    xinydDBManager.update(TABLE_NAME, contentValues, AuOrderModel.ORDER_SN + "=?", new String[]{orderSn});
                } catch (XinydDBException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns every stored order in cursor order, or an empty list if the query fails.
     */
    public static ArrayList<AuOrder> getAllAuOrders(Context context) {
        ArrayList<AuOrder> auOrders = new ArrayList<>();
        try {
            XinydDBManager PLATMANAGER = XinydDBManager.getInstance(context);
            Cursor cursor = PLATMANAGER.select(TABLE_NAME, null, null, null);
            while (cursor.moveToNext()) {
                AuOrder auOrder = getAuOrderFromCursor(cursor);
                auOrders.add(auOrder);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return auOrders;
    }

    /**
     * Removes the row with this order number; a database error is only printed.
     */
    public static void deleteAuOrder(Context context, String orderSn) {
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        try {
            xinydDBManager.delete(TABLE_NAME, AuOrderModel.ORDER_SN + "=?", new String[]{orderSn});
        } catch (XinydDBException e) {
            e.printStackTrace();
        }
    }

}
