package com.bravalio.platform.android.model;

/**
 * A platform report that could not be sent, kept in the feedback table until the next upload.
 * type is an integer as a string: the server's error_code, "-3" for an unreadable response or
 * "-1" for any other failure. time is System.currentTimeMillis() as a string.
 */
public class Feedback {
    private String type = "";
    private String body = "";
    private String time = "";

    public Feedback(String type, String body, String time) {
        this.type = type;
        this.body = body;
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }
}
