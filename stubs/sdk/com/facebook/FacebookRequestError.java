// Stand-in for the Facebook Graph error: a message that travels in an Intent extra.
package com.facebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only a message through a Parcel in this stub, unlike the Facebook SDK's class, which
 * also holds error codes and types.
 */
public final class FacebookRequestError implements Parcelable {

    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(errorMessage);
    }

    public static final Creator<FacebookRequestError> CREATOR = new Creator<FacebookRequestError>() {
        @Override
        public FacebookRequestError createFromParcel(Parcel in) {
            return new FacebookRequestError(in.readString());
        }

        @Override
        public FacebookRequestError[] newArray(int size) {
            return new FacebookRequestError[size];
        }
    };
}
