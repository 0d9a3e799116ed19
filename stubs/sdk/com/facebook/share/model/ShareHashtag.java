// Stand-in for Facebook's share hashtag model (the share dialog stand-in shows nothing).
package com.facebook.share.model;

public final class ShareHashtag {

    public static final class Builder {
        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
