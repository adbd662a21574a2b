package com.welvaren.sdk.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belreza.an.en4399.Host;
import com.ixvator.view.SsjjAdsView;
import com.welvaren.sdk.assistant.ctrl.WebCtrl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.HostDriver;

/** Starts the assistant as the game does after a login, and finds what it shows. */
public class Assi {
	/** A new host, logged in as user, with platformStartAssistant 1001 typed. */
	public static Host start(String user) throws Exception {
		Host h = host();
		h.type("platformLogin");
		account(user);
		return open(h, "1001");
	}

	/** A new process on a device with an accelerometer, MainActivity started. */
	public static Host host() throws Exception {
		Host h = new Host();
		// the device's accelerometer, which the assistant listens to for shakes and flips
		shadowOf(h.activity.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return h;
	}

	/** The account dialog now shown, answered with a name, or a null name to play as a guest. */
	public static void account(String user) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (user == null) {
			tap(d.getButton(AlertDialog.BUTTON_NEUTRAL));
		} else {
			((EditText) shadowOf(d).getView()).setText(user);
			tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		}
	}

	/** platformStartAssistant for the area; the full-screen ad the config holds pops up a few seconds later: the user looks, then closes it. */
	public static Host open(Host h, String area) throws Exception {
		h.type("platformStartAssistant " + area);
		for (int i = 0; i < 80 && dialogWith(SsjjAdsView.class) == null; i++) {
			idle(100);
		}
		idle(1500);
		tap(dialogWith(SsjjAdsView.class).findViewById(WebCtrl.DLG_ID_BTN_CLOSE));
		return h;
	}

	/** The root views of the assistant's own windows (panels: sprite, menu, greeting). */
	public static List<View> panels() {
		List<View> r = new ArrayList<>();
		for (View v : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
				r.add(v);
			}
		}
		return r;
	}

	/** The sprite button, or null when it is not shown. */
	public static Button sprite() {
		for (View p : panels()) {
			if (!find(p, Button.class).isEmpty()) {
				return find(p, Button.class).get(0);
			}
		}
		return null;
	}

	/** The menu's buttons, in menu order; empty when the menu is closed. */
	public static List<ImageButton> menu() {
		for (View p : panels()) {
			if (!find(p, ImageButton.class).isEmpty()) {
				return find(p, ImageButton.class);
			}
		}
		return new ArrayList<>();
	}

	/** The shown dialog holding a view of the given type (the ads may show theirs too). */
	public static Dialog dialogWith(Class<? extends View> c) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && !find(d.getWindow().getDecorView(), c).isEmpty()) {
				return d;
			}
		}
		return null;
	}

	public static <T extends View> List<T> find(View v, Class<T> c) {
		List<T> r = new ArrayList<>();
		if (c.isInstance(v)) {
			r.add(c.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			r.addAll(find(((ViewGroup) v).getChildAt(i), c));
		}
		return r;
	}

	/** Lets ms of real time pass on the main looper. */
	public static void idle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** A touch of the given kind at x, y on a window's root view. */
	public static void touch(View root, int action, int x, int y) {
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The device moving with acceleration x, y, z (m/s²). */
	public static void accelerate(float x, float y, float z) throws Exception {
		SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
	}

	/** The user's tap, then the app finishes what it started. */
	public static void tap(View v) throws Exception {
		v.performClick();
		HostDriver.settle();
	}
}
