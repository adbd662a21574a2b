package standin;

import static standin.StandInServer.esc;
import static standin.StandInServer.json;
import static standin.StandInServer.map;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the vendor's pay API at LoginManager.baseUrl (http://api.sdk-vendor.example/): MOL
 * e-wallet and point-card orders with their pay page, MyCard orders and card charges, Easy2Pay orders.
 * Each request must carry the logged-in user's token and the parameters the client sends; orders are
 * kept in memory. No payment can be made here, so every charge ends unpaid.
 */
class PayStandIn {
	static final String BASE = "http://api.sdk-vendor.example", ID = "[0-9]+", ANY = ".+";
	/** A positive amount with at most two decimals. */
	static final String MONEY = "(?!0*(\\.0*)?$)[0-9]+(\\.[0-9]{1,2})?";
	/** Each token belongs to the user (uid) it first came with. */
	static final Map<String, String> users = new ConcurrentHashMap<>();
	static final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
	static final AtomicInteger seq = new AtomicInteger(5000);

	static Object answer(String host, String path, Map<String, String> p) {
		if (!host.equals("api.sdk-vendor.example")) {
			return null;
		}
		switch (path) {
		case "/pay/gmol/pay": // MOL e-wallet
		case "/pay/gmol/point_card": // MOL point card
			String ch = path.endsWith("pay") ? "1" : "2", uid = user(p), bad = wrong(p, "uid", ID, "client_id", ANY,
					"server_id", ANY, "callback_info", ANY, "payment_channel_id", ch, "currencyCode", "USD", "amount", MONEY);
			return json(uid == null ? map("code", "-1", "result", "invalid_token") : bad != null ? map("code", "1", "result", bad + " is missing or wrong")
					: map("code", "0", "result", BASE + "/pay/gmol/page?order_id=" + order(uid, p, "mol" + ch, p.get("amount"), "USD")));
		case "/pay/gmol/page":
			return page(orders.get(String.valueOf(p.get("order_id"))));
		case "/pay/mycard/ingame_get_order_id/":
			uid = user(p);
			bad = wrong(p, "uid", ID, "client_id", ANY, "server_id", ANY, "callback_info", ANY);
			return uid == null ? "invalid_token" : json(bad != null ? map("code", "1", "content", bad + " is missing or wrong")
					: map("code", "0", "content", map("trade_type", "1", "order_id", order(uid, p, "mycard", "", ""))));
		case "/pay/mycard/ingame_pay/":
			return json(myCardPay(p));
		case "/pay/easy2pay/get_order_info":
			uid = user(p);
			bad = wrong(p, "uid", ID, "client_id", ANY, "server_id", ANY, "callback_info", ANY, "currency_code", "MYR", "get_money", MONEY);
			return json(uid == null ? map("code", "-1", "content", "invalid_token") : bad != null ? map("code", "1", "content", bad + " is missing or wrong")
					: map("code", "0", "content", order(uid, p, "easy2pay", p.get("get_money"), "MYR")));
		}
		return null;
	}

	/**
	 * The user the request's token belongs to: null unless it is a token as the account service issues
	 * (32 hex digits) that came first with this uid (a request without uid must use a known token).
	 */
	static String user(Map<String, String> p) {
		String t = p.getOrDefault("oauth_token", ""), uid = p.get("uid");
		if (!t.matches("[0-9a-f]{32}")) {
			return null;
		}
		if (uid == null) {
			return users.get(t);
		}
		String owner = users.putIfAbsent(t, uid);
		return owner == null || owner.equals(uid) ? uid : null;
	}

	/** The first parameter whose value does not match its pattern (name, pattern, ...), or null. */
	static String wrong(Map<String, String> p, String... rules) {
		for (int i = 0; i < rules.length; i += 2) {
			if (!p.getOrDefault(rules[i], "").matches(rules[i + 1])) {
				return rules[i];
			}
		}
		return null;
	}

	/** Opens an order for the user and answers its id. */
	static String order(String uid, Map<String, String> p, String channel, String amount, String currency) {
		String id = channel + "-" + seq.incrementAndGet();
		orders.put(id, map("id", id, "uid", uid, "token", p.get("oauth_token"), "client_id", p.get("client_id"), "server_id",
				p.get("server_id"), "callback_info", p.get("callback_info"), "amount", amount, "currency", currency, "status", "open"));
		return id;
	}

	/** MyCard charges the card to the user's open order: here the charge always fails (unpaid). */
	static Map<String, Object> myCardPay(Map<String, String> p) {
		Map<String, Object> o = orders.get(String.valueOf(p.get("order_id")));
		String bad = wrong(p, "card_id", ANY, "card_pwd", ANY);
		if (o == null || !o.get("id").toString().startsWith("mycard") || !o.get("token").equals(p.get("oauth_token"))) {
			return map("code", "2", "content", "No such order for this user");
		}
		if (bad != null) {
			return map("code", "1", "content", bad + " is missing");
		}
		if (!o.get("status").equals("open")) {
			return map("code", "3", "content", "Order " + o.get("id") + " is " + o.get("status"));
		}
		o.put("status", "unpaid");
		return map("code", "1", "content", "MyCard " + p.get("card_id") + " was not charged: payment failed (order " + o.get("id") + ")");
	}

	/** The MOL pay page of an order: no payment can be made here, so the order stays unpaid. */
	static String page(Map<String, Object> o) {
		String text = o == null ? "No such order" : "Order " + o.get("id") + ": " + o.get("amount") + " " + o.get("currency")
				+ ", not paid (no payment can be made here)";
		return "<html><head><meta charset='utf-8'><title>MOL</title></head><body><p>" + esc(text) + "</p></body></html>";
	}
}
