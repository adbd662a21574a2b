/*
 * Checks that game log commands and push settings reach their servers, matching the request lines
 * the servers recorded. The server id 1001 chosen first is carried into every later role log.
 */
package com.belreza.an.en4399;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Test
	public void gameLogsReachTheLogServer() throws Exception {
		new Host().type("platformLogBeforeLogin").type("platformLogChooseServer 1001").type("createRoleLog a,Hero")
				.type("roleLevelLog 12");
		Host.request("sdk.php", "type=before_login");
		Host.request("sdk.php", "type=login_server", "server_id=1001");
		Host.request("sdk.php", "type=create_role", "role_name=Hero", "server_id=1001");
		Host.request("sdk.php", "type=role_level", "role_level=12", "server_id=1001");
	}

	@Test
	public void pushSettingsReachThePushServer() throws Exception {
		Host h = new Host().type("InitPushSdk 22,8");
		// Each push request must carry the cid the app stored under the "getui" preferences for
		// this install.
		String cid = "cid=" + h.activity.getSharedPreferences("getui", 0).getString("cid", null); // this install's
		Host.request("push.getui.example/initialize", cid);
		Host.request("push.getui.example/silent_time", cid, "start=22", "duration=8");
		// Each pair is a SetPush argument and the push path it calls. The space after the path
		// makes the path end there in the log line.
		for (String s : new String[] { "on turn_on", "off turn_off", "stop stop" }) {
			h.type("SetPush " + s.split(" ")[0]);
			Host.request("push.getui.example/" + s.split(" ")[1] + " ", cid);
		}
	}
}
