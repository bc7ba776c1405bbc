// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message's data map. Nothing
// arrives from a server here, so a test makes one and hands it to the service's onMessageReceived.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
