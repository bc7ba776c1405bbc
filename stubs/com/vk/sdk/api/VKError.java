// Stand-in for the VK SDK's VKError: an error code and message.
package com.vk.sdk.api;

public class VKError {
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;

    public int errorCode;
    public String errorMessage;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
        this.errorMessage = errorCode == VK_CANCELED ? "Canceled" : "API error";
    }
}
