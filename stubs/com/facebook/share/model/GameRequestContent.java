// Stand-in for the Facebook SDK's GameRequestContent: the message and recipient of a game request.
package com.facebook.share.model;

public class GameRequestContent {
    private final String message;
    private final String to;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        to = builder.to;
    }

    @Override
    public String toString() {
        return to + " " + message;
    }

    /**
     * Keeps only message and recipient; the SDK's builder also takes a title, data and action
     * type.
     */
    public static class Builder {
        private String message;
        private String to;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
