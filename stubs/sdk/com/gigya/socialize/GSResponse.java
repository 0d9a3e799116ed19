// Stand-in for a Gigya response: an error code and message, and the data of the answer.
package com.gigya.socialize;

/**
 * Holds code, message and data; null data turns empty, so getString yields the default.
 */
public class GSResponse {

    private final int errorCode;
    private final String errorMessage;
    private final GSObject data;

    public GSResponse(int errorCode, String errorMessage, GSObject data) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = (data != null) ? data : new GSObject();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public GSObject getData() {
        return data;
    }

    public String getString(String key, String defaultValue) {
        try {
            return data.getString(key);
        } catch (GSKeyNotFoundException e) {
            return defaultValue;
        }
    }

    public String getResponseText() {
        return data.toJsonString();
    }
}
