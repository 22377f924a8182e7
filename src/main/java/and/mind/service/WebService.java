/*
 * Wraps each call of a remote form-POST API in one blocking method. Each method builds a fresh
 * HttpClient with its own timeouts, posts to an endpoint under mUrl, and reports back through its
 * return value and shared public fields. Signed calls join the API secret, a nonce from
 * generateNonce, a timestamp from getTimeStamp and, for most calls, a device id and a token into a
 * string that md5Text hashes into the Cipher header; the order of parts differs per call. Every
 * call copies the ResponseCode and Message headers into errorCode and msg, and SAX parses XML
 * bodies into handler fields that callers read afterwards, so calls on one instance should not
 * overlap.
 */
package and.mind.service;

import and.dev.md5.MD5;
import and.mind.coon.ReadShareActivity;

import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * No connection survives between calls: each method makes and aborts its own client, so the only
 * state carried from one call to the next is the public result fields below.
 */
public class WebService {

	/**
	 * Created once and reused by every getUserCount call, unlike userInfoXml, which is rebuilt
	 * after each successful getUser.
	 */
	public UserCountXml userCountXml = new UserCountXml();
	/**
	 * Replaced with a new handler only after a 200 from getUser, so after a failed call it still
	 * holds the previous result, or null if no call has succeeded yet.
	 */
	public UserInfoXml userInfoXml;
	/**
	 * Replaced at the very start of every searchReviews, before the request is sent, so after a
	 * failed search it holds a fresh handler rather than the earlier results.
	 */
	public UserReviewHandler userReviewHandler;
	/**
	 * Shared by searchReviewsHistory and searchNewReview; both replace it at their start, so its
	 * contents belong to whichever of the two ran last.
	 */
	public UserReviewHistoryHandler userReviewHistoryHandler;
	/**
	 * Built once in the constructor and reused; getDeviceRegistered parses into it but reads its
	 * answer from the static DeviceIdHandler._deviceId, so that value is shared by all instances.
	 */
	private DeviceIdHandler deviceIdHandler;
	/**
	 * Created once and reused by every getReviewCount call; the count is read from its reviewCount
	 * field after each parse.
	 */
	public ReviewCountXml reviewCountXml = new ReviewCountXml();
	/**
	 * Holds the Message header of the last response, or defaultErrorMessage after any exception,
	 * so callers read it after a call returns to show the reason.
	 */
	public String msg = "";
	/**
	 * Set to a new handler only when a like request returns 200.
	 */
	public LikeXml likeXml;
	/**
	 * Set to a new handler only when a dislike request returns 200.
	 */
	public DisLikeXml disLikeXml;
	/**
	 * Holds the ResponseCode header of the last response; each call resets it to "" first, so it
	 * stays "" when the call failed before any response header was read.
	 */
	public String errorCode = "";
	/**
	 * Base address of the API, which the webservice.url system property can override; endpoint
	 * names such as "users.php" are appended directly, so an override must end with a slash.
	 */
	String mUrl = System.getProperty("webservice.url",
			"http://service.example/Test/MinconnectionDevelop/api/Development/");
	/**
	 * Put into msg on every exception, not only on network loss: a missing response header or an
	 * XML parse error also ends up showing this text.
	 */
	private String defaultErrorMessage = "Network is not available. Please check the connection...";
	private String historyMessage ="";
	/**
	 * Only resets errorCode and builds the reused device id handler; no network work happens until
	 * a method is called.
	 */
	public WebService() {
		errorCode = "";
		deviceIdHandler = new DeviceIdHandler();
	}

	/**
	 * Asks global.php for a token. For type "2" it sends EmailId and signs secret, nonce, the MD5
	 * of the password and timestamp in that order; any other type sends only the method field and
	 * signs secret, nonce and timestamp. Returns the Token header on code 200, "-1" for any other
	 * code, and null when anything throws, because Token stays null on that path.
	 */
	public String getToken(String apiSecret, String imie, String userName,
			String password, String type) {
		errorCode = "";
		String Token = null;
		String url = mUrl + "global.php";
		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts are both 10000 ms, so an unreachable or silent server makes
		// the call throw after about ten seconds per phase and land in the catch.
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		// A new client per call means no pooled connection, cookie or other state is carried from
		// one request to the next.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost postMethod = new HttpPost(url.trim());

		try {

			// Nonce and timestamp are made fresh for every request, so two calls with identical
			// arguments still produce different ciphers.
			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();
			String cipher = "";

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "Token"));
			
			// A null type throws here inside the try, so the method returns null with msg set to
			// the default error text.
			if (type.equalsIgnoreCase("2")) {
				nvps.add(new BasicNameValuePair("Type", type));
				nvps.add(new BasicNameValuePair("EmailId", userName));

				// The password is hashed before it joins the cipher and is not added to the form
				// body, so the server has to rebuild the same MD5 to check the cipher.
				String md5HashPassword = md5Text(password);

				cipher = md5Text(apiSecret + Nonce + md5HashPassword
						+ timeStamp);
				
				
			} else {
				cipher = md5Text(apiSecret + Nonce + timeStamp);
			}

			// The form body carries only the method name and, for type "2", Type and EmailId; the
			// signing values travel in the headers set next.
			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));
			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);

			
			HttpResponse response = httpClient.execute(postMethod);

			// getFirstHeader yields null when a header is absent, and the getValue calls below
			// then throw, so a response without ResponseCode or Message is treated like a network
			// failure.
			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();

			// Only the exact code "200" counts as success; any other code, including other 2xx
			// values, takes the "-1" branch.
			if (rHeader.getValue().equalsIgnoreCase("200")) {

				// A 200 response without a Token header throws here, and the method then returns
				// null rather than "-1".
				Token = response.getFirstHeader("Token").getValue();

			} else {
				// Returning inside the try still runs the finally block, so the request is aborted
				// on this path too.
				return "-1";

			}

		} catch (Exception e) {

			msg = defaultErrorMessage;
			e.printStackTrace();

		} finally {
			// Abort runs on every path, including early returns, and releases the connection; any
			// body this method needs has already been read by this point.
			postMethod.abort();
		}

		return Token;
	}

	/**
	 * Registers the device with global.php. DeviceIdentifier goes in the body, and the cipher
	 * joins secret, nonce, timestamp and token without the device id. On code 200 the XML body is
	 * parsed and the id read back from DeviceIdHandler is returned; any other code, or any
	 * exception, yields "-1".
	 */
	public String getDeviceRegistered(String deviceId, String apiSecreat,
			String token) {
		errorCode = "";
		// Stays "-1" when an exception skips the parse, so callers see one failure value for both
		// server refusal and network trouble.
		String s = "-1";
		String url = mUrl + "global.php";
		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost postMethod = new HttpPost(url.trim());

		try {
			

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "Register"));
			nvps.add(new BasicNameValuePair("DeviceIdentifier", deviceId));

			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			// md5 hash of: api secret + nonce + timestamp + token

			String cipher = md5Text(apiSecreat + Nonce + timeStamp + token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));
			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			// The token is sent in clear in its own header as well as being folded into the
			// cipher.
			postMethod.setHeader("Token", token);

			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();
			if (rHeader.getValue().equalsIgnoreCase("200")) {

				HttpEntity entity = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				xmlReader.setContentHandler(deviceIdHandler);
				// The body is parsed straight from the entity stream before finally aborts the
				// request, so the parse must finish inside the try.
				xmlReader.parse(new InputSource(entity.getContent()));

				// Read from a static field rather than from the deviceIdHandler instance, so every
				// WebService shares whatever the last parse stored there.
				s = DeviceIdHandler._deviceId;

			} else {
				return "-1";
				

			}
		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();

		} finally {
			postMethod.abort();
		}
		return s;
	}

	/**
	 * Registers an account at users.php. The MD5 of the password goes in the Password field, and
	 * the cipher joins secret, device id, nonce, timestamp and token. Returns true only when the
	 * server answers 200; other codes and exceptions return false, with the reason left in msg and
	 * errorCode.
	 */
	public boolean getRegisteredUser(String emailId, String password,
			String deviceId, String apiSecreat, String token) {
		errorCode = "";
		msg = "Response not found";
		boolean isExist = false;
		String url = mUrl + "users.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());

		try {
			// Hashing happens inside the try, so a null password throws here and the call returns
			// false with the default message.
			String passwd = md5Text(password);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "Register"));
			nvps.add(new BasicNameValuePair("EmailId", emailId));
			nvps.add(new BasicNameValuePair("Password", passwd));

			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			// The device id sits second in this cipher and is also sent in the Deviceid header, so
			// the server can rebuild the same string.
			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();
			if (rHeader.getValue().equalsIgnoreCase("200")) {
				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();

		} finally {
			postMethod.abort();
		}
		
		return isExist;
	}

	/**
	 * Logs in at users.php and returns true only on code 200. The password hash is not in the
	 * body: it appears only inside the cipher, between the nonce and the timestamp, so the server
	 * checks it by rebuilding the hash. Coordinates go through String.valueOf(double), so 12.5 is
	 * sent as "12.5".
	 */
	public boolean getUsersLogin(String emailId, String password,
			String deviceId, String apiSecreat, String token, double lat,
			double lng) {
		errorCode = "";
		// msg starts as the default text and is replaced by the Message header once a response
		// arrives.
		msg = defaultErrorMessage;
		String url = mUrl + "users.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {
			String passwd = md5Text(password);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "Login"));
			nvps.add(new BasicNameValuePair("EmailId", emailId));
			nvps.add(new BasicNameValuePair("LatVal", String.valueOf(lat)));
			nvps.add(new BasicNameValuePair("LongVal", String.valueOf(lng)));

			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			// The order secret, device id, nonce, password hash, timestamp, token must match what
			// the server hashes; moving any part changes the digest and the call fails.
			String cipher = md5Text(apiSecreat + deviceId + Nonce + passwd
					+ timeStamp + token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);
			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();

			if (rHeader.getValue().equalsIgnoreCase("200")) {
				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	/**
	 * Posts a ForciblyLogout for an email to Logout.php with no Cipher, Nonce, Timestamp, Token or
	 * Deviceid header, so it needs neither token nor secret. Returns true only on code 200, and
	 * false on any other code or on an exception.
	 */
	public boolean getUsersForcelyLogOut(String emailId) {
		errorCode = "";
		msg = defaultErrorMessage;
		String url = mUrl + "Logout.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "ForciblyLogout"));

			nvps.add(new BasicNameValuePair("EmailId", emailId));

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			HttpResponse response = httpClient.execute(postMethod);
			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();
			if (rHeader.getValue().equalsIgnoreCase("200")) {
				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	/**
	 * Asks users.php to start a password reset for the email, signed with secret, device id,
	 * nonce, timestamp and token. Returns true on code 200; other codes and exceptions return
	 * false.
	 */
	public boolean getForgotPassword(String emailId, String deviceId,
			String apiSecreat, String token) {
		errorCode = "";
		msg = defaultErrorMessage;
		String url = mUrl + "users.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "ForgotPassword"));

			nvps.add(new BasicNameValuePair("EmailId", emailId));
			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();
			if (rHeader.getValue().equalsIgnoreCase("200")) {
				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	/**
	 * Logs out the device at users.php using only the method field plus the signed headers. After
	 * setting the result from ResponseCode, it reads the whole body and logs it. A failure while
	 * reading that body throws into the catch, so the call then returns false even though the
	 * server answered 200.
	 */
	public boolean getLogOut(String deviceId, String apiSecreat, String token) {
		errorCode = "";
		msg = defaultErrorMessage;
		String url = mUrl + "users.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "LogOut"));

			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();

			if (rHeader.getValue().equalsIgnoreCase("200")) {
				isExist = true;

			} else {
				isExist = false;
			}
			// convertStreamToString consumes and closes the content stream; this happens before
			// the finally block aborts the request.
			String entity = convertStreamToString(response.getEntity()
					.getContent());
			Log.e("getToken()getToken()",
					"entityentity===========" + entity);

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	/**
	 * Posts review text with coordinates to messages.php; lat and lng are passed through as given,
	 * with no formatting. Returns true on code 200 and false otherwise, including on any
	 * exception.
	 */
	public boolean shareReviews(String reviewText, String lat, String lng,
			String deviceId, String apiSecreat, String token) {
		errorCode = "";
		msg = defaultErrorMessage;
		String url = mUrl + "messages.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "PostReview"));

			// Form encoding with UTF-8 keeps non-ASCII review text intact in transit.
			nvps.add(new BasicNameValuePair("ReviewText", reviewText));
			nvps.add(new BasicNameValuePair("LatVal", lat));
			nvps.add(new BasicNameValuePair("LongVal", lng));

			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();
			if (rHeader.getValue().equalsIgnoreCase("200")) {
				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	/**
	 * Searches messages.php for reviews within a distance of the coordinates and parses the XML
	 * reply into userReviewHandler. Returns true only if the code is 200 and the whole parse
	 * completes; a parse error goes to the catch and returns false.
	 */
	public boolean searchReviews(String distance, String lat, String lng,
			String deviceId, String apiSecreat, String token) {
		errorCode = "";
		msg = defaultErrorMessage;
		// The handler is replaced before the request, so readers of userReviewHandler never see
		// results from an earlier search after this call.
		userReviewHandler = new UserReviewHandler();
		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// The URL is built after the timeout setup here, unlike the other methods; the order has
		// no effect because nothing is sent before execute.
		String url = mUrl + "messages.php";
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "Search"));
			nvps.add(new BasicNameValuePair("Distance", distance));
			nvps.add(new BasicNameValuePair("LatVal", lat));
			nvps.add(new BasicNameValuePair("LongVal", lng));

			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();
			if (rHeader.getValue().equalsIgnoreCase("200")) {
				HttpEntity entity = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				xmlReader.setContentHandler(userReviewHandler);
				xmlReader.parse(new InputSource(entity.getContent()));

				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
			
		} finally {
			postMethod.abort();
		}
		return isExist;
	}

	/**
	 * Fetches the GetHistory list from messages.php and parses it into a new
	 * userReviewHistoryHandler. start and end are sent as decimal strings, for example 0 and 20
	 * become "0" and "20". Returns true only when the code is 200 and the parse finishes.
	 */
	public boolean searchReviewsHistory(String distance, String lat,
			String lng, String deviceId, String apiSecreat, String token,
			int start, int end) {
		errorCode = "";
		msg =defaultErrorMessage;
		userReviewHistoryHandler = new UserReviewHistoryHandler();
		String url = mUrl + "messages.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "GetHistory"));

			nvps.add(new BasicNameValuePair("Distance", distance));
			nvps.add(new BasicNameValuePair("LatVal", lat));
			nvps.add(new BasicNameValuePair("LongVal", lng));
			nvps.add(new BasicNameValuePair("Start", String.valueOf(start)));
			nvps.add(new BasicNameValuePair("End", String.valueOf(end)));

			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();

			if (rHeader.getValue().equalsIgnoreCase("200")) {
				HttpEntity entity = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				xmlReader.setContentHandler(userReviewHistoryHandler);
				xmlReader.parse(new InputSource(entity.getContent()));

				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	
	/**
	 * Sends NewReview with the distance, coordinates and a review id, and parses the reply into a
	 * new userReviewHistoryHandler. It therefore replaces whatever an earlier searchReviewsHistory
	 * left in that field. Returns true only on code 200 with a complete parse.
	 */
	public boolean searchNewReview(String distance, String lat, String lng,
			String deviceId, String apiSecreat, String token,String reviewId) {
		errorCode = "";
		msg = defaultErrorMessage;
		userReviewHistoryHandler = new UserReviewHistoryHandler();
		String url = mUrl + "messages.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "NewReview"));

			nvps.add(new BasicNameValuePair("Distance", distance));
			nvps.add(new BasicNameValuePair("LatVal", lat));
			nvps.add(new BasicNameValuePair("LongVal", lng));
			nvps.add(new BasicNameValuePair("ReviewId", reviewId));

			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);
			// Logs the review id only after execute has returned, so nothing is logged when the
			// request itself throws.
			Log.e("Last Review id is.......",reviewId+"===000000000000000000000000000000000000000");

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();

			if (rHeader.getValue().equalsIgnoreCase("200")) {
				HttpEntity entity = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				xmlReader.setContentHandler(userReviewHistoryHandler);
				xmlReader.parse(new InputSource(entity.getContent()));

				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}


	
	
	/**
	 * Asks messages.php for a count relative to the given review id and returns it as a string
	 * read from reviewCountXml. Returns "0" for any code other than 200 and when anything throws.
	 * A code of "101" is also copied into a static field of ReadShareActivity before the success
	 * check.
	 */
	public String getReviewCount(String distance, String lat, String lng,
			String reviewId, final String deviceId, final String apiSecreat,final String token) {
		Log.e("In review count method......"," And Review id is =========== "+reviewId);
		errorCode = "";
		msg = defaultErrorMessage;	
		String reviewCount = "0";
		String url = mUrl + "messages.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost postMethod = new HttpPost(url.trim());
		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "ReviewCount"));

			nvps.add(new BasicNameValuePair("LatVal", lat));
			nvps.add(new BasicNameValuePair("LongVal", lng));
			nvps.add(new BasicNameValuePair("Distance", distance));
			nvps.add(new BasicNameValuePair("ReviewId", reviewId));

			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();
			

			// The static field is written only for "101" and never cleared here, so it keeps that
			// value after later calls return other codes.
			if (errorCode.equalsIgnoreCase("101")) {
				ReadShareActivity.errorCodeForBaterryDrain =  errorCode;
			}
			
			
			if (rHeader.getValue().equalsIgnoreCase("200")) {

				HttpEntity entity = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				xmlReader.setContentHandler(reviewCountXml);
				xmlReader.parse(new InputSource(entity.getContent()));

				// The count comes from the reused handler's field; it is only read after parse
				// returns, so an exception during parsing leaves reviewCount at "0".
				reviewCount = reviewCountXml.reviewCount;

			}

			else {
				reviewCount = "0";
			}
		}

		catch (Exception e1) {

			msg = defaultErrorMessage;
			e1.printStackTrace();
		} finally {
			postMethod.abort();
		}

		// The count is logged on every path, including the "0" that failure produces.
		Log.e("Review Count is $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$", " "
				+ reviewCount);
		return reviewCount;

	}

	// register verification
	public boolean getVerification(String emailId, String deviceId,
			String apiSecreat, String token) {
		// Sends a Verify request for the email to users.php, signed with secret, device id, nonce,
		// timestamp and token. Returns true only on code 200; other codes and exceptions return
		// false.
		errorCode = "";
		msg = defaultErrorMessage;
		String url = mUrl + "users.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "Verify"));

			nvps.add(new BasicNameValuePair("EmailId", emailId));
			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);
			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();

			if (rHeader.getValue().equalsIgnoreCase("200")) {
				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	// like review
	public boolean getLikeReview(String reviewId, String deviceId,
			String apiSecreat, String token) {
		// Sends a Like for the review to messages.php and, on code 200, parses the reply into a
		// fresh likeXml. Returns true only when the parse also completes.
		errorCode = "";
		msg = defaultErrorMessage;
		String url = mUrl + "messages.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "Like"));

			nvps.add(new BasicNameValuePair("ReviewId", reviewId));
			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();
			if (rHeader.getValue().equalsIgnoreCase("200")) {
				likeXml = new LikeXml();
				HttpEntity entity = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				xmlReader.setContentHandler(likeXml);
				xmlReader.parse(new InputSource(entity.getContent()));

				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			// Unlike the sibling methods, this catch does not return; it sets the flag to false,
			// and the method then returns that same false after finally runs.
			isExist = false;
			e.printStackTrace();
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	// dislike review
	public boolean getDisLikeReview(String reviewId, String deviceId,
			String apiSecreat, String token) {
		// Sends a Dislike for the review and, on code 200, parses the reply into a fresh
		// disLikeXml. Returns true only when the parse completes, and false otherwise.
		errorCode = "";
		msg = defaultErrorMessage;
		String url = mUrl + "messages.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		// This call uses shorter limits than the rest of the class: 3000 ms to connect and 5000 ms
		// to read, so it gives up sooner on a slow server.
		int timeoutConnection = 3000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "Dislike"));

			nvps.add(new BasicNameValuePair("ReviewId", reviewId));
			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);
			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();
			if (rHeader.getValue().equalsIgnoreCase("200")) {
				disLikeXml = new DisLikeXml();
				HttpEntity entity = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				xmlReader.setContentHandler(disLikeXml);
				xmlReader.parse(new InputSource(entity.getContent()));

				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	// Removal of review
	public boolean getRemoval(String reviewId, String deviceId,
			String apiSecreat, String token) {
		// Sends a Removal for the review id to messages.php, signed like the other message calls.
		// Returns true on code 200 and false on any other code or exception; no body is read.
		errorCode = "";
		msg = defaultErrorMessage;
		String url = mUrl + "messages.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "Removal"));

			nvps.add(new BasicNameValuePair("ReviewId", reviewId));
			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();

			if (rHeader.getValue().equalsIgnoreCase("200")) {
				isExist = true;

			} else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	// User
	public boolean getUser(String distance, String lat, String lng,
			String deviceId, String apiSecreat, String token) {
		// Requests GetUser data for the distance and coordinates. A "101" code is copied into the
		// static ReadShareActivity field. On code 200 a new userInfoXml is created and filled from
		// the XML reply, and the method returns true only if that parse completes.
		errorCode = "";
		msg = defaultErrorMessage;
		String url = mUrl + "messages.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost postMethod = new HttpPost(url.trim());
		boolean isExist;

		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "GetUser"));

			nvps.add(new BasicNameValuePair("LatVal", lat));
			nvps.add(new BasicNameValuePair("LongVal", lng));
			nvps.add(new BasicNameValuePair("Distance", distance));
			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();
			if (errorCode.equalsIgnoreCase("101")) {
				ReadShareActivity.errorCodeForBaterryDrain =  errorCode;
			}

			if (rHeader.getValue().equalsIgnoreCase("200")) {
				// The handler is created only on success, so a caller reading userInfoXml after a
				// false result still sees the last successful data.
				userInfoXml = new UserInfoXml();
				HttpEntity entity = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				xmlReader.setContentHandler(userInfoXml);
				xmlReader.parse(new InputSource(entity.getContent()));

				isExist = true;

			}

			else {
				isExist = false;
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
			return false;
		} finally {
			postMethod.abort();
		}

		return isExist;
	}

	// User Count
	public String getUserCount(String distance, String lat, String lng,
			String deviceId, String apiSecreat, String token) {
		// Requests a UserCount for the distance and coordinates and returns the count string from
		// the reused userCountXml. It returns "0" for any code other than 200 and when anything
		// throws, because userCount is assigned only after the parse completes. A "101" code is
		// copied into the static ReadShareActivity field.
		errorCode = "";
		msg = defaultErrorMessage;
		String userCount = "0";
		String url = mUrl + "messages.php";

		// create HttpParams object
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 10000;
		// set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// set the socket timeout in milliseconds
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost postMethod = new HttpPost(url.trim());
		try {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "UserCount"));

			nvps.add(new BasicNameValuePair("LatVal", lat));
			nvps.add(new BasicNameValuePair("LongVal", lng));
			nvps.add(new BasicNameValuePair("Distance", distance));

			String Nonce = generateNonce();
			String timeStamp = getTimeStamp();

			String cipher = md5Text(apiSecreat + deviceId + Nonce + timeStamp
					+ token);

			postMethod.setEntity(new UrlEncodedFormEntity(nvps,
					"UTF-8"));

			postMethod.setHeader("Cipher", cipher);
			postMethod.setHeader("Deviceid", deviceId);
			postMethod.setHeader("Nonce", Nonce);
			postMethod.setHeader("Timestamp", timeStamp);
			postMethod.setHeader("Token", token);
			HttpResponse response = httpClient.execute(postMethod);

			Header rHeader = response.getFirstHeader("ResponseCode");
			final Header mHeader = response.getFirstHeader("Message");
			msg = mHeader.getValue();
			errorCode = rHeader.getValue();

			if (errorCode.equalsIgnoreCase("101")) {
				
				ReadShareActivity.errorCodeForBaterryDrain =  errorCode;
			}
			Log.e("Error code form server",errorCode);
			if (rHeader.getValue().equalsIgnoreCase("200")) {
				HttpEntity entity = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xmlReader = sp.getXMLReader();
				xmlReader.setContentHandler(userCountXml);
				xmlReader.parse(new InputSource(entity.getContent()));

				userCount = userCountXml.userCount;

			} else {
				userCount = "0";
				// Returning from inside the try still runs the finally block below, so the code is
				// logged and the request aborted on this path too.
				return "0";
			}

		} catch (Exception e) {
			msg = defaultErrorMessage;
			e.printStackTrace();
		} finally {
			// The finally block logs errorCode, which is "" when the request failed before any
			// header was read.
			Log.e("Error code form server",errorCode);
		
			postMethod.abort();
			
			Log.e("Error code form server",errorCode);
		}

		
		return userCount;
	}

	/**
	 * Milliseconds since the epoch as a decimal string; the same value enters both the Timestamp
	 * header and the cipher, so the caller's string must not be rebuilt between the two.
	 */
	public String getTimeStamp() {
		return "" + System.currentTimeMillis();
	}

	/**
	 * Reads the stream line by line into one string and closes the stream in every case. An
	 * IOException during reading stops the loop and returns the text read so far.
	 */
	private static String convertStreamToString(InputStream is) {
		// No charset is given, so the bytes are decoded with the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// A "\n" is added after every line, so non-empty output always ends with a newline
				// and "\r\n" endings come back as "\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Hashes the text's bytes with the MD5 class and returns what MD5.toHex makes of the digest.
	 * getBytes uses the platform default charset, so non-ASCII input can hash differently on other
	 * platforms. A null argument throws, and every caller makes this call inside its try block.
	 */
	private String md5Text(String plaintext) {

		return MD5.toHex(new MD5(plaintext.getBytes()).doFinal());
	}

	// random nonce, with its digits mapped to letters
	public String generateNonce() {
		// A new Random is made for each nonce rather than one shared generator.
		Random rand = new Random();
		// The value lies in 0 to 99999999, so the nonce is one to eight characters long and its
		// length varies.
		int randomNum = rand.nextInt(100000000);

		String nonce = randomNum + "";

		nonce = nonce.toLowerCase().trim();

		// Each digit is then turned into a letter, so 4071 becomes "4071" and then "eahb".
		return changeDigitsToLetters(nonce);
	}

	/**
	 * Returns whatever TelephonyManager.getDeviceId gives, which on Android needs the phone-state
	 * permission and can be null on devices without telephony.
	 */
	public String GetDeviceId(TelephonyManager telephonyManager) {
		return telephonyManager.getDeviceId();
	}

	// replaces each digit 0-9 with the letter a-j, other characters unchanged
	public String changeDigitsToLetters(String text) {
		// Builds a new string of the same length by mapping '0'..'9' to 'a'..'j' and copying every
		// other character. For example, "a1-9" becomes "ab-j".
		String orgString = "";
		for (int i = 0; i < text.length(); i++) {
			char dChar;
			if (text.charAt(i) == '0')
				dChar = 'a';
			else if (text.charAt(i) == '1')
				dChar = 'b';
			else if (text.charAt(i) == '2')
				dChar = 'c';
			else if (text.charAt(i) == '3')
				dChar = 'd';
			else if (text.charAt(i) == '4')
				dChar = 'e';
			else if (text.charAt(i) == '5')
				dChar = 'f';
			else if (text.charAt(i) == '6')
				dChar = 'g';
			else if (text.charAt(i) == '7')
				dChar = 'h';
			else if (text.charAt(i) == '8')
				dChar = 'i';
			else if (text.charAt(i) == '9')
				dChar = 'j';
			else
				dChar = text.charAt(i);
			// Each step appends one character to a new string; the nonces passed in are at most
			// eight characters long.
			orgString = orgString + dChar;
		}
		
		return orgString;
	}

}
