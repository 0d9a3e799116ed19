/*
 * Sends every GET and POST through one shared AsyncHttpClient with a 15000 ms timeout, adding lang
 * and plfm=Android to each request.
 */
package com.bridatro.goalus;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RequestManager {
    private static AsyncHttpClient client = new AsyncHttpClient();

    private static final int timeout = 15000;
    private static final String platform = "Android";

    /**
     * Example: a?x=1 becomes a?x=1&lang=<code>&plfm=Android, and a becomes
     * a?lang=<code>&plfm=Android. If get throws, the handler receives a cancel message instead.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        int index = url.indexOf('?');

        if (index >= 0) {
            url = url + "&lang=" + Utils.getAppLanguage(ApplicationContext.get());
        } else {
            url = url + "?lang=" + Utils.getAppLanguage(ApplicationContext.get());
        }

        url = url + "&plfm=" + platform;

        client.setTimeout(timeout);
        try {
            client.get(url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            responseHandler.sendCancelMessage();
        }
    }

    /**
     * The two fields are added to params, so params must not be null.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        params.put("lang", Utils.getAppLanguage(ApplicationContext.get()));
        params.put("plfm", platform);

        client.setTimeout(timeout);
        client.post(url, params, responseHandler);
    }
}
