/*
 * Calls ExInvokeCtrl.invokePlugin with the shareGame command and checks what it returns and the
 * text it shares. After resetting the plugin singletons and initialising Config and SsjjNet on a
 * new activity, it shows that a missing bundle or a blank name returns false. Then, for each of
 * two links, it opens the share dialog, clicks its button tagged 4 and reads the text from the
 * started chooser's wrapped intent.
 */
package com.welvaren.sdk.assistant.ctrl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvaren.sdk.Plugin;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.SsjjNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The game's shareGame: what it shares, and which links get the signed share parameters. */
@RunWith(RobolectricTestRunner.class)
public class ExInvokeCtrlTest {

	@Test
	public void shareGameSignsOnlyTheVendorsLinks() {
		ReflectionHelpers.setStaticField(Plugin.class, "mPlugin", null); // a new process, no config yet
		ReflectionHelpers.setStaticField(PluginManager.class, "mPluginManager", null);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Config.init(a);
		SsjjNet.init(a);
		assertEquals(false, ExInvokeCtrl.invokePlugin(a, "shareGame", null)); // nothing to share
		// A blank name matches no command.
		assertEquals(false, ExInvokeCtrl.invokePlugin(a, " ", null));
		for (String url : new String[] { "http://a.sdk-vendor.example/game?id=1", "http://other.example/game" }) {
			Bundle game = new Bundle();
			game.putString("title", "Come");
			game.putString("description", "Play");
			game.putString("url", url);
			// Surrounding spaces and a different letter case still match shareGame.
			assertEquals(true, ExInvokeCtrl.invokePlugin(a, " ShareGame ", game));
			View more = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(4);
			((Button) more).performClick();
			// The started activity carries the actual send intent in EXTRA_INTENT.
			Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			String text = send.getStringExtra(Intent.EXTRA_TEXT);
			// The shared text serves as the failure message. Only the vendor link gains
			// "&comeFrom=9&" right after the url, along with a token parameter.
			assertEquals(text, url.contains("sdk-vendor"), text.contains(url + "&comeFrom=9&") && text.contains("&token="));
		}
	}
}
