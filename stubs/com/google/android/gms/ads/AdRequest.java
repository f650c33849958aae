package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (no ads service here): the builder takes test devices
 * and keeps nothing, as no ad is fetched.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
