// Stand-in for Amazon In-App Purchasing's PurchaseResponse: status, user and receipt of a purchase.
package com.amazon.device.iap.model;

public class PurchaseResponse {
    /**
     * Amazon also has INVALID_SKU, ALREADY_PURCHASED and NOT_SUPPORTED statuses, missing here.
     */
    public enum RequestStatus {
        SUCCESSFUL, FAILED
    }

    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, UserData userData, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
