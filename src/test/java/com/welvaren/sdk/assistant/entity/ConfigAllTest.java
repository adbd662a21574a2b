/*
 * Feeds ConfigAll.parse JSON shaped like the server's and checks the fields it fills. config wraps
 * a property body and menu items in the full top-level object with the fixed META block. item
 * builds one entry and passes it through JSONObject.quote, so each entry arrives as a JSON string
 * inside the config array, not as a nested object. The tests cover each item type, how the
 * sprite's default position reads fractions, pixels and dp, and which missing parts make parse
 * return null.
 */
package com.welvaren.sdk.assistant.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvaren.sdk.ads.DataAds;
import com.welvaren.sdk.assistant.Config;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The assistant's config as the server sends it: menu entries as JSON text, every kind. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAllTest {
	/**
	 * needsEveryRequiredPart strips this block by exact text replacement, so it must appear in
	 * config verbatim.
	 */
	static final String META = "\"metaData\":{\"weixin\":\"wx1\",\"shareKey\":\"k\",\"ocsKey\":\"o\",\"ocsServer\":\"127.0.0.1\",\"ocsPort\":\"9000\"}";

	/**
	 * For example, config("\"defaultX\":\"1\"") gives
	 * {"isShow":1,"property":{"defaultX":"1"},"metaData":{...},"config":[]}.
	 */
	static String config(String property, String... items) {
		return "{\"isShow\":1,\"property\":{" + property + "}," + META + ",\"config\":[" + String.join(",", items) + "]}";
	}

	static String item(int icon, String type, String data) {
		// quote escapes the inner quotes, which makes the entry a string value.
		return org.json.JSONObject.quote("{\"iconId\":" + icon + ",\"eventType\":\"" + type + "\"" + (data == null ? "" : ",\"eventData\":" + data) + "}");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void parsesEveryKindOfItem() {
		// The last entry, "not json", is a string that is not an item object.
		ConfigAll c = ConfigAll.parse(config("\"defaultX\":\"0.9\",\"defaultY\":\"0.3\",\"hidenAlpha\":\"0.4\",\"hidenType\":2,\"welcomeStyle\":\"2\"",
				item(3001, "SHOW_WEB", "{\"url\":\"http://u\",\"isUsedParams\":0}"),
				item(2001, "SHOW_NOTICE", "{\"id\":7,\"startTime\":100,\"updateTime\":200,\"expiredTime\":300,\"url\":\"http://n\",\"showCount\":2}"),
				item(2009, "show_ocs", "{\"welcomeText\":\"hi\",\"waitingTime\":60}"),
				item(1001, "SHARE_LINK", "{\"title\":\"t\",\"describe\":\"d\",\"url\":\"http://s\",\"isAddParams\":1}"),
				item(2002, "SHOW_IMG", "[{\"imageUrl\":\"http://i1\",\"imageSize\":12,\"imageMd5\":\"m\"},{\"imageUrl\":\"http://i2\"}]"),
				item(3003, "SHOW_PAY", "{\"money\":\"30\"}"),
				item(5001, "SHOW_SOCIETY", "{\"client_id\":\"c\",\"forums_id\":\"4\",\"access_token\":\"a\",\"url\":\"http://f\"}"),
				item(0, "SHOW_ADS", "{\"idKey\":\"i\",\"appKey\":\"a\",\"adType\":1,\"showDelay\":5,\"hideDelay\":12,\"canClickDelay\":1.5}"),
				item(4001, "SHOW_CLOSE", null), "\"not json\""));
		assertEquals(1, c.isShow);
		// canHide comes out 1 even though the JSON never sets it.
		assertEquals(1, c.canHide);
		assertEquals(2, c.dataProperty.hidenType);
		assertEquals("2", c.dataProperty.welcomeStyle);
		assertEquals("wx1", c.dataMeta.weixin);
		// Ten entries go in and nine come out.
		assertEquals(9, c.menu.size()); // the text that is no item is dropped
		assertEquals(0, ((DataWeb) c.menu.get(0).eventData).isUsedParams);
		DataNotice n = (DataNotice) c.menu.get(1).eventData;
		assertEquals(7, n.id);
		// 100 s becomes 100000 ms.
		assertEquals(100000L, n.startTime); // seconds become milliseconds
		assertEquals(300000L, n.expiredTime);
		assertEquals(2, n.showCount);
		// The lower-case "show_ocs" still maps to DataOcs.
		assertTrue(c.menu.get(2).eventData instanceof DataOcs); // type names match in any case
		assertEquals("http://s", ((DataGame) c.menu.get(3).eventData).url);
		List<DataImg> imgs = (List<DataImg>) c.menu.get(4).eventData;
		assertEquals(2, imgs.size());
		assertEquals(12, imgs.get(0).imageSize);
		// The money string "30" is read as the int 30.
		assertEquals(30, ((DataPay) c.menu.get(5).eventData).money);
		assertEquals("4", ((DataSociety) c.menu.get(6).eventData).forumsId);
		// hideDelay 12 is stored as 12000.
		assertEquals(12000, ((DataAds) c.menu.get(7).eventData).hideDelay); // seconds kept in ms
		// An item with no eventData keeps null.
		assertNull(c.menu.get(8).eventData);
	}

	@Test
	public void placesTheSpriteBySizeForm() {
		// Fills in Config.screenWidth and screenHeight, which the fractional positions scale
		// against.
		Config.init(RuntimeEnvironment.getApplication());
		int w = Config.screenWidth, h = Config.screenHeight;
		// 0.5 gives half the width, truncated to int, and 1 gives the full height.
		DataProperty p = ConfigAll.parse(config("\"defaultX\":\"0.5\",\"defaultY\":\"1\"")).dataProperty; // fractions of the screen
		assertEquals((int) (w * 0.5f), p.defaultX);
		assertEquals(h, p.defaultY);
		// Values above 1 are taken as pixels: 120 stays 120 and 2 stays 2.
		p = ConfigAll.parse(config("\"defaultX\":\"120\",\"defaultY\":\"2\"")).dataProperty; // above 1: pixels
		assertEquals(120, p.defaultX);
		assertEquals(2, p.defaultY);
		// "PX" in upper case is taken as plain pixels, and "dp" is converted through
		// Config.dpiToPx.
		p = ConfigAll.parse(config("\"defaultX\":\"30PX\",\"defaultY\":\"20dp\"")).dataProperty;
		assertEquals(30, p.defaultX);
		assertEquals(Config.dpiToPx(20), p.defaultY);
	}

	@Test
	public void needsEveryRequiredPart() {
		// Without metaData, parse returns null.
		assertNull(ConfigAll.parse(config("\"defaultX\":\"1\",\"defaultY\":\"1\"").replace(META + ",", "")));
		// Without property and config, parse returns null.
		assertNull(ConfigAll.parse("{\"isShow\":1}"));
		assertNull(ConfigAll.parse("not json"));
		// isShow 0 still parses into a config; it is not treated as missing.
		assertEquals(0, ConfigAll.parse(config("\"defaultX\":\"1\",\"defaultY\":\"1\"").replace("\"isShow\":1", "\"isShow\":0")).isShow);
	}
}
