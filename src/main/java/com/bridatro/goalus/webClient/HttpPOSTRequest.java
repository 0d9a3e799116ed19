package com.bridatro.goalus.webClient;

import android.util.Log;

import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends one form-encoded POST to base URI plus method name, and keeps the response body as text
 * for getResult().
 */
public class HttpPOSTRequest {

	/**
	 * URI to the web service
	 */
	private String uriStr;

	/**
	 * result of the request
	 */
	private String result;

	/**
	 * Constructs instant of the {HttpPOSTRequest} object with URI to the web
	 * service.
	 * 
	 * @param uri
	 *            URI to the web service
	 */
	public HttpPOSTRequest(String uri) {
		uriStr = uri;
	}

	/**
	 * Performs request to the web server using HttpPost.
	 * 
	 * @param httpPostWebService
	 *            name of the web service method
	 * @param paramsHM
	 *            parameters of the request to the webService
	 * @return boolean value whether the request was executed well. It's
	 *         mentioned true only if request to the server was complete and
	 *         a non-empty result was received. If something wrong during the
	 *         execution occurred it's mentioned as false.
	 */
	public boolean performRequest(String httpPostWebService,
			HashMap<String, String> paramsHM) {
		Log.i(HttpPOSTRequest.class.getSimpleName(), "performRequest() starts");
		boolean isSucceed = true;

		// The assert flags null input, and the check below still returns false without sending
		// anything.
		FiTAssertExeption._assert(httpPostWebService != null && paramsHM != null,
				"HttpPOSTRequest."
						+ "performRequest get wrong input parameters");
		if (httpPostWebService == null || paramsHM == null)
			isSucceed = false;
		else {

			/* Creation of the HTTP parameters set. */
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			// Disables waiting for a 100 Continue reply. The boolean parameter set below names the
			// same setting.
			HttpProtocolParams.setUseExpectContinue(httpParameters, false);
			// 20000 ms each: 20 s to connect, and 20 s of silence allowed while reading.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			httpParameters
					.setBooleanParameter("http.protocol.expect-continue",
							false);

			/* Creation of the HttpClient. */
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			/* Add Lang parameter to the request params. */
			paramsHM.put("lang", Utils.getAppLanguage(ApplicationContext.get()));
			// The caller's map now holds a "lang" entry, which replaces any value under that key.
			String uri; // request string for web server.
			uri = generateUrl(httpPostWebService);
			/* Creation of the HttpPost instant. */
			HttpPost httpPost = new HttpPost(uri);
			/* Setting parameters to the HttpPost instance. */
			HttpEntity entity = getnerateParam(paramsHM);
			Log.e("wer", paramsHM.toString());
			// Set as returned by getnerateParam, which gives null when the form encoding is
			// unsupported.
			httpPost.setEntity(entity);
			try {

				/* Creation of the HttpEntity instance. */
				entity = httpClient.execute(httpPost).getEntity();
				if (entity != null) {
					InputStream inputStream = entity.getContent();
					// This body is read as UTF-8.
					try {
						result = Utils.convertStreamToString(inputStream,
								"UTF-8");
					} finally {
						inputStream.close();
					}
				}
			} catch (ClientProtocolException e) {
				Log.e("Client", e.toString());
				isSucceed = false;
			} catch (IOException e) {
				Log.e("Client", e.toString());
				isSucceed = false;
			} catch (Throwable t) {
				// Any other error, runtime ones included, becomes false instead of being thrown.
				Log.e("Client", t.toString());
				isSucceed = false;
			}
			// An empty body counts as failure even after a completed exchange.
			if (result == null || "".equals(result))
				isSucceed = false;
			if (isSucceed) {
				Log.i(HttpPOSTRequest.class.getSimpleName(), "method "
						+ httpPostWebService + " performed successfully");
			} else
				Log.w(HttpPOSTRequest.class.getSimpleName(), "method "
						+ httpPostWebService + " wasn't performed");
		}
		return isSucceed;
	}

	/**
	 * Creates {@link HttpEntity} object which represents parameters for the
	 * server request. Aimed to avoid UnsupportedEncodingException exception.
	 * 
	 * @param paramsHM
	 *            parameters of the web server request
	 * @return {@link HttpEntity} instant which represents parameters of the web
	 *         server request.
	 */
	private HttpEntity getnerateParam(HashMap<String, String> paramsHM) {

		HttpEntity entity = null;
		Set<String> keys = paramsHM.keySet();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pairs follow HashMap iteration order, not insertion order. Example: {id=5, lang=en} may
		// be sent as "lang=en&id=5".
		for (String key : keys) {
			params.add(new BasicNameValuePair(key, paramsHM.get(key)));
		}
		try {
			// If the encoding is unsupported, entity stays null and is returned as such.
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(HttpPOSTRequest.class.getSimpleName(), "" + e);
		}
		return entity;
	}

	/**
	 * 
	 * @param uri
	 *            - web service name
	 * @return full request URL
	 */
	private String generateUrl(String uri) {
		// Concatenated directly, so the base must end with any separator the method name needs.
		String url = uriStr + uri;
		Log.i(HttpPOSTRequest.class.getSimpleName(), "Request uri: " + url);
		return url;
	}

	public String getResult() {
		return result;
	}

}
