// Stand-in for the VK SDK's VKRequest. Answers at once, without network: users.get gives the
// signed-in test identity (name from the system property standin.signin.name, default
// "Test User", split into first and last name), friends.get gives no friends; without a
// signed-in user both answer VK_API_ERROR.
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
            if (methodName.equals("users.get")) {
                String[] name = System.getProperty("standin.signin.name", "Test User").split(" ", 2);
                json.put("response", new JSONArray().put(new JSONObject().put("id", token.userId)
                        .put("first_name", name[0]).put("last_name", name.length > 1 ? name[1] : "")));
            } else {
                json.put("response", new JSONObject().put("count", 0).put("items", new JSONArray()));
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
