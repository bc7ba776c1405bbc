// Stand-in for the VK SDK's friends method group.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiFriends {
    public VKRequest get(VKParameters params) {
        return new VKRequest("friends.get", params);
    }
}
