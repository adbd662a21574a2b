package standin;

import static standin.StandInServer.empty;
import static standin.StandInServer.esc;
import static standin.StandInServer.json;
import static standin.StandInServer.map;
import static standin.StandInServer.md5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the ad SDK's servers (com.ixvator): the ad lists of adserver.example (signed
 * requests), the show and click pings of stats.adserver.example, the game pages ads link to
 * (ads.example), and the offer wall of offers.example (its page, the apps' APKs, points kept per
 * device) with its stats host dcs.offers.example, where a device earns an app's points once.
 */
class AdsStandIn {
	static final String ADS = "http://adserver.example", STATS = "http://stats.adserver.example", OFFERS = "http://offers.example";
	/** A signed ad request may be this far from the server's clock. */
	static final long SKEW_MS = 10 * 60 * 1000;
	/** The wall's apps: game id, name, package, ad id, version, points for installing it. */
	static final Object[][] APPS = { { 101, "StarFarm", "com.example.starfarm", 201, 3, 50 }, { 102, "SkyRace", "com.example.skyrace", 202, 1, 80 } };
	static final Map<String, Integer> points = new ConcurrentHashMap<>(), shows = new ConcurrentHashMap<>(), clicks = new ConcurrentHashMap<>();
	static final Map<String, byte[]> apks = new ConcurrentHashMap<>();
	/** "idKey|appKey|did|gameid" of each app a device has earned points for. */
	static final Set<String> earned = ConcurrentHashMap.newKeySet();

	static Object answer(String host, String path, Map<String, String> p) throws IOException {
		switch (host + path) {
		case "adserver.example/app/advertise/get_peacock_adv":
			return ads(p, "full", 2, 0.8);
		case "adserver.example/app/advertise/get_banner_adv":
			return ads(p, "banner", 2, 0);
		case "adserver.example/app/advertise/get_screen_adv":
			return ads(p, "pause", 1, 0.6);
		case "stats.adserver.example/s.php": // aid = <yyyy-MM-dd>-<aid>
			String aid = String.valueOf(p.get("aid")).replaceFirst("^\\d{4}-\\d\\d-\\d\\d-", "");
			return json(aid.matches("\\d+") ? map("code", 0, "shows", shows.merge(aid, 1, Integer::sum)) : map("code", 1, "msg", "aid required"));
		case "stats.adserver.example/c.php": // a counted click goes on to the ad's url
			String url = p.get("url");
			if (empty(p.get("aid")) || empty(url)) {
				return "<html><body>aid and url required</body></html>";
			}
			clicks.merge(p.get("aid"), 1, Integer::sum);
			return "<html><head><meta http-equiv='refresh' content='0;url=" + esc(url) + "'></head><body><a href='" + esc(url) + "'>"
					+ esc(url) + "</a></body></html>";
		case "ads.example/game.php":
			return "<html><head><meta charset='utf-8'><title>Game " + esc(p.get("id")) + "</title></head><body><h3>Game " + esc(p.get("id"))
					+ "</h3><a href='welvaren://close'>Close</a></body></html>";
		case "offers.example/wall/welcome/index":
			return wall(p);
		case "offers.example/service/set_wall_score.php":
			return score(p);
		case "dcs.offers.example/service/wall/d.php":
			return stat(p);
		}
		return host.equals("offers.example") && path.startsWith("/apk/") ? apk(path.substring(5).replace(".apk", "")) : null;
	}

	/** An ad list, when the request is signed: md5(idkey + appkey + time + "123"), time in ms near the server's. */
	static String ads(Map<String, String> p, String kind, int n, double part) {
		String id = p.get("idkey"), app = p.get("appkey"), t = p.get("time");
		if (empty(id) || empty(app) || t == null || !t.matches("\\d{1,15}") || !String.valueOf(p.get("adsize")).matches("\\d+\\*\\d+")) {
			return json(map("error", 1, "msg", "idkey, appkey, time and adsize required"));
		}
		if (!md5((id + app + t + "123").getBytes(StandardCharsets.UTF_8)).equals(p.get("sign"))) {
			return json(map("error", 2, "msg", "sign does not match"));
		}
		if (Math.abs(System.currentTimeMillis() - Long.parseLong(t)) > SKEW_MS) {
			return json(map("error", 3, "msg", "time is off the server's clock"));
		}
		String[] size = p.get("adsize").split("\\*");
		int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
		int iw = part > 0 ? (int) (w * part) : w, ih = part > 0 ? (int) (h * part) : w * 5 / 32;
		List<Object> l = new ArrayList<>();
		for (int i = 1; i <= n; i++) {
			int aid = (kind.hashCode() & 0xfff) * 10 + i;
			l.add(map("aid", "" + aid, "cid", "" + (i + 10), "title", kind + " ad " + i, "img_url", ADS + "/img/" + kind + i + "_" + iw + "x" + ih + ".png",
					"url", "http://ads.example/game.php?id=" + aid, "dcs_domain", STATS, "img_modified_time", "" + StandInServer.STARTED, "remainTime", 3600));
		}
		return json(l);
	}

	/** The wall page: the device's points and each app with its APK link. */
	static String wall(Map<String, String> p) {
		if (empty(p.get("idKey")) || empty(p.get("appKey")) || empty(p.get("did"))) {
			return "<html><body>idKey, appKey and did required</body></html>";
		}
		StringBuilder b = new StringBuilder("<html><head><meta charset='utf-8'><title>Offer wall</title></head><body><h3>Offer wall</h3><p>Your points: ")
				.append(points.getOrDefault(key(p.get("idKey"), p.get("appKey"), p.get("did")), 0)).append("</p><ul>");
		for (Object[] a : APPS) {
			b.append("<li>").append(a[1]).append(" (").append(a[5]).append(" points) <a href='").append(esc(apkUrl(a))).append("'>Download</a></li>");
		}
		return b.append("</ul><a href='welvaren://reload'>Reload</a> <a href='welvaren://close'>Close</a></body></html>").toString();
	}

	static String apkUrl(Object[] a) {
		try {
			return OFFERS + "/apk/" + a[1].toString().toLowerCase() + ".apk?gameid=" + a[0] + "&name=" + a[1] + "&packagename=" + a[2] + "&md5="
					+ md5(apk(a[1].toString().toLowerCase())) + "&aid=" + a[3] + "&vid=" + a[4];
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An app's APK: a zip naming its package, padded so that a download takes several reads. */
	static byte[] apk(String file) throws IOException {
		for (Object[] a : APPS) {
			if (a[1].toString().toLowerCase().equals(file)) {
				return apks.computeIfAbsent(file, f -> {
					ByteArrayOutputStream o = new ByteArrayOutputStream();
					try (ZipOutputStream z = new ZipOutputStream(o)) {
						z.setLevel(0);
						z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
						z.write(("<manifest package='" + a[2] + "' versionCode='" + a[4] + "'/>").getBytes(StandardCharsets.UTF_8));
						z.putNextEntry(new ZipEntry("assets/data.bin"));
						byte[] pad = new byte[160 * 1024];
						for (int i = 0; i < pad.length; i++) {
							pad[i] = (byte) (i * 31 + f.hashCode() >> 3);
						}
						z.write(pad);
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
					return o.toByteArray();
				});
			}
		}
		return null;
	}

	static String key(String idKey, String appKey, String did) {
		return idKey + "|" + appKey + "|" + did;
	}

	/** Points: query (0), award (+n) or spend (-n); errors 1 parameters, 2 sign, 4 not enough points. */
	static String score(Map<String, String> p) {
		String id = p.get("idKey"), app = p.get("appKey"), did = p.get("did"), ts = p.get("ts");
		if (empty(id) || empty(app) || empty(did) || ts == null || !ts.matches("\\d{1,12}") || !String.valueOf(p.get("delta_point")).matches("-?\\d{1,9}")) {
			return json(map("error", 1, "msg", "idKey, appKey, did, ts and delta_point required"));
		}
		if (!md5((id + app + did + ts).getBytes(StandardCharsets.UTF_8)).equals(p.get("sign"))) {
			return json(map("error", 2, "msg", "sign does not match"));
		}
		int delta = Integer.parseInt(p.get("delta_point"));
		synchronized (points) {
			int have = points.getOrDefault(key(id, app, did), 0);
			if (have + delta < 0) {
				return json(map("error", 4, "msg", "not enough points", "delta_points", 0, "remain_points", have));
			}
			points.put(key(id, app, did), have + delta);
			return json(map("error", 0, "delta_points", delta, "remain_points", have + delta));
		}
	}

	/** An offer app's report from a device: the first one for the app earns its points. */
	static String stat(Map<String, String> p) {
		String did = p.get("device_id"), id = p.get("cid"), app = p.get("appid");
		Object[] a = null;
		for (Object[] x : APPS) {
			a = x[0].toString().equals(p.get("gid")) ? x : a;
		}
		if (empty(did) || empty(id) || empty(app) || a == null) {
			return json(map("error", 1, "msg", "device_id, cid, appid and a known gid required"));
		}
		synchronized (points) {
			int earn = earned.add(key(id, app, did) + "|" + a[0]) ? (Integer) a[5] : 0;
			int have = points.merge(key(id, app, did), earn, Integer::sum);
			return json(map("error", 0, "delta_points", earn, "remain_points", have));
		}
	}

}
