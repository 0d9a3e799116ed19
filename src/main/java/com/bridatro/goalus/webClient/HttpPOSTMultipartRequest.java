package com.bridatro.goalus.webClient;

import android.util.Log;
import android.util.Pair;

import com.bridatro.goalus.ApplicationContext;
import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends one multipart POST to base URI plus method name. Each parameter becomes a file part or a
 * string part, and the response body is kept as UTF-8 text for getResult().
 */
public class HttpPOSTMultipartRequest {

	/**
	 * Predefined types of the request parameters
	 */
	enum RequestParamType {
		FILE_PARAM, STRING_PARAM
	};

	/**
	 * URI to the web service
	 */
	private String uriStr;
	/**
	 * result of the request
	 */
	private String result;

	/**
	 * Constructs instant of the {HttpPOSTMultipartRequest} object with URI to
	 * the web service.
	 * 
	 * @param uri
	 *            URI to the web service
	 */
	public HttpPOSTMultipartRequest(String uri) {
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
			HashMap<String, Pair<RequestParamType, Object>> paramsHM) {
		Log.v(HttpPOSTMultipartRequest.class.getCanonicalName(),
				"performRequest() starts");
		boolean isSucceed = true;

		// The assert flags null input, and the check below still returns false without building a
		// request.
		FiTAssertExeption._assert(httpPostWebService != null && paramsHM != null,
				"HttpPOSTMultipartRequest.performRequest get wrong input parameters");
		if (httpPostWebService == null || paramsHM == null)
			isSucceed = false;
		else {

			/* Creation of the HTTP parameters set. */
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			// The body is sent without waiting for a 100 Continue reply.
			HttpProtocolParams.setUseExpectContinue(httpParameters, false);
			// 20000 ms each: 20 s to connect, and 20 s of silence allowed while reading.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);

			/* Creation of the HttpClient. */
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			/* Add Lang parameter to the request params. */
			paramsHM.put("lang", new Pair<HttpPOSTMultipartRequest.RequestParamType, Object>(
					RequestParamType.STRING_PARAM,
					Utils.getAppLanguage(ApplicationContext.get())));
			// The caller's map now holds a "lang" string part, which replaces any entry with that
			// key.
			String uri; // request string for web server.
			// Parameters travel in the body, so the URL is only the base and the method name.
			uri = generateUrl(httpPostWebService);
			/* Creation of the HttpPost instant. */
			HttpPost httpPost = new HttpPost(uri);
			/* Setting parameters to the HttpPost instance. */
			httpPost.setEntity(getnerateParam(paramsHM));
			try {

				/* Creation of the HttpEntity instance. */
				HttpEntity entity = httpClient.execute(httpPost).getEntity();
				// Without an entity nothing is read, and success then rests on the result check
				// below.
				if (entity != null) {
					InputStream inputStream = entity.getContent();
					try {
						result = Utils.convertStreamToString(inputStream, "UTF-8");
					} finally {
						inputStream.close();
					}
				}

			} catch (ClientProtocolException e) {
				Log.v(HttpPOSTMultipartRequest.class.getCanonicalName(),
						e.toString());
				isSucceed = false;
			} catch (IOException e) {
				Log.v(HttpPOSTMultipartRequest.class.getCanonicalName(),
						e.toString());
				isSucceed = false;
			} catch (Throwable t) {
				// Any other error, runtime ones included, becomes false instead of being thrown.
				Log.v(HttpPOSTMultipartRequest.class.getCanonicalName(),
						t.toString());
				isSucceed = false;
			}
			// An empty body counts as failure even after a completed exchange.
			if (result == null || "".equals(result))
				isSucceed = false;
			if (isSucceed) {
				Log.v(HttpPOSTMultipartRequest.class.getCanonicalName(), "method "
						+ httpPostWebService + " performed successfully");
			} else
				Log.v(HttpPOSTMultipartRequest.class.getCanonicalName(), "method "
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
	private HttpEntity getnerateParam(
			HashMap<String, Pair<RequestParamType, Object>> paramsHM) {

		HttpEntity entity;
		Set<String> keys = paramsHM.keySet();

		/** Here we use Apache API for creation of multipart. */
		MultipartEntity multipartEntity = new MultipartEntity();
		for (String key : keys) {
			// Every value must be a non-null pair. FILE_PARAM must carry a File and STRING_PARAM a
			// String, or the cast throws.
			Pair<RequestParamType, Object> pair = paramsHM.get(key);
			switch (pair.first) {
			case FILE_PARAM: {
				multipartEntity.addPart(key, new FileBody((File) pair.second));
				break;
			}
			case STRING_PARAM: {
				try {
					multipartEntity
							.addPart(key, new StringBody((String) pair.second, Charset.forName("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.v(HttpPOSTMultipartRequest.class.getCanonicalName(),
							"" + e);
				}
				break;
			}
			default: {
				// Only reachable if RequestParamType gains a constant without a case here.
				FiTAssertExeption._assert(
						false,
						"HttpPOSTMultipartRequest.getnerateParam logic error. Default switch statment works.");
			}
			}
		}
		entity = multipartEntity;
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
		Log.v(HttpPOSTMultipartRequest.class.getCanonicalName(),
				"Request uri: " + url);
		return url;
	}

	public String getResult() {
		return result;
	}

}
