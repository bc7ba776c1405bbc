// Stand-in for KDDI au Market's ALMLClient (receipt API). Nothing is ever bought: bind answers -1
// (au Market not installed), confirming or issuing a receipt answers -1 with no receipt, and
// invalidateItem never answers. The callback of the last request is kept in receiptCallback, so
// a test can deliver a receipt itself.
package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ALMLClient {

    /** Callback of the last request; only test code delivers receipts through it. */
    public static IItemReceiptCallback receiptCallback;

    public interface IItemReceiptCallback {
        void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extend);

        void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extend);

        void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extend);

        void onInvalidateItemResult(int resultCode, Map<String, Object> extend);
    }

    public int bind(Context context) {
        return -1;
    }

    public void unbind() {
    }

    public void confirmReceipt(String packageName, IItemReceiptCallback callback, String itemId, String receiptId,
                               String commodityId, int quantity) {
        receiptCallback = callback;
        callback.onConfirmReceiptResult(-1, null, null, new HashMap<String, Object>());
    }

    public void issueReceipt(String packageName, IItemReceiptCallback callback, String itemId, String commodityId,
                             String summary) {
        receiptCallback = callback;
        callback.onIssueReceiptResult(-1, null, null, new HashMap<String, Object>());
    }

    public void invalidateItem(String packageName, IItemReceiptCallback callback, String itemId, String payInfoNo,
                               String commodityId) {
        receiptCallback = callback;
    }
}
