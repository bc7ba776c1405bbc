// Stand-in for ONE store IAP's IapEnum: product types and subscription actions as sent to the store.
package com.onestore.iap.api;

public class IapEnum {
    public enum ProductType {
        IN_APP("inapp"), AUTO("auto");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public enum RecurringAction {
        CANCEL("cancel"), REACTIVATE("reactivate");

        private final String type;

        RecurringAction(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
