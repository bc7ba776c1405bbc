// Stand-in for the VK SDK's VKImageParameters: how an uploaded image is encoded.
package com.vk.sdk.api.photo;

public class VKImageParameters {
    public static VKImageParameters pngImage() {
        return new VKImageParameters();
    }
}
