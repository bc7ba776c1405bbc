// Stand-in for the VK SDK's VKRequest. Answers at once, without network: users.get gives the
// signed-in test identity (name from the system property standin.signin.name, default
// "Test User", split into first and last name), friends.get gives that identity with a photo as
// the one friend; without a signed-in user both answer VK_API_ERROR.
package com.vk.sdk.api;

import com.vk.sdk.VKAccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
    private final String methodName;

    public VKRequest(String method, VKParameters parameters) {
        this.methodName = method;
    }

    public void executeWithListener(VKRequestListener listener) {
        VKAccessToken token = VKAccessToken.currentToken();
        if (token == null) {
            listener.onError(new VKError(VKError.VK_API_ERROR));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            String[] name = System.getProperty("standin.signin.name", "Test User").split(" ", 2);
            JSONObject user = new JSONObject().put("id", token.userId)
                    .put("first_name", name[0]).put("last_name", name.length > 1 ? name[1] : "");
            if (methodName.equals("users.get")) {
                json.put("response", new JSONArray().put(user));
            } else {
                user.put("photo_50", "http://127.0.0.1/" + token.userId + "/photo_50");
                json.put("response", new JSONObject().put("count", 1).put("items", new JSONArray().put(user)));
            }
            listener.onComplete(new VKResponse(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }
}
