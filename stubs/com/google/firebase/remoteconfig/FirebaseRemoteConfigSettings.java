/*
 * Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig): the minimum fetch
 * interval is taken and dropped, as the stand-in has no server to spare and does not enforce it.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
