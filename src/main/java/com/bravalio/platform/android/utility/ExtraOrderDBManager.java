/*
 * Keeps a single-column list of order serial numbers in the extra_order table, using the database
 * manager obtained from Constant.activity. Callers add a value, read all values, or delete every
 * row equal to a value. A XinydDBException is caught and ignored in each method, so a failed write
 * or delete has no visible effect, and a failed read returns whatever had been collected.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.exception.XinydDBException;

import java.util.ArrayList;

public class ExtraOrderDBManager {
    private final static String EXTRA_TABLE_NAME = "extra_order";
    private final static String COLUMN_ORDER_SN = "order_sn";

    /**
     * Duplicates are not checked here, so inserting the same value twice stores two rows.
     */
    public static void insertExtraOrder(String order) {
        XinydDBManager dbManager = XinydDBManager.getInstance(Constant.activity);
        ContentValues initialValues = new ContentValues();

        initialValues.put(COLUMN_ORDER_SN, order);
        try {
            dbManager.insert(EXTRA_TABLE_NAME, initialValues);
        } catch (XinydDBException e) {

        }
    }

    public static ArrayList<String> getAllExtraOrderList() {
        ArrayList<String> extraOrderList = new ArrayList<String>();
        XinydDBManager dbManager = XinydDBManager.getInstance(Constant.activity);

        try {
            Cursor cursor = dbManager.select(EXTRA_TABLE_NAME, new String[] { COLUMN_ORDER_SN }, null, null);
            int columnIndex = cursor.getColumnIndex(COLUMN_ORDER_SN);
            cursor.moveToFirst();
            // Each row is reached through moveToPosition(i), so a table with no rows gives a count
            // of 0 and an empty list.
            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                String extraOrder = cursor.getString(columnIndex);
                extraOrderList.add(extraOrder);
            }
            cursor.close();
        } catch (XinydDBException e) {

        }

        return extraOrderList;
    }

    /**
     * Removes every row whose order_sn equals the given value; a null argument becomes the text
     * null through String.valueOf.
     */
    public static void deleteExtraOrderWithOrderSN(String order) {
        XinydDBManager dbManager = XinydDBManager.getInstance(Constant.activity);

        try {
            // quotes are doubled so the order sn stays inside the SQL literal
            dbManager.delete(EXTRA_TABLE_NAME, COLUMN_ORDER_SN + " = '" + String.valueOf(order).replace("'", "''") + "'", null);
        } catch (XinydDBException e) {

        }
    }
}
