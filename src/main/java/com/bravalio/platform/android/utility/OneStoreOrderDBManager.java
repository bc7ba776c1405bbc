/*
 * Stores OneStore orders in a local table through XinydDBManager, turning rows into OneStoreOrder
 * objects and OneStoreOrder objects back into rows. The two list readers return rows whose status
 * is above -1. updateOneStoreOrder looks up the serial with getOrderBySn and then inserts or
 * updates that row. deleteOrderBySn removes rows by serial, and showTable writes any table to the
 * log. Every method does nothing, or returns null, when XinydDebug.getDebugMode() is 3. On API
 * levels below 11 the writes are posted to the Context's UI thread, so the Context must then be an
 * Activity.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bravalio.platform.android.model.OneStoreOrder;

import java.util.ArrayList;

public class OneStoreOrderDBManager {
    private static final String TAG = "OneStoreOrderDBManager";

    /**
     * Table name shared by every query, insert, update and delete in this class.
     */
    public static final String TABLE_ORDER = "onestore_order";

    /**
     * Column names used both in selection strings and as ContentValues keys, so they must match
     * the table's real column names exactly.
     */
    public class OrderModel {

        public static final String USER_ID = "user_id";
        public static final String ORDER_SN = "order_sn";
        public static final String PURCHASE_ID = "purchase_id";
        public static final String PRODUCT_ID = "product_id";
        public static final String ORDER_STATUS = "order_status";
        public static final String IS_SANDBOX = "is_sandbox";
    }

    /**
     * Returns every row with order_status above -1. The list is empty when no row matches. It
     * returns null in debug mode 3, for a null context, for a null cursor or on any exception, so
     * callers must tell null apart from empty.
     */
    public static ArrayList<OneStoreOrder> getAllOrder(Context context) {
        // In mode 3 the table is never read and the result is the same null that a failure gives.
        if (3 == XinydDebug.getDebugMode()) {
            return null;
        }

        if (context == null) {
            XinydDebug.log(TAG, "params invalid", Log.ERROR);
            return null;
        }

        try {
            XinydDBManager dbManager = XinydDBManager.getInstance(context);

            ArrayList<OneStoreOrder> orders = new ArrayList<>();

            // A strict comparison: a row with status 0 or 1 is returned, while a row with status
            // -1 is hidden but still stored.
            String selection = OneStoreOrderDBManager.OrderModel.ORDER_STATUS + " >-1";

            Cursor cursor = dbManager.select(TABLE_ORDER, null, selection, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // If a column is missing, getColumnIndex gives -1 and the getter throws;
                        // the catch below then turns the whole call into null.
                        String uid = cursor.getString(cursor.getColumnIndex(OrderModel.USER_ID));
                        String order_sn = cursor.getString(cursor.getColumnIndex(OrderModel.ORDER_SN));
                        String purchase_id = cursor.getString(cursor.getColumnIndex(OrderModel.PURCHASE_ID));
                        String product_id = cursor.getString(cursor.getColumnIndex(OrderModel.PRODUCT_ID));
                        int order_status = cursor.getInt(cursor.getColumnIndex(OrderModel.ORDER_STATUS));
                        int is_sandbox = cursor.getInt(cursor.getColumnIndex(OrderModel.IS_SANDBOX));
                        OneStoreOrder order = new OneStoreOrder(uid, order_sn, purchase_id, product_id, order_status, is_sandbox);

                        orders.add(order);
                    } while (cursor.moveToNext());
                }

                cursor.close();
                return orders;
            } else {
                XinydDebug.log(TAG, "cursor is null", Log.ERROR);
            }
        } catch (Exception e) {
            XinydDebug.log(TAG, "getOrderBySn exception", Log.ERROR);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as getAllOrder, but also filtered by user id, which is bound as a query argument rather
     * than joined into the SQL text.
     */
    public static ArrayList<OneStoreOrder> getOrderByUid(Context context, String userId) {
        if (3 == XinydDebug.getDebugMode()) {
            return null;
        }

        if (context == null) {
            XinydDebug.log(TAG, "params invalid", Log.ERROR);
            return null;
        }

        try {
            XinydDBManager dbManager = XinydDBManager.getInstance(context);

            ArrayList<OneStoreOrder> orders = new ArrayList<>();

            String selection = OrderModel.USER_ID + "=? AND " + OneStoreOrderDBManager.OrderModel.ORDER_STATUS + " >-1";
            String[] selectionArgs = {userId};
            Cursor cursor = dbManager.select(TABLE_ORDER, null, selection, selectionArgs);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String order_sn = cursor.getString(cursor.getColumnIndex(OrderModel.ORDER_SN));
                        String purchase_id = cursor.getString(cursor.getColumnIndex(OrderModel.PURCHASE_ID));
                        String product_id = cursor.getString(cursor.getColumnIndex(OrderModel.PRODUCT_ID));
                        int order_status = cursor.getInt(cursor.getColumnIndex(OrderModel.ORDER_STATUS));
                        int is_sandbox = cursor.getInt(cursor.getColumnIndex(OrderModel.IS_SANDBOX));

                        // The user id comes from the argument rather than the row; the =? filter
                        // guarantees they are equal.
                        OneStoreOrder order = new OneStoreOrder(userId, order_sn, purchase_id, product_id, order_status, is_sandbox);

                        orders.add(order);
                    } while (cursor.moveToNext());
                }

                cursor.close();
                return orders;
            } else {
                XinydDebug.log(TAG, "cursor is null", Log.ERROR);
            }
        } catch (Exception e) {
            XinydDebug.log(TAG, "getOrderBySn exception", Log.ERROR);
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Upsert keyed on the order serial. If a row with that serial exists, its other five columns
     * are overwritten; otherwise a full row is inserted. Nothing is returned, so callers cannot
     * tell whether the write succeeded.
     */
    public static void updateOneStoreOrder(final Context context, final OneStoreOrder order) {

        if (3 == XinydDebug.getDebugMode()) {
            return;
        }

        // Only a null or empty serial is rejected here; the other fields are written as given.
        if (context == null || order == null || "".equals(order.getOrderSn())) {
            XinydDebug.log(TAG, "params invalid", Log.ERROR);
            return;
        }

        //如果表里面原来没有这条记录，则插入，否则更新

        try {
            // getOrderBySn ignores the status filter, so a row with status -1 is found and updated
            // rather than duplicated. A lookup error also returns null and leads to the insert
            // path.
            OneStoreOrder temp = getOrderBySn(context, order.getOrderSn());

            final XinydDBManager manager = XinydDBManager.getInstance(context);

            final ContentValues cv = new ContentValues();

            if (temp == null) {

                // The insert path writes all six columns, including the serial that the later
                // update and delete calls key on.
                cv.put(OrderModel.USER_ID, order.getUserId());
                cv.put(OrderModel.ORDER_SN, order.getOrderSn());
                cv.put(OrderModel.PURCHASE_ID, order.getPurchaseId());
                cv.put(OrderModel.PRODUCT_ID, order.getProductId());
                cv.put(OrderModel.ORDER_STATUS, order.getOrderStatus());
                cv.put(OrderModel.IS_SANDBOX, order.getIsSandbox());

                // old API levels: run the database write on the UI thread
                if (android.os.Build.VERSION.SDK_INT < 11)
                {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A failure inside the posted runnable is discarded without
                                // logging, and the write runs after this method has already
                                // returned.
                                manager.insert(TABLE_ORDER, cv);
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    manager.insert(TABLE_ORDER, cv);
                }
            } else {

                // order_sn is left out because it is the key in the where clause and stays
                // unchanged.
                cv.put(OrderModel.USER_ID, order.getUserId());
                cv.put(OrderModel.PURCHASE_ID, order.getPurchaseId());
                cv.put(OrderModel.PRODUCT_ID, order.getProductId());
                cv.put(OrderModel.ORDER_STATUS, order.getOrderStatus());
                cv.put(OrderModel.IS_SANDBOX, order.getIsSandbox())    ;

                // Same branching as the insert path. If the context is not an Activity, the cast
                // throws, the outer catch logs it, and no update happens.
                if (android.os.Build.VERSION.SDK_INT < 11)
                {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                manager.update(TABLE_ORDER, cv, "order_sn=?", new String[]{order.getOrderSn()});
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    manager.update(TABLE_ORDER, cv, "order_sn=?", new String[]{order.getOrderSn()});
                }

            }
        } catch (Exception e) {

            XinydDebug.log(TAG, "update order exception", Log.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row with this serial, whatever its status, unlike the readers, which only hide
     * status -1 and below.
     */
    public static void deleteOrderBySn(final Context context, final String order_sn) {

        if (3 == XinydDebug.getDebugMode()) {
            return;
        }

        if (context == null || order_sn == null || "".equals(order_sn)) {
            XinydDebug.log(TAG, "params invalid", Log.ERROR);
            return;
        }

        try {
            final XinydDBManager manager = XinydDBManager.getInstance(context);

            // Below API 11 the delete is only queued on the UI thread, so it may not have run by
            // the time the log line below is written.
            if (android.os.Build.VERSION.SDK_INT < 11)
            {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            manager.delete(TABLE_ORDER, "order_sn=? ", new String[]{order_sn});
                        } catch (Exception e) {

                        }
                    }
                });
            } else {
                manager.delete(TABLE_ORDER, "order_sn=? ", new String[]{order_sn});
            }

            // Logged at ERROR level even on success, and written whether or not any row matched.
            XinydDebug.log(TAG, "delete order:" + order_sn, Log.ERROR);

        } catch (Exception e) {

            XinydDebug.log(TAG, "realDeleteOrderBySn with exception", Log.ERROR);
            e.printStackTrace();
        }
    }


    /**
     * Reads the first row with the given serial, with no status filter. It returns null when no
     * row matches, for invalid input, for a null cursor or on an exception, and
     * updateOneStoreOrder treats all of these as "not found".
     */
    private static OneStoreOrder getOrderBySn(Context context, String orderSn) {

        if (3 == XinydDebug.getDebugMode()) {
            return null;
        }

        if (context == null || orderSn == null || "".equals(orderSn)) {
            XinydDebug.log(TAG, "params invalid", Log.ERROR);
            return null;
        }

        try {
            XinydDBManager dbManager = XinydDBManager.getInstance(context);

            String selection = OrderModel.ORDER_SN + "=? ";

            Cursor cursor = dbManager.select(TABLE_ORDER, null, selection, new String[]{orderSn});

            // Stays null when the cursor is null or empty.
            OneStoreOrder order = null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String uid = cursor.getString(cursor.getColumnIndex(OrderModel.USER_ID));
                    String purchase_id = cursor.getString(cursor.getColumnIndex(OrderModel.PURCHASE_ID));
                    String product_id = cursor.getString(cursor.getColumnIndex(OrderModel.PRODUCT_ID));
                    int order_status = cursor.getInt(cursor.getColumnIndex(OrderModel.ORDER_STATUS));
                    int is_sandbox = cursor.getInt(cursor.getColumnIndex(OrderModel.IS_SANDBOX));
                    // The serial comes from the argument, which equals the row's value because of
                    // the =? filter.
                    order = new OneStoreOrder(uid, orderSn, purchase_id, product_id, order_status, is_sandbox);
                }

                cursor.close();
            } else {
                XinydDebug.log(TAG, "cursor is null", Log.ERROR);
            }

            return order;
        } catch (Exception e) {
            XinydDebug.log(TAG, "realGetOrderBySn exception", Log.ERROR);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Debug dump of any table: each row is logged as its column values joined by "|". For example,
     * a row ("u1", "sn1", null) becomes "u1|sn1|null|".
     */
    public static void showTable(Context activity, String tableName) {
        if (3 == XinydDebug.getDebugMode()) {
            return;
        }

        try {
            XinydDebug.log(TAG, "______准备打印表：" + tableName + "内容______", Log.ERROR);
            XinydDBManager manager = XinydDBManager.getInstance(activity);
            // All parameters are null, so every column of every row is read.
            Cursor cursor = manager.select(tableName, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final int cc = cursor.getColumnCount();
                    do {
                        String value = "";
                        for (int i = 0; i < cc; i++) {
                            // String concatenation turns a null column into the text "null" and
                            // leaves a trailing separator.
                            value += cursor.getString(i) + "|";
                        }
                        XinydDebug.log(TAG, "data：" + value, Log.ERROR);
                    } while (cursor.moveToNext());
                }
                // Logged even when the table has no rows. The "empty" message below is only for a
                // null cursor.
                XinydDebug.log(TAG, "______打印结束______", Log.ERROR);
                cursor.close();
            } else {
                XinydDebug.log(TAG, "______表项为空______", Log.ERROR);
            }

        } catch (Exception e) {
            XinydDebug.log(TAG, "来自showTable的exception", Log.ERROR);
            e.printStackTrace();
        }
    }
}
