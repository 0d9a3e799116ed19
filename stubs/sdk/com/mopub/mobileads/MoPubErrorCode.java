// Stand-in for MoPub's ad error codes (the MoPub stand-ins only ever report no fill).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
