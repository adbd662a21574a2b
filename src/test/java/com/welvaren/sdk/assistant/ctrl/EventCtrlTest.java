/*
 * Taps menu buttons that EventCtrl.createBtnItem builds from small JSON items, and checks what
 * each tap starts: a dialog for the hide type, and an intent pinned to one package for the
 * community type. start clears the static Plugin and PluginManager instances by reflection, then
 * builds a new activity, so no test sees config left by another. A test that needs config sets it
 * on the new PluginManager directly.
 */
package com.welvaren.sdk.assistant.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvaren.sdk.Plugin;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.entity.ConfigAll;
import com.welvaren.sdk.assistant.entity.EventItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** What a menu button does when tapped: the hide item asks to hide, the community goes to the game center alone. */
@RunWith(RobolectricTestRunner.class)
public class EventCtrlTest {

	static Activity start() {
		ReflectionHelpers.setStaticField(Plugin.class, "mPlugin", null); // a new process
		ReflectionHelpers.setStaticField(PluginManager.class, "mPluginManager", null);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Config.init(a);
		return a;
	}

	/**
	 * Adds eventData only when data is given; for example, tap(a, 3001, "SHOW_CLOSE", null) parses
	 * {"iconId":3001,"eventType":"SHOW_CLOSE"}.
	 */
	static void tap(Activity a, int icon, String type, String data) {
		EventItem item = EventItem.parse("{\"iconId\":" + icon + ",\"eventType\":\"" + type + "\"" + (data == null ? "" : ",\"eventData\":" + data) + "}");
		// performClick runs the button's click handler directly, with no touch event.
		EventCtrl.createBtnItem(a, item, () -> false).performClick();
	}

	@Test
	public void hideItemAsksToHide() {
		Activity a = start();
		// Puts a config with isShow 1 and an empty menu into the new manager, so one is present
		// when the hide item is tapped.
		ReflectionHelpers.setField(PluginManager.getInstance(), "mConfigAll", ConfigAll.parse("{\"isShow\":1,\"property\":{\"defaultX\":\"1\",\"defaultY\":\"1\"},\"metaData\":{},\"config\":[]}"));
		tap(a, 3001, "SHOW_CLOSE", null); // any icon that has a picture
		// The request to hide shows up as an alert dialog.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void communityGoesToTheGameCenterOnly() {
		Activity a = start();
		// The package name is the action text before ".action.".
		String center = SocietyCtrl.ACTION_FORUMS.substring(0, SocietyCtrl.ACTION_FORUMS.indexOf(".action."));
		for (String pkg : new String[] { "other.app", center }) { // another app declares the same action first
			ComponentName c = new ComponentName(pkg, pkg + ".Forums");
			// Both packages now declare an activity that matches the action, so an intent with
			// only that action would have two candidates.
			shadowOf(a.getPackageManager()).addActivityIfNotPresent(c);
			shadowOf(a.getPackageManager()).addIntentFilterForActivity(c, new IntentFilter(SocietyCtrl.ACTION_FORUMS));
		}
		// Makes the code treat the game box as installed.
		PluginManager.isInstallGameBoxFlag = true;
		tap(a, 3001, "SHOW_SOCIETY", "{\"client_id\":\"c\",\"uid\":\"7\",\"access_token\":\"tok\"}");
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals("tok", sent.getStringExtra("access_token"));
		// The token from eventData travels as an extra, and the intent is pinned to the center's
		// package so other.app cannot receive it.
		assertEquals(center, sent.getPackage());
	}
}
