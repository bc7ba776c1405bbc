// Stand-in for the VK SDK's VKAccessToken: the token of the signed-in user, kept as the current one.
package com.vk.sdk;

public class VKAccessToken {
    private static VKAccessToken current;

    public String accessToken;
    public String userId;

    public static VKAccessToken currentToken() {
        return current;
    }

    static VKAccessToken signIn(String id) {
        VKAccessToken token = new VKAccessToken();
        token.accessToken = "token-" + id;
        token.userId = id;
        current = token;
        return token;
    }
}
