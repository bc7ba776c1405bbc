// Stand-in for ONE store IAP's IapResult: the result codes the stand-in answers with.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED,
    RESULT_ITEM_NOT_OWNED
}
