/*
 * Stand-in for the app's web service, which can't be had here: a small HTTP server that answers
 * every call that and.mind.service.WebService makes (global.php, users.php, messages.php,
 * Logout.php), checks each cipher with its secret and works every answer out from what earlier
 * calls stored, in memory. Start it with `main` (port as the first argument, secret from the
 * system property stub.secret) and point the app at it with -Dwebservice.url=http://localhost:PORT/.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongSupplier;

public class WebServiceStub {

	/** The placeholder secret that the app holds until a real one is set. */
	public static final String DEFAULT_SECRET = "YOUR_API_SECRET";
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static class Account {
		final int id;
		final String passwordMd5;
		boolean verified;
		int recoveries;

		Account(int id, String passwordMd5) {
			this.id = id;
			this.passwordMd5 = passwordMd5;
		}
	}

	/** A token and the sign-in it carries: the user and the last position, or none. */
	private static class Token {
		String user;
		boolean displaced;
		double lat, lng;
	}

	private static class Review {
		final int id;
		final String text, author;
		final long time;
		final double lat, lng;
		final Set<String> likes = new HashSet<String>(), dislikes = new HashSet<String>(),
				removals = new HashSet<String>();

		Review(int id, String text, String author, long time, double lat, double lng) {
			this.id = id;
			this.text = text;
			this.author = author;
			this.time = time;
			this.lat = lat;
			this.lng = lng;
		}
	}

	/** A failed call: its ResponseCode and Message. */
	private static class Failure extends Exception {
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final String secret;
	private final LongSupplier clock;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final Set<String> devices = new HashSet<String>();
	private final List<Review> reviews = new ArrayList<Review>();
	private HttpServer server;

	public WebServiceStub(String secret, LongSupplier clock) {
		this.secret = secret;
		this.clock = clock;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new WebServiceStub(System.getProperty("stub.secret", DEFAULT_SECRET), System::currentTimeMillis).start(port);
		System.out.println("Web service stand-in at http://localhost:" + port + "/");
	}

	/** Starts serving on the port (0 for any free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Map<String, String> headers = new HashMap<String, String>();
		for (String name : new String[] { "Nonce", "Timestamp", "Cipher", "Token", "Deviceid" }) {
			String value = exchange.getRequestHeaders().getFirst(name);
			headers.put(name, value == null ? "" : value);
		}
		String code = "200", message = "Success", body = "";
		try {
			synchronized (this) {
				body = answer(page, form.getOrDefault("method", ""), form, headers, exchange);
			}
		} catch (Failure failure) {
			code = failure.code;
			message = failure.getMessage();
		}
		exchange.getResponseHeaders().add("ResponseCode", code);
		exchange.getResponseHeaders().add("Message", message);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String page, String method, Map<String, String> form, Map<String, String> h,
			HttpExchange exchange) throws Failure {
		String nonce = h.get("Nonce"), time = h.get("Timestamp"), cipher = h.get("Cipher");
		if (page.equals("global.php") && method.equals("Token")) {
			String expected = md5(secret + nonce + time);
			if ("2".equals(form.get("Type"))) {
				expected = md5(secret + nonce + account(form.get("EmailId")).passwordMd5 + time);
			}
			check(cipher, expected, "Invalid cipher.");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, new Token());
			exchange.getResponseHeaders().add("Token", token);
			return "";
		}
		if (page.equals("Logout.php") && method.equals("ForciblyLogout")) {
			String email = form.get("EmailId");
			account(email);
			for (Token token : tokens.values()) {
				if (email.equals(token.user)) {
					token.displaced = true;
				}
			}
			return "";
		}
		Token token = tokens.get(h.get("Token"));
		if (token == null) {
			throw new Failure("400", "Unknown token.");
		}
		if (page.equals("global.php") && method.equals("Register")) {
			check(cipher, md5(secret + nonce + time + h.get("Token")), "Invalid cipher.");
			String device = String.valueOf(1001 + devices.size());
			devices.add(device);
			return "<DeviceId>" + device + "</DeviceId>";
		}
		String device = h.get("Deviceid");
		if (!devices.contains(device)) {
			throw new Failure("400", "Unknown device.");
		}
		String plain = secret + device + nonce + time + h.get("Token");
		if (page.equals("users.php") && method.equals("Login")) {
			String email = form.get("EmailId");
			check(cipher, md5(secret + device + nonce + account(email).passwordMd5 + time + h.get("Token")),
					"Wrong password. Please try again.");
			signIn(token, email);
			token.lat = number(form, "LatVal");
			token.lng = number(form, "LongVal");
			return "";
		}
		check(cipher, md5(plain), "Invalid cipher.");
		if (token.displaced) {
			throw new Failure("101", "This user has signed in on another device.");
		}
		if (page.equals("users.php")) {
			String email = form.get("EmailId");
			if (method.equals("Register")) {
				if (accounts.containsKey(email)) {
					throw new Failure("400", "This email is already registered.");
				}
				accounts.put(email, new Account(accounts.size() + 1, form.get("Password")));
				signIn(token, email);
			} else if (method.equals("LogOut")) {
				signedIn(token);
				token.user = null;
			} else if (method.equals("ForgotPassword")) {
				account(email).recoveries++;
			} else if (method.equals("Verify")) {
				account(email).verified = true;
			} else {
				throw new Failure("400", "Unknown method.");
			}
			return "";
		}
		if (!page.equals("messages.php")) {
			throw new Failure("404", "Unknown page.");
		}
		String user = signedIn(token);
		if (form.containsKey("LatVal")) {
			token.lat = number(form, "LatVal");
			token.lng = number(form, "LongVal");
		}
		long now = clock.getAsLong();
		double distance = form.containsKey("Distance") ? number(form, "Distance") : 0;
		switch (method) {
		case "PostReview":
			reviews.add(new Review(reviews.size() + 1, form.get("ReviewText"), user, now, token.lat, token.lng));
			return "";
		case "Search":
		case "GetHistory":
		case "NewReview":
		case "ReviewCount": {
			List<Review> found = new ArrayList<Review>();
			int after = form.containsKey("ReviewId") ? (int) number(form, "ReviewId") : 0;
			for (int i = reviews.size() - 1; i >= 0; i--) {
				Review review = reviews.get(i);
				boolean recent = now - review.time < DAY;
				if (km(token, review.lat, review.lng) <= distance && review.id > after
						&& (method.equals("Search") ? recent : !method.equals("GetHistory") || !recent)) {
					found.add(review);
				}
			}
			if (method.equals("ReviewCount")) {
				return "<ReviewCount>" + found.size() + "</ReviewCount>";
			}
			if (method.equals("Search") && found.isEmpty()) {
				throw new Failure("400", "No Record Found");
			}
			if (method.equals("GetHistory")) {
				int start = Math.min((int) number(form, "Start"), found.size());
				found = found.subList(start, Math.min(start + (int) number(form, "End"), found.size()));
			}
			StringBuilder xml = new StringBuilder("<Messages>");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (Review review : found) {
				xml.append("<Message>").append(element("ReviewId", review.id)).append(element("ReviewText", review.text))
						.append(element("LikeCount", review.likes.size()))
						.append(element("DislikeCount", review.dislikes.size()))
						.append(element("DateTime", format.format(new Date(review.time))))
						.append(element("LatVal", review.lat)).append(element("LongVal", review.lng))
						.append(element("Distance", km(token, review.lat, review.lng)))
						.append(element("UserName", review.author)).append("</Message>");
			}
			return xml.append("</Messages>").toString();
		}
		case "UserCount":
		case "GetUser": {
			StringBuilder xml = new StringBuilder("<Users>");
			int count = 0;
			for (Token other : tokens.values()) {
				double km = km(token, other.lat, other.lng);
				if (other.user != null && !other.displaced && km <= distance) {
					count++;
					xml.append("<User>").append(element("UserId", accounts.get(other.user).id))
							.append(element("LatVal", other.lat)).append(element("LongVal", other.lng))
							.append(element("Distance", km)).append(element("UserName", other.user)).append("</User>");
				}
			}
			return method.equals("UserCount") ? "<UserCount>" + count + "</UserCount>" : xml.append("</Users>").toString();
		}
		case "Like":
			return mark(review(form).likes, user, "liked", "LikeCount");
		case "Dislike":
			return mark(review(form).dislikes, user, "disliked", "DislikeCount");
		case "Removal":
			mark(review(form).removals, user, "requested for removal of", "RemovalCount");
			return "";
		default:
			throw new Failure("400", "Unknown method.");
		}
	}

	/** Signs the token in as the user; the user's other sign-ins are displaced. */
	private void signIn(Token token, String email) {
		for (Token other : tokens.values()) {
			if (email.equals(other.user) && other != token) {
				other.displaced = true;
			}
		}
		token.user = email;
		token.displaced = false;
	}

	private String signedIn(Token token) throws Failure {
		if (token.user == null) {
			throw new Failure("400", "Please sign in first.");
		}
		return token.user;
	}

	private Account account(String email) throws Failure {
		Account account = accounts.get(email);
		if (account == null) {
			throw new Failure("400", "This email is not registered.");
		}
		return account;
	}

	private Review review(Map<String, String> form) throws Failure {
		int id = (int) number(form, "ReviewId");
		if (id < 1 || id > reviews.size()) {
			throw new Failure("400", "This thought no longer exists.");
		}
		return reviews.get(id - 1);
	}

	private String mark(Set<String> marks, String user, String done, String element) throws Failure {
		if (!marks.add(user)) {
			throw new Failure("400", "You have already " + done + " this thought.");
		}
		return element(element, marks.size());
	}

	private static void check(String cipher, String expected, String message) throws Failure {
		if (!expected.equals(cipher)) {
			throw new Failure("400", message);
		}
	}

	private static double number(Map<String, String> form, String name) throws Failure {
		try {
			return Double.parseDouble(form.get(name));
		} catch (RuntimeException e) {
			throw new Failure("400", "Missing or bad " + name + ".");
		}
	}

	/** Great-circle distance in kilometres from the token's position. */
	private static double km(Token from, double lat, double lng) {
		double dLat = Math.toRadians(lat - from.lat), dLng = Math.toRadians(lng - from.lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(from.lat)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static String element(String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
