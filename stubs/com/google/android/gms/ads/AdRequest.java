/*
 * Stand-in for AdMob's AdRequest, which no registry serves: no ad service is reached, so the
 * request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
