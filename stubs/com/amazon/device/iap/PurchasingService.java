// Stand-in for Amazon In-App Purchasing's PurchasingService. Nothing is ever bought: purchase()
// answers FAILED, purchase updates answer SUCCESSFUL with no receipts. The listener given to
// registerListener is kept in the public field listener, so a test can deliver a receipt itself.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;

public final class PurchasingService {

    /** The registered listener; answers go to it, and only test code delivers receipts through it. */
    public static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        if (listener != null) {
            listener.onUserDataResponse(new UserDataResponse());
        }
    }

    public static void purchase(String sku) {
        if (listener != null) {
            listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, user(), null));
        }
    }

    public static void getPurchaseUpdates(boolean reset) {
        if (listener != null) {
            listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                    user(), new ArrayList<Receipt>()));
        }
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    /** The local test identity's Amazon account. */
    private static UserData user() {
        return new UserData(System.getProperty("standin.signin.id", "10001"), "US");
    }
}
