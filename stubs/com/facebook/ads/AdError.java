package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (not served here): why a load failed.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
