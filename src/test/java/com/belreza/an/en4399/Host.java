package com.belreza.an.en4399;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.welvaren.net.Welvaren;
import com.welvaren.sdk.Plugin;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.ads.AdsCtrl;
import com.welvaren.sdk.assistant.assi.AssiManager;
import com.welvaren.sdk.assistant.ctrl.SensorCtrl;
import com.welvaren.sdk.assistant.ctrl.WebCtrl;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.ocs.CSCtrl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.HostDriver;

/**
 * Drives MainActivity as the Unity host driver does, and reads what came back: the game's
 * UnitySendMessage lines and the stand-in server's request log.
 */
public class Host {
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static final PrintStream console = System.out;
	static final String LOG = "target/stand-in.log";

	public final MainActivity activity;
	private final int logStart;

	public Host() throws Exception {
		// a new process: the SDK's singletons, which the JVM keeps from test to test, start empty
		for (Object[] f : new Object[][] { { Welvaren.class, "instance" }, { Plugin.class, "mPlugin" }, { PluginManager.class, "mPluginManager" },
				{ AssiManager.class, "mAssiManager" }, { LoginManager.class, "instance" }, { SensorCtrl.class, "mSensorCtrl" },
				{ WebCtrl.class, "mDialog" }, { WebCtrl.class, "mWebView" }, { CSCtrl.class, "mCSCtrl" } }) {
			ReflectionHelpers.setStaticField((Class<?>) f[0], (String) f[1], null);
		}
		AdsCtrl.reset();
		System.setOut(new PrintStream(new TeeStream(), true, "UTF-8"));
		activity = HostDriver.start();
		logStart = 0;
		HostDriver.settle();
	}

	/** Types one command as the game calls it, and lets the app finish what it started. */
	public Host type(String line) throws Exception {
		HostDriver.call(activity, line);
		HostDriver.settle();
		return this;
	}

	/** The UnitySendMessage lines sent so far, without the prefix: "object method argument". */
	public List<String> sent() {
		List<String> r = new ArrayList<>();
		for (String l : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
			if (l.startsWith("UnitySendMessage ")) {
				r.add(l.substring(17));
			}
		}
		return r;
	}

	/** How many messages to the game so far call the method. */
	public long count(String method) {
		return sent().stream().filter(s -> s.startsWith("MainController " + method + " ")).count();
	}

	/** The argument of the last message to the game that calls the method, or null. */
	public String last(String method) {
		String r = null;
		for (String s : sent()) {
			r = s.startsWith("MainController " + method + " ") ? s.substring(method.length() + 16) : r;
		}
		return r;
	}

	/** Types text into the field of the dialog shown last, and presses its button. */
	public void answer(String text, int button) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(button).performClick();
		HostDriver.settle();
	}

	/** Waits up to 5 s for a stand-in request line holding every part given, and returns it. */
	public static String request(String... parts) throws Exception {
		for (int i = 0; i < 50; i++) {
			for (String l : Files.readAllLines(Paths.get(LOG), StandardCharsets.UTF_8)) {
				boolean all = true;
				for (String p : parts) {
					all &= l.contains(p);
				}
				if (all) {
					return l;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no stand-in request with " + String.join(", ", parts));
	}

	class TeeStream extends java.io.OutputStream {
		public void write(int b) {
			out.write(b);
			console.write(b);
		}
	}
}
