package org.obvolix.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.text.translate.AggregateTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvolix.browser.R;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEListeners;
import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.notifications.LBNotificationManager;
import org.obvolix.browser.notifications.OperStatus;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.translator.core.LBTransDir;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Util class for page content processing and local address processing
 * 
 */
public class WebUtils {

	public static void checkNetworkConnection(final Activity activity, final boolean showNotification, final LBEListener listener){
		Observable.create(new Observable.OnSubscribe<LBNotification>() {
			@Override
			public void call(Subscriber<? super LBNotification> subscriber) {
				ConnectivityManager cm =
						(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

				boolean isConnected = false;
				// From Lollipop on, only WIFI, MOBILE, MOBILE_DUN and VPN networks count. Older
				// APIs check only WIFI and MOBILE.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					Network[] networks = cm.getAllNetworks();
					NetworkInfo networkInfo;
					for (Network network : networks) {
						networkInfo = cm.getNetworkInfo(network);
						// A network that went away between the two calls has no info.
						if (networkInfo == null)
							continue;
						int conType = networkInfo.getType();
						if((conType == ConnectivityManager.TYPE_WIFI ||
								conType == ConnectivityManager.TYPE_MOBILE_DUN ||
								conType == ConnectivityManager.TYPE_VPN ||
								conType == ConnectivityManager.TYPE_MOBILE
						) && networkInfo.isConnectedOrConnecting()){
							isConnected = true;
							break;
						}
					}
				}
				else {
					NetworkInfo[] info = cm.getAllNetworkInfo();
					if (info != null) {
						for (NetworkInfo anInfo : info) {
							if (anInfo.getType() == ConnectivityManager.TYPE_WIFI || anInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
								if (anInfo.getState() == NetworkInfo.State.CONNECTED || anInfo.getState() == NetworkInfo.State.CONNECTING) {
									isConnected = true;
									break;
								}
							}
						}
					}
				}

				LBNotification notification = new LBNotification();

				if (!isConnected){
					notification.setStatus(OperStatus.makeError(OperStatus.Operation.CONNECT_INTERNET));

					if (showNotification) {
						notification.setPriority(LBNotification.Priority.Middle);
						notification.setDuration(LBNotification.Duration.Short);
						notification.setPlace(LBNotification.Place.Toast);
						notification.setText(activity.getString(R.string.error_internet));
						notification.setVisible(true);

						LBNotificationManager.getInstance().showNotification(notification);
					}
				}else {
					notification.setStatus(OperStatus.makeSuccess(OperStatus.Operation.CONNECT_INTERNET));
				}

				// One notification is always emitted, whether or not the check finds a connection.
				// The listener is told on an io thread, not the UI thread.
				subscriber.onNext(notification);
				subscriber.onCompleted();
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(Schedulers.io())
		.subscribe(new Action1<LBNotification>() {
			@Override
			public void call(LBNotification notification) {
				LBEListeners.completeListener(listener, notification, activity);
			}
		}, new Action1<Throwable>() {
			// Errors are dropped. The listener is then never called.
			@Override
			public void call(Throwable throwable) {

			}
		});



	}


	/**
	 * Enum of http methods
	 */
	public enum HttpMethod {
		POST, GET, HEAD
	}


	/**
	 * Function for getting host from url
	 * @param url url
	 * @return host
	 */
	public static String getHost(String url) {
		if (url == null || url.length() == 0) {
			return "";
		}

		int doubleslash = url.indexOf("//");
		if (doubleslash == -1) {
			doubleslash = 0;
		} else {
			doubleslash += 2;
		}
		int end = url.indexOf('/', doubleslash);
		end = end >= 0 ? end : url.length();
		return url.substring(doubleslash, end);
	}
	
	/**
	 * Function to get url without prefix
	 * @param url url
	 * @return url without prefix
	 */
	public static String getUrlWithoutPrefix(String url) {
		if (url == null || url.length() == 0) {
			return "";
		}

		int beginIndex = url.indexOf("//");
		if (beginIndex == -1) {
			beginIndex = 0;
		} else {
			beginIndex += 2;
		}
		return url.substring(beginIndex);
	}

	/**
	 * Function to check on local addr. condition
	 * Basic condition is string contains file: string
	 * @return true - may be local addr., otherwise - false
	 */
	public static boolean mayBeFilePath(@NonNull String str){
		/**
		* TODO: add condition of check local addr. in file system
		* */
		return str.contains("file:");
	}

	/**
	 * Function check on that a string my be an url
	 * Basic condition is str contains top level domain
	 *
	 * @param str original string
	 * @return result of condation
	 */
	public static boolean mayBeUrl(@NonNull String str){
		boolean result = false;

		try{
			str = str.trim();
			LBSettings settings = LBSettings.getInstance();
			List<String> listOfTopLevelDoms = settings.getListOfTopLevelDomens();
			// Any space in the trimmed input rules out a URL, even when it has an http prefix.
			if (str.indexOf(" ") == -1)
			{
				boolean validateResult = false;
				for (String domK : listOfTopLevelDoms) {
					// domK goes into the regex without quoting, so a list entry holding regex
					// metacharacters changes the pattern. The pattern needs at least one character
					// before the dot, and the domain must be followed by '/', '.' or the end. For
					// example, "ya.ru/x" matches for "ru", but "ru" alone does not.
					Pattern urlPattern = Pattern.compile("(.+\\." + domK + "[/\\.])|(.+\\." + domK + "$)",
							Pattern.CASE_INSENSITIVE);
					Matcher matcher = urlPattern.matcher(str);

					validateResult = matcher.find();
					if (validateResult)
						break;
				}

				if (validateResult || str.contains("http:") || str.contains("https:"))
					result = true;
			}
		}catch (Exception e){}

		return result;
	}

	/**
	 * Function for getting base domain from url
	 * @param url url
	 * @return base domain
	 */
	public static String getBaseDomain(String url) {
		String host = getHost(url);

		int startIndex = 0;
		int nextIndex = host.indexOf('.');
		int lastIndex = host.lastIndexOf('.');
		// The loop moves startIndex up to just after the second-to-last dot. For example,
		// "a.b.example.com" gives "example.com". A host with one dot or none is returned whole.
		while (nextIndex < lastIndex) {
			startIndex = nextIndex + 1;
			nextIndex = host.indexOf('.', startIndex);
		}
		if (startIndex > 0) {
			return host.substring(startIndex);
		} else {
			return host;
		}
	}
	
	/**
	 * Function for checking url's prefix ("https://", "http://", etc.)
	 * If it doesn't contain prefix function adds "http://"
	 * @param url origin url
	 * @return url with prefix
	 */
	public static String checkUrlPrefix(String url){
		// A scheme name counts only when ':' or '/' follows it, so "httpbin.org" or "filestore.com"
		// gets the prefix, while a mistyped "http//host" is left as it is.
		if (!url.matches("(?s)(http|https|ftp|file)[:/].*")){
			return "http://" + url;
		}
		
		return url;
	}

	public static String escapeForJs(String value){
		// The ampersand must be replaced first. Otherwise the ampersands added by the later
		// entities would be escaped a second time, turning &lt; into &amp;lt;.
		value = value.replaceAll("&", "&amp;");
		value = value.replaceAll("\\\\", "&#92;");
		value = value.replaceAll("\"", "&quot;");
		value = value.replaceAll("'", "&#39;");
		value = value.replaceAll("<", "&lt;");
		value = value.replaceAll(">", "&gt;");
		// Only \n is mapped, and it becomes the carriage-return entity. A \r already in the value
		// passes through unchanged.
		value = value.replaceAll("\n", "&#13;");
		value = value.replaceAll("/", "&#47;");

		return value;
	}

	@NonNull
	public static String getResourceName(String src){
		// A trailing slash makes split drop the empty last part, so "a/b/" gives "b". The value
		// "/" gives an empty array, and the index then throws.
		String[] splitted = src.split("/");
		return splitted[splitted.length - 1];
	}

	/**
	 * Check on availability of url
	 *
	 * @param httpMethod request http
	 * @param checkedUrl checked url
	 * @return result of checked url
	 */
	private static boolean httpRequestCheckUrlAvailable(HttpMethod httpMethod, String checkedUrl){
		boolean success = false;

		if (!URLUtil.isValidUrl(checkedUrl)) {
			return false;
		}


		try {
			Request.Builder okHttpBuilder = new Request.Builder().url(checkedUrl);
			if (httpMethod == HttpMethod.GET)
				okHttpBuilder = okHttpBuilder.get();
			else if (httpMethod == HttpMethod.HEAD)
				okHttpBuilder = okHttpBuilder.head();

			LBSettings lbSettings = LBSettings.getInstance();
			final String userAgentOfCore = lbSettings.getUserAgentForCore();
			okHttpBuilder.addHeader("User-Agent", userAgentOfCore);

			Request request = okHttpBuilder.build();
			OkHttpClient httpClient = new OkHttpClient.Builder()
					.connectTimeout(LBConst.HTTP.CONNECT_TIMEOUT_IC_PING, TimeUnit.MILLISECONDS)
					.readTimeout(LBConst.HTTP.READ_TIMEOUT_IC_PING, TimeUnit.MILLISECONDS)
					.build();
			try {
				// Any completed exchange counts as available, whatever the status code. Only an
				// exception from the call leaves success false.
				httpClient.newCall(request).execute().close();
				success = true;
			} catch (UnknownHostException ignore) {
			} catch (IOException e) {
				e.printStackTrace();
			}


		}catch (Exception e){}

		return success;
	}

	/**
	 * HttpRequest for check availability of url
	 *
	 * @param httpMethod request http
	 * @param checkedUrl checked url
	 * @return result of checked url
	 */
	private static boolean httpRequestAvailable(HttpMethod httpMethod, String checkedUrl) {
		boolean success = false;

		if (!URLUtil.isValidUrl(checkedUrl)) {
			return false;
		}

		try {
			Request.Builder okHttpBuilder = new Request.Builder().url(checkedUrl);
			if (httpMethod == HttpMethod.GET)
				okHttpBuilder = okHttpBuilder.get();
			else if (httpMethod == HttpMethod.HEAD)
				okHttpBuilder = okHttpBuilder.head();

			LBSettings lbSettings = LBSettings.getInstance();
			final String userAgentOfCore = lbSettings.getUserAgentForCore();
			okHttpBuilder.addHeader("User-Agent", userAgentOfCore);

			Request request = okHttpBuilder.build();
			OkHttpClient httpClient = new OkHttpClient.Builder()
					.connectTimeout(LBConst.HTTP.CONNECT_TIMEOUT_IC_PING, TimeUnit.MILLISECONDS)
					.readTimeout(LBConst.HTTP.READ_TIMEOUT_IC_PING, TimeUnit.MILLISECONDS)
					.build();
			try {
				Response response = httpClient.newCall(request).execute();

				// A 501 reply counts as unavailable
				if (response.code() == 501) {
					success = false;
				} else {
					success = response.isSuccessful();
				}
				response.close();
			} catch (UnknownHostException ignore) {
			} catch (IOException e) {
				e.printStackTrace();
			}
		}catch (Exception e){}

		return success;
	}

	/**
	 * HttpRequest for get content data
	 *
	 * @param requestedUrl    request url
	 * @param waitingInterval interval of waiting in millisecond
	 * @return content of the response, or null on failure
	 */
	public static String getContent(String requestedUrl, int waitingInterval) {
		if (!URLUtil.isValidUrl(requestedUrl)) {
			return null;
		}

		URL url;
		try {
			url = new URL(requestedUrl);
		} catch (MalformedURLException ignore) {
			return null;
		}

		String responseAsString = null;
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			LBSettings lbSettings = LBSettings.getInstance();
			final String userAgentOfCore = lbSettings.getUserAgentForCore();
			urlConnection.setRequestProperty("User-Agent", userAgentOfCore);

			// The interval is split evenly between connecting and reading. For example, 3000 gives
			// 1500 ms each. A value of 0 keeps the connection defaults, and the value 1 gives 0,
			// which means no timeout.
			if (waitingInterval != 0) {
				urlConnection.setConnectTimeout(waitingInterval / 2);
				urlConnection.setReadTimeout(waitingInterval / 2);
			}

			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			responseAsString = getStringFromInputStream(in);
		} catch (Exception e) {
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return responseAsString;
	}

	private static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		try {
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			// readLine drops the line terminators, so the returned text has its lines joined with
			// nothing between them. The same holds in readStream.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}


	/**
	 * Bypass of http to https
	 *
	 * @param url original url
	 * @return result url
	 */
	public static String replaceHttpToHttps(String url){
		HttpUrl httpUrl = HttpUrl.parse(url);

		if (httpUrl != null) {
			final boolean alreadyHttps = httpUrl.isHttps();
			if (!alreadyHttps) {
				// Only the scheme changes: port, path, query and fragment are kept.
				return httpUrl.newBuilder().scheme("https").build().toString();
			}
		}else {
			return null;
		}

		return null;
	}

	/**
	 * Reading stream from connection
	 *
	 * @param in input stream
	 * @return String with content of stream
	 */
	private static String readStream(InputStream in) {
		BufferedReader reader = null;
		StringBuffer response = new StringBuffer();
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response.toString();
	}

	/**
	 * Http request by OkHttp. Synchronous
	 *
	 * @param checkedUrl url for http connection
	 * @param httpMethod http method of request
	 * @param headers map of rquest properties for put to http connection
	 * @param postParams body of a POST request
	 * @param contentType content type of request
	 * @return response body
	 */
	public static String sendHttpRequestSync(String checkedUrl, HttpMethod httpMethod, Map<String, String> headers,
	                                         String postParams, String contentType){
		String responseAsString = null;

		try{
			Request.Builder okHttpBuilder = new Request.Builder().url(checkedUrl);
			if (httpMethod == HttpMethod.GET)
				okHttpBuilder = okHttpBuilder.get();
			else if (httpMethod == HttpMethod.HEAD)
				okHttpBuilder = okHttpBuilder.head();
			else {
				// Any method other than GET or HEAD sends a POST. A null contentType gives a null
				// MediaType, and OkHttp accepts that.
				RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), postParams);
				okHttpBuilder = okHttpBuilder.post(requestBody);
			}
			if (headers != null)
				for (String key : headers.keySet())
					okHttpBuilder.addHeader(key, headers.get(key));

			Request request = okHttpBuilder.build();
			// The timeouts are 1 s each here, against the 4 s used by the availability checks.
			OkHttpClient httpClient = new OkHttpClient.Builder()
					.writeTimeout(1000, TimeUnit.MILLISECONDS)
					.connectTimeout(1000, TimeUnit.MILLISECONDS)
					.readTimeout(1000, TimeUnit.MILLISECONDS)
					.build();
			try {
				Response response = httpClient.newCall(request).execute();

				// A 501 reply yields no content
				if (response.code() == 501) {
					responseAsString = null;
					response.close();
				} else {
					// A non-2xx body other than 501 is still returned as content. The response
					// body is closed here by string(), and above by close().
					responseAsString = response.body().string();
				}
			} catch (UnknownHostException ignore) {
			} catch (IOException e) {
				e.printStackTrace();
			}

		}catch (Exception e){}

		return  responseAsString;
	}

	/**
	 * Convert from json string array with key/value set to Map
	 * Example of json string: [ {"value":"sometimevalue","key":"NAME"}, {"value":"d4q3r","key":"COOKIE2"} ]
	 *
	 * @param jsonStringArrayKeyValue json string array key:value
	 * @return map Map<String, String>
	 */
	public static Map<String, String> jsonStrArrayKeyValueToMap(String jsonStringArrayKeyValue){
		Map<String, String> map = new HashMap<>();
		JSONArray retJArr;
		try {
			retJArr = new JSONArray(jsonStringArrayKeyValue);

			String key, value;
			for (int i = 0; i < retJArr.length(); i++){
				value = retJArr.getJSONObject(i).getString("value");
				key = retJArr.getJSONObject(i).getString("key");

				// getString throws on a missing key and never returns null, so a bad entry usually
				// ends up in the catch block. Both paths return null. When a key repeats, the
				// later value replaces the earlier one.
				if(value == null || key == null){
					map.clear();
					return null;
				}

				map.put(key, value);
			}
		} catch (JSONException e) {
			map = null;
			e.printStackTrace();
		}
		
		return map;
	}

	/**
	 * Convert from json array with key/value set to Map
	 * Example of json string: [ {"value":"sometimevalue","key":"NAME"}, {"value":"d4q3r","key":"COOKIE2"} ]
	 *
	 * @param jsonArrayKeyValue json string array key:value
	 * @return map Map<String, String>
	 */
	public static Map<String, String> jsonArrayToMap(JSONArray jsonArrayKeyValue){
		Map<String, String> map = new HashMap<>();

		try {
			String key, value;
			for (int i = 0; i < jsonArrayKeyValue.length(); i++){
				value = jsonArrayKeyValue.getJSONObject(i).getString("value");
				key = jsonArrayKeyValue.getJSONObject(i).getString("key");

				if(value == null || key == null){
					map.clear();
					return null;
				}

				map.put(key, value);
			}
		} catch (JSONException e) {
			map = null;
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Convert from json object to Map
	 * Example of json string: {"NAME":"sometimevalue","COOKIE2":"d4q3r"}
	 *
	 * @param jsonStringObject json string object
	 * @return map Map<String, String>
	 */
	public static Map<String, String> jsonObjectToMap(String jsonStringObject){
		Map<String, String> map = new HashMap<>();
		JSONObject jObject;
		try
		{
			jObject = new JSONObject(jsonStringObject);
			Iterator<?> keysItr = jObject.keys();
			while(keysItr.hasNext())
			{
				// getString turns non-string values into their text form. A nested object becomes
				// JSON text.
				String key = (String)keysItr.next();
				String value = jObject.getString(key);
				map.put(key, value);
			}
		} catch (JSONException e) {
			map = null;
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Convert from Map to json object
	 *
	 * @param map Map<String, String>
	 * @return jsonObject result json object
	 */
	public static JSONObject mapToJSONObject(Map<String, String> map){
		return new JSONObject(map);
	}

	/**
	 * Function to run JS function
	 * 
	 * @param funcName name of js function
	 * @param params JS function parameters
	 * @param webView WebView
	 * @param activity Activity
	 */
	public static void runFuncInWebView(String funcName, String[] params, final WebView webView, Activity activity){
		String strCode;
		if(params == null || params.length == 0) {
			// The call is wrapped in an immediately invoked function so loadUrl runs it as script.
			// Only the parameters are escaped; funcName is inserted into the code unchanged.
			strCode = "javascript:" + "(function(){" + funcName + "();})();";
		}else {
			strCode = "javascript:" + "(function(){" + funcName + "(";
			for(int i=0; i<params.length; i++){
				strCode += toJsStringLiteral(params[i]);
				if(i != params.length - 1)
					strCode += ",";
			}
			strCode += ");})();";
		}

		final String js = strCode;

		// WebView.loadUrl must be called on the UI thread, so the call is posted there even when
		// the caller is already on it.
		LBThreads.runOnUI(activity, new Runnable() {
			public void run() {
				webView.loadUrl(js);
			}
		});
	}

	/**
	 * Builds a double-quoted JS string literal, writing every character
	 * other than ASCII letters and digits as a unicode escape
	 *
	 * @param value original string
	 * @return JS string literal
	 */
	private static String toJsStringLiteral(String value) {
		// String.valueOf turns a null parameter into the four letters n, u, l, l. It does not
		// produce a JS null.
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length() + 2);
		sb.append('"');
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('"');
		return sb.toString();
	}
	
	/**
	 * Function to generate url adress for translate page by appropriate way
	 *
	 * @param urlAddr origin url address
	 * @param dstLang destination language
	 * @param context Context
	 * @return url for translate site
	 */
	private static String makeUrlForTranslateWithGoogle(String urlAddr, LBTransDir dstLang, Context context){
		return null;
	}

	/**
	 * Check string on null or empty condition
	 * @param str original string
	 * @return result of checking
	 */
	public static boolean urlIsEmpty(String str){
		boolean result;
		
		if(str == null || str.trim().isEmpty()){
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}

	/**
	 * Function to check local addr. condition
	 * Basic condition is string contains file: string
	 *
	 * @return true - may be local addr., otherwise - false
	 */
	public static boolean isLocalAddr(@NonNull String addr){
		/**
		* TODO: add condition of check local addr. in file system
		* */
		return addr.contains("file:");
	}

	/**
	 * Generate random string
	 * @return random string
	 */
	public static String getRandomString() {
		String symbols = "QWERTYUIOPASDFGHJKLZXCVBNM12345678901234567890";

		StringBuilder randString = new StringBuilder();
		// The length is from 4 to 6 characters. The digits appear twice in symbols, so each digit
		// is twice as likely as each letter.
		int count = new Random().nextInt(3) + 4;
		for (int i = 0; i < count; i++) {
			int number = (int) (Math.random() * symbols.length());
			char ch = symbols.charAt(number);

			randString.append(ch);
		}

		return randString.toString();
	}

	/**
	 * Function to compare two domains of the first level
	 *
	 * @param url1 first url
	 * @param url2 last url
	 * @return resolt of comparing: equals or not equals
	 */
	public static boolean equalsDomains1L(String url1, String url2){
		boolean result = false;
		try {
			Uri uri1 = Uri.parse(url1);
			Uri uri2 = Uri.parse(url2);

			String hostV1 = uri1.getHost();
			String hostV2 = uri2.getHost();

			String[] curHost1Splits = hostV1.split("\\.");
			String[] curHost2Splits = hostV2.split("\\.");

			hostV1 = curHost1Splits[curHost1Splits.length - 1] + "." +
					curHost1Splits[curHost1Splits.length - 2];
			hostV2 = curHost2Splits[curHost2Splits.length - 1] + "." +
					curHost2Splits[curHost2Splits.length - 2];

			result = hostV1.equalsIgnoreCase(hostV2);
		}catch (Exception e){}

		return result;
	}

	/**
	 * Function to determine url JavaScript condition
	 * Pattern for search is "javascript:"
	 *
	 * @param url original url
	 * @return result of determine
	 */
	public static boolean isJS(String url){
		boolean result = false;

		if( url != null ) {
			final String jsPattern = "javascript:";
			final int lengthJsPattern = jsPattern.length();
			// The check is case-insensitive, so "JavaScript:" matches. Leading spaces prevent a
			// match.
			if (url.length() >= lengthJsPattern &&
					url.substring(0, lengthJsPattern).equalsIgnoreCase(jsPattern))
				result = true;
		}

		return result;
	}

	/**
	 * Function to determine condition: url is google translator url
	 * Search for this text string: translate.google
	 *
	 * @param url original url
	 * @return result of determine
	 */
	public static boolean isGoogleTrUrl(String url){
		return url != null && url.indexOf("translate.google") != -1;
	}

	public static String getUrlScheme(String url){
		String scheme = null;
		if( url != null ) {
			// Everything before the first colon is taken as the scheme. For "host:8080/x" this
			// gives "host".
			int idxDel = url.indexOf(":");
			if( idxDel >= 0 ) {
				scheme = url.substring(0, idxDel);
			}
		}
		return scheme;
	}

	/**
	 * Function for html string processing and returning spanned object for put to TextView
	 *
	 * @param sHtml original html string
	 * @return result html spanned
	 */
	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String sHtml){
		Spanned result;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(sHtml, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(sHtml);
		}

		return result;
	}

	/**
	 * Only "POST" in any letter case maps to POST; every other string, including "HEAD", falls
	 * back to GET.
	 */
	public static HttpMethod convertStrToHttpMethod(@NonNull String strHttpMethod){
		return strHttpMethod.equalsIgnoreCase("POST") ?
				HttpMethod.POST : HttpMethod.GET;
	}

	public static String escapeJson(String str){
		final AggregateTranslator tr = new AggregateTranslator(
				new LookupTranslator(
						new String[][] {
								{"\"", "\\\""},
								{"\\", "\\\\"},
								{"/", "\\/"}
						}),
				new LookupTranslator(EntityArrays.JAVA_CTRL_CHARS_ESCAPE()));

		str = tr.translate(str);

		// Runs after the translator, so every backslash in the result is doubled again. For
		// example, an input quote becomes \" after the translator and \\" after this step. Any
		// caller that expects single escaping depends on this step being removed together with its
		// consumer.
		str = str.replaceAll("\\\\", "\\\\\\\\");

		return str;
	}
}
