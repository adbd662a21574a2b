package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the vendor's servers and the outside services the app calls (the *.example hosts,
 * mapped to 127.0.0.1 by stubs/hosts): HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with the build's
 * self-signed key (arguments: the keystore, password changeit, and the request log file). Runs in its own JVM; logs one line a request.
 */
public class StandInServer implements HttpHandler {
	/** The chat (ocs) port named in the assistant's config answer. */
	static final int OCS_PORT = 9000;
	/** The app's event-log signing key (PluginManager.getEventLogParams). */
	static final String SIGN_KEY = "YOUR_EVENT_SIGN_KEY";
	static final String WEB = "http://a.sdk-vendor.example", IMG = "http://cdn.example/assistant/";
	static final long STARTED = System.currentTimeMillis() / 1000;

	final Map<String, String> fbNames = new ConcurrentHashMap<>(), fbTokens = new ConcurrentHashMap<>();
	final Map<String, String> push = new ConcurrentHashMap<>();
	final Map<String, byte[]> images = new ConcurrentHashMap<>();
	final AtomicInteger seq = new AtomicInteger(1000);

	/** Where the request lines go: standard output, or the file named by the second argument. */
	static PrintStream log = System.out;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		if (args.length > 1) {
			log = new PrintStream(new FileOutputStream(args[1]), true, "UTF-8");
		}
		char[] pw = "changeit".toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(args.length > 0 ? args[0] : "target/stand-in.jks"), pw), pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		StandInServer s = new StandInServer();
		for (HttpServer h : new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), https }) {
			h.createContext("/", s);
			h.setExecutor(Executors.newCachedThreadPool());
			h.start();
		}
		System.out.println("StandInServer: listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
		OcsStandIn.listen(OCS_PORT);
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		// a path starting "//" parses as an authority: it stays in the path, its slashes merged as web servers do
		String path = (x.getRequestURI().getRawAuthority() == null ? "" : "/" + x.getRequestURI().getRawAuthority()) + x.getRequestURI().getPath();
		Map<String, String> p = new LinkedHashMap<>();
		form(x.getRequestURI().getRawQuery(), p);
		byte[] body = x.getRequestBody().readAllBytes();
		if (!String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		OcsStandIn.multipart(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")), body, p);
		Object r;
		int code = 200;
		try {
			r = answer(host, path, p);
		} catch (Exception e) {
			e.printStackTrace();
			r = String.valueOf(e);
			code = 500;
		}
		if (r == null) {
			r = "not found: " + path;
			code = 404;
		}
		byte[] out = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(StandardCharsets.UTF_8);
		String s = r.toString();
		x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png"
				: s.startsWith("<") ? "text/html; charset=utf-8" : s.startsWith("{") || s.startsWith("[") ? "application/json" : "text/plain; charset=utf-8");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
		// Only one range of the form "bytes=N-" or "bytes=N-M" is served, and only for byte
		// bodies. A start at or past the end of the body, or any other Range form, is ignored: the
		// whole body goes out with 200. A server following the HTTP range rules would answer 416
		// to an unsatisfiable start instead.
		if (r instanceof byte[] && m.matches() && Integer.parseInt(m.group(1)) < out.length) {
			int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? out.length - 1 : Math.min(Integer.parseInt(m.group(2)), out.length - 1);
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
			out = Arrays.copyOfRange(out, from, to + 1);
			code = 206;
		}
		log.println(x.getRequestMethod() + " " + host + path + " " + p + " -> " + code);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	Object answer(String host, String path, Map<String, String> p) throws Exception {
		Object o = OcsStandIn.answer(host, path, p);
		if (o != null) {
			return o;
		}
		if (path.endsWith(".png") || path.endsWith("/picture")) {
			return png(path);
		}
		Object pay = PayStandIn.answer(host, path, p);
		if (pay != null) {
			return pay;
		}
		Object ads = AdsStandIn.answer(host, path, p);
		if (ads != null) {
			return ads;
		}
		switch (host) {
		case "graph.facebook.example":
			return graph(path, p);
		case "push.getui.example":
			return push(path.substring(1), p);
		case "track.appsflyer.example":
			return !path.equals("/track") ? null : empty(p.get("dev_key")) || empty(p.get("event"))
					? json(map("ok", false, "error", "dev_key and event required")) : json(map("ok", true));
		}
		switch (path) {
		case "/sdk.php":
			return json(p.isEmpty() ? map("code", 1, "msg", "no values") : map("code", 0));
		case "/event.php": // "1" when flag signs data and time as the app does
			String d = p.get("data"), t = p.get("time");
			return d != null && t != null && md5((d + t + SIGN_KEY).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(p.get("flag")) ? "1" : "0";
		case "/plugin/data":
			return config(p);
		case "/":
		case "/ucenter":
		case "/notice":
		case "/society":
			return page(host, path, p);
		}
		return null;
	}

	/** The assistant's config (ConfigAll), for the client and user the request names. */
	String config(Map<String, String> p) throws IOException {
		String cid = p.get("client_id"), tok = p.get("oauth_token");
		if (empty(cid) || empty(tok)) {
			return json(map("code", 1, "msg", "client_id and oauth_token required"));
		}
		long now = System.currentTimeMillis() / 1000;
		List<Object> imgs = new ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			byte[] b = png("/assistant/pic" + i + "_480x320.png");
			imgs.add(map("title", "Picture " + i, "describe", "Picture " + i + " of 2", "imageUrl", IMG + "pic" + i + "_480x320.png",
					"imageSize", b.length, "imageMd5", md5(b)));
		}
		List<Object> c = new ArrayList<>();
		item(c, 3001, "SHOW_WEB", map("url", WEB + "/ucenter", "openDst", 0, "isFullScreen", 0, "isShowBtnClose", 1, "isShowBtnBack", 1, "isUsedParams", 1));
		item(c, 2001, "SHOW_NOTICE", map("id", 1, "startTime", STARTED - 86400, "updateTime", STARTED, "expiredTime", now + 7 * 86400,
				"url", WEB + "/notice?id=1", "showCount", 1));
		item(c, 2009, "SHOW_OCS", map("welcomeText", "Welcome to customer service, please describe your question.", "welcomeKF", "Hello, how can we help?",
				"waitingText", "No agent is free right now; we will answer as soon as we can.", "waitingTime", 300));
		item(c, 1001, "SHARE_LINK", map("title", "Come and play", "icon", IMG + "share_icon_96x96.png", "describe", "Join me in the game",
				"url", WEB + "/?client_id=" + cid, "isAddParams", 1));
		item(c, 2002, "SHOW_IMG", imgs);
		item(c, 3003, "SHOW_PAY", map("money", "30"));
		item(c, 5001, "SHOW_SOCIETY", map("client_id", cid, "forums_id", "1", "access_token", tok, "url", WEB + "/society"));
		item(c, 3004, "SHOW_WEB", map("url", "http://a.gameportal.example/", "isUsedParams", 0));
		item(c, 4001, "SHOW_CLOSE", null);
		item(c, 0, "SHOW_ADS", map("idKey", cid, "appKey", p.getOrDefault("package", cid), "adType", 1, "showDelay", 5, "hideDelay", 10, "canClickDelay", 1.5));
		int hidenType = String.valueOf(p.get("serverId")).endsWith("2") ? 2 : 1; // areas 2, 12...: flip to hide and show, others shake
		return json(map("isShow", 1, "canHide", 1,
				"property", map("defaultX", "0.9", "defaultY", "0.3", "hidenAlpha", "0.4", "hidenType", hidenType, "defaultIsShowMenu", 0,
						"floatIconHeight", "50dp", "btnMenuHeight", "44dp", "bthShareHeight", "56dp", "btnCloseHeight", "48dp"),
				"metaData", map("weixin", "wx" + key(cid, "weixin"), "shareKey", key(cid, "share"), "ocsKey", key(cid, "ocs"),
						"ocsServer", "127.0.0.1", "ocsPort", "" + OCS_PORT),
				"config", c));
	}

	/** Adds one menu entry; entries travel as JSON text. */
	static void item(List<Object> c, int iconId, String type, Object data) {
		Map<String, Object> m = map("iconId", iconId, "eventType", type);
		if (data != null) {
			m.put("eventData", data);
		}
		c.add(json(m));
	}

	/** A client's keys (share, ocs, weixin), derived from its client id. */
	static String key(String cid, String what) {
		return md5((cid + ":" + what).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
	}

	/** The web pages the menu links to: they show what they were called with. */
	String page(String host, String path, Map<String, String> p) {
		String title = path.equals("/ucenter") ? "User centre" : path.equals("/notice") ? "Notice " + p.getOrDefault("id", "")
				: path.equals("/society") ? "Society" : host;
		StringBuilder b = new StringBuilder("<html><head><meta charset='utf-8'><title>").append(esc(title))
				.append("</title></head><body><h3>").append(esc(title)).append("</h3><ul>");
		p.forEach((k, v) -> b.append("<li>").append(esc(k)).append(": ").append(esc(v)).append("</li>"));
		b.append("</ul>");
		if (p.containsKey("token") && p.containsKey("client_id")) { // a shared link: token = md5(suid+comeFrom+ts+shareKey)
			String t = p.get("suid") + p.get("comeFrom") + p.get("ts") + key(p.get("client_id"), "share");
			b.append("<p>Shared link ").append(md5(t.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(p.get("token")) ? "checks out" : "is not signed right").append("</p>");
		}
		return b.append("<a href='welvaren://close'>Close</a></body></html>").toString();
	}

	/** Facebook stand-in's Graph: sign-in by name, friends (every other user), requests, feed posts. */
	Object graph(String path, Map<String, String> p) {
		// The real Graph API has no "/login" path that signs a user in by name alone. Here any
		// non-empty name signs in and gets a fresh token each time. Its id comes only from the
		// name's hash, so two sign-ins with one name share an id, and the later one overwrites
		// fbNames.
		if (path.equals("/login")) {
			String n = p.get("name");
			if (empty(n)) {
				return json(map("error", map("message", "name required")));
			}
			String id = "10" + (n.hashCode() & 0x7fffffff), tok = UUID.randomUUID().toString().replace("-", "");
			fbNames.put(id, n);
			fbTokens.put(tok, id);
			return json(map("id", id, "name", n, "access_token", tok));
		}
		String me = fbTokens.get(String.valueOf(p.get("access_token")));
		// An unknown or missing token gets this error object with status 200 and only a message.
		// Facebook's Graph answers such a token with status 400 and an error that also carries a
		// type and a code.
		if (me == null) {
			return json(map("error", map("message", "Invalid OAuth access token")));
		}
		switch (path) {
		case "/me/friends":
			List<Object> l = new ArrayList<>();
			// Facebook lists only friends who also use the app. Here every other id that has
			// signed in since start is listed as a friend with "installed" true, so every
			// signed-in user sees all the rest.
			fbNames.forEach((id, n) -> {
				if (!id.equals(me)) {
					l.add(map("id", id, "name", n, "picture", "http://graph.facebook.example/" + id + "/picture", "installed", true));
				}
			});
			return json(map("data", l));
		case "/me/apprequests":
			List<String> to = Arrays.stream(p.getOrDefault("to", "").split(",")).map(String::trim).filter(fbNames::containsKey).collect(Collectors.toList());
			return json(to.isEmpty() ? map("error", map("message", "no known recipient in to")) : map("request", "" + seq.incrementAndGet(), "to", to));
		case "/me/feed":
			return json(map("id", me + "_" + seq.incrementAndGet()));
		}
		return null;
	}

	/** Push stand-in: per client id, on / off / stopped and a silent window. */
	Object push(String action, Map<String, String> p) {
		String cid = p.get("cid"), state;
		if (empty(cid)) {
			return json(map("result", "error", "msg", "cid required"));
		}
		switch (action) {
		case "initialize":
			state = "on";
			break;
		case "turn_on":
			state = "on";
			break;
		case "turn_off":
			state = "off";
			break;
		case "stop":
			state = "stopped";
			break;
		case "silent_time":
			if (!String.valueOf(p.get("start")).matches("\\d+") || !String.valueOf(p.get("duration")).matches("\\d+")) {
				return json(map("result", "error", "msg", "start and duration required"));
			}
			state = push.getOrDefault(cid, "on").replaceFirst(" silent.*", "") + " silent " + p.get("start") + "h+" + p.get("duration") + "h";
			break;
		default:
			return null;
		}
		if (!action.equals("initialize") && !push.containsKey(cid)) {
			return json(map("result", "error", "msg", "not initialized"));
		}
		push.put(cid, state);
		return json(map("result", "ok"));
	}

	/** A PNG for the path: checks in colours from the path, size from a "WxH" in it (else 240x160). */
	byte[] png(String path) throws IOException {
		byte[] b = images.get(path);
		if (b == null) {
			Matcher m = Pattern.compile("(\\d{1,4})[xX](\\d{1,4})").matcher(path);
			boolean wh = m.find();
			int w = wh ? Integer.parseInt(m.group(1)) : 240, h = wh ? Integer.parseInt(m.group(2)) : 160, c = path.hashCode();
			BufferedImage im = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < im.getHeight(); y++) {
				for (int x = 0; x < im.getWidth(); x++) {
					im.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? c & 0xffffff : ~c & 0xffffff);
				}
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(im, "png", o);
			images.put(path, b = o.toByteArray());
		}
		return b;
	}

	static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String md5(byte[] b) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte d : MessageDigest.getInstance("MD5").digest(b)) {
				s.append(String.format("%02x", d));
			}
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** JSON text of maps, lists, numbers, booleans and strings (non-ASCII as \\u escapes). */
	static String json(Object o) {
		if (o instanceof Map || o instanceof List) {
			boolean isMap = o instanceof Map;
			StringJoiner j = new StringJoiner(",", isMap ? "{" : "[", isMap ? "}" : "]");
			if (isMap) {
				((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
			} else {
				((List<?>) o).forEach(v -> j.add(json(v)));
			}
			return j.toString();
		}
		if (o == null || o instanceof Number || o instanceof Boolean) {
			return String.valueOf(o);
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}
}
