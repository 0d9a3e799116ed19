// Stand-in for Google's publisher ad request.
package com.google.android.gms.ads.doubleclick;

/**
 * The builder ignores test device ids, unlike Google's, which records them.
 */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
