package com.bridatro.goalus.webClient;

import android.net.Uri;
import android.util.Log;

import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends one GET request built from a base URI, a method name and query parameters, and keeps the
 * response body as text for getResult().
 */
public class HttpGETRequest {

	/**
	 * URI to the web service
	 */
	private String uriStr;

	/**
	 * result of the request
	 */
	private String result;

	/**
	 * Constructs instant of the {HttpGETRequest} object with URI to the web
	 * service.
	 * 
	 * @param uri
	 *            URI to the web service
	 */
	public HttpGETRequest(String uri) {
		uriStr = uri;
	}

	/**
	 * Performs request to the web server using HttpGet.
	 * 
	 * @param httpGETWebService
	 *            name of the web service method
	 * @param paramsHM
	 *            parameters of the request to the webService
	 * @return boolean value whether the request was executed well. It's
	 *         mentioned true only if request to the server was complete and
	 *         a non-empty result was received. If something wrong during the
	 *         execution occurred it's mentioned as false.
	 */
	public boolean performRequest(String httpGETWebService,
			HashMap<String, String> paramsHM) {
		Log.i(HttpGETRequest.class.getSimpleName(), "performRequest() starts");
		boolean isSucceed = true;
		InputStream inputStream = null;

		// The assert flags null input, and the check below still returns false, so the request is
		// never built from nulls.
		FiTAssertExeption._assert(
				httpGETWebService != null && paramsHM != null,
				"HttpGETRequest."
						+ "performRequest get wrong input parameters");
		if (httpGETWebService == null || paramsHM == null)
			isSucceed = false;
		else {

			/* Creation of the HTTP parameters set. */
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			// The request goes out without waiting for a 100 Continue reply.
			HttpProtocolParams.setUseExpectContinue(httpParameters, false);
			// Both limits are 20000 ms: 20 s to connect, and 20 s of silence allowed while
			// reading.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);

			/* Creation of the HttpClient. */
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			/* Add Lang parameter to the request params. */
			paramsHM.put("lang", Utils.getAppLanguage(ApplicationContext.get()));
			// paramsHM now holds a "lang" entry, which replaces any caller value under that key.
			// The caller's map is changed, and the query is never empty.
			String uri; // request string for web server.
			uri = encodeParams(httpGETWebService, paramsHM);

			/* Creation of the HttpGet instant. */
			HttpGet httpGET = new HttpGet(uri);
			try {
				/* Creation of the HttpEntity object. */
				HttpEntity entity = httpClient.execute(httpGET).getEntity();
				// With no entity nothing is read, and success then rests on the result check
				// below.
				if (entity != null) {
					inputStream = entity.getContent();
					result = Utils.convertStreamToString(inputStream, "UTF-8");
				}
			} catch (ClientProtocolException e) {
				Log.e("Client", e.toString());
				isSucceed = false;
			} catch (IOException e) {
				Log.e("Client", e.toString());
				isSucceed = false;
			} catch (Throwable t) {
				// Any other error, runtime ones included, is reported as false rather than thrown.
				Log.e("Client", t.toString());
				isSucceed = false;
			} finally {

				// The stream is closed whether or not reading failed. A failing close also turns
				// the outcome to false.
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Client", e.toString());
					isSucceed = false;
				}
			}
		}
		// An empty body counts as failure even when the exchange itself completed.
		if (result == null || "".equals(result))
			isSucceed = false;
		if (isSucceed) {
			Log.i(HttpGETRequest.class.getSimpleName(), "method "
					+ httpGETWebService + " performed successfully");
		} else
			Log.w(HttpGETRequest.class.getSimpleName(), "method "
					+ httpGETWebService + " wasn't performed");
		return isSucceed;
	}

	/**
	 * Concatenates all string pieces which represents request string for the
	 * web server.
	 * 
	 * @param httpGETWebService
	 *            name of the web service method
	 * @param paramsHM
	 *            parameters for the methods
	 * @return string which contains request params for the web server
	 */
	private String encodeParams(String httpGETWebService,
			HashMap<String, String> paramsHM) {

		// Example: base "B/", method "getX" and params {id=5, name="a b"} give
		// "B/getX?id=5&name=a%20b", plus a lang pair. The method name is appended directly, so the
		// base must end with any separator it needs.
		StringBuilder stringBuilder = new StringBuilder();
		/* Add first part of the uri */
		stringBuilder.append(uriStr);
		/* Add name of the method wich will be executed on the web server */
		stringBuilder.append(httpGETWebService);
		/* Start string using symbol '?' */
		stringBuilder.append('?');
		boolean isFirst = true;
		/*
		 * The next part represents enumeration of parameters for the method. It
		 * consists of the key and matched parameter. Each pair of key=parameter
		 * separated by symbol '&'.
		 */
		for (String key : paramsHM.keySet()) {
			// Keys are appended as they are, and only values pass through Uri.encode. Pair order
			// follows HashMap iteration, not insertion order.
			if (!isFirst)
				stringBuilder.append('&');
			stringBuilder.append(key);
			stringBuilder.append('=');
			stringBuilder.append(Uri.encode(paramsHM.get(key)));
			isFirst = false;
		}
		String uri = stringBuilder.toString();
		Log.i(HttpGETRequest.class.getSimpleName(), "Request uri: " + uri);
		return uri;
	}

	public String getResult() {
		return result;
	}

}
