// Stand-in for the Facebook SDK's GraphResponse: the JSON answer of a stand-in GraphRequest and a
// connection object that reports HTTP 200 without ever connecting.
package com.facebook;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Never carries an error, unlike the SDK's GraphResponse, whose getError() reports a failed
 * request; getJSONObject() here returns whatever JSON the request was built with.
 */
public class GraphResponse {
    private final JSONObject graphObject;
    private final HttpURLConnection connection;

    GraphResponse(String graphPath, JSONObject graphObject) {
        this.graphObject = graphObject;
        try {
            this.connection = new HttpURLConnection(new URL("https://graph.facebook.com/" + graphPath.replaceFirst("^/", ""))) {
                @Override
                public int getResponseCode() {
                    return HTTP_OK;
                }

                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + HttpURLConnection.HTTP_OK + ", graphObject: " + graphObject + "}";
    }
}
