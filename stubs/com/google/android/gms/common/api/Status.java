/**
 * Stand-in for Google Play services' Status: why a request failed, in words.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return statusMessage;
    }
}
