package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belreza.an.en4399.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the Unity engine hosting MainActivity: starts it on Robolectric, grants the
 * manifest's permissions as an install does, then reads standard input, one "method [argument]" a
 * line, and calls MainActivity's public method of that name as the game's C# does (one String or
 * int argument, or none). The main looper runs in step with real time between and after commands.
 * It also stands in for the device's screen and touch: each window newly shown or changed prints as
 * text (its texts, and its edit fields and clickable views numbered), each toast and notification as
 * a line; "tap N" clicks view N and "type N text" fills edit field N. Alarms fire at their time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HostDriver {
	static final long STEP = 50;
	static final String EOF = new String("EOF");
	static boolean screen;
	static final Map<View, String> windows = new HashMap<>();
	static final List<View> views = new ArrayList<>();
	static final Set<Notification> posted = new HashSet<>();
	static int toasts;

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(HostDriver.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void host() throws Exception {
		ShadowAlarmManager.setAutoSchedule(true); // the device's alarms go off when their time comes
		MainActivity activity = start();
		screen = true;
		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
				for (String l; (l = in.readLine()) != null;) {
					lines.add(l);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add(EOF);
		});
		reader.setDaemon(true);
		reader.start();
		settle();
		for (String line; (line = lines.poll()) != EOF;) {
			if (line == null) { // waiting for the next line: time goes on
				step();
			} else if (!line.trim().isEmpty()) {
				if (!touch(line.trim())) {
					call(activity, line.trim());
				}
				settle();
			}
		}
	}

	/** Installs and starts the app as the engine does: real clock, granted permissions, Wi-Fi up. */
	public static MainActivity start() throws Exception {
		SystemClock.setCurrentTimeMillis(new Date().getTime()); // the device clock shows the real time
		Application app = RuntimeEnvironment.getApplication();
		String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (perms != null) {
			shadowOf(app).grantPermissions(perms);
		}
		PackageInfo store = new PackageInfo(); // the device's Play Store app, which in-app billing needs
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // named as a device names it
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName(""); // no SIM: no operator name
		// the device's media player plays any sound it is given, for a second (Robolectric's needs telling)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Calls the public method named by the line's first word with the rest as its argument. */
	public static void call(MainActivity activity, String line) {
		int sp = line.indexOf(' ');
		String name = sp < 0 ? line : line.substring(0, sp), arg = sp < 0 ? null : line.substring(sp + 1).trim();
		System.out.println("> " + line);
		for (Method m : MainActivity.class.getMethods()) {
			Class<?>[] t = m.getParameterTypes();
			if (m.getName().equals(name) && (arg == null ? t.length == 0 : t.length == 1 && (t[0] == String.class || t[0] == int.class))) {
				try {
					m.invoke(activity, arg == null ? new Object[0] : new Object[] { t[0] == int.class ? (Object) Integer.valueOf(arg) : arg });
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
				return;
			}
		}
		System.out.println("no public method " + name + (arg == null ? "()" : "(String|int)"));
	}

	/** "tap N" clicks view N, "type N text" puts the text into edit field N; false for other lines. */
	static boolean touch(String line) {
		String[] w = line.split(" ", 3);
		if (!(w[0].equals("tap") && w.length == 2 || w[0].equals("type") && w.length == 3) || !w[1].matches("\\d+")) {
			return false;
		}
		System.out.println("> " + line);
		int n = Integer.parseInt(w[1]);
		View v = n > 0 && n <= views.size() ? views.get(n - 1) : null;
		if (v == null || !v.isShown()) {
			System.out.println("no view " + n + " is shown");
		} else if (w[0].equals("tap")) {
			v.performClick();
		} else if (v instanceof EditText) {
			((EditText) v).setText(w[2]);
		} else {
			System.out.println(n + " is no edit field");
		}
		return true;
	}

	/** Prints each window newly shown or changed since it last printed, and each new toast and notification. */
	static void show() {
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		windows.keySet().retainAll(roots);
		for (View root : roots) {
			StringBuilder s = new StringBuilder();
			describe(root, s);
			if (s.length() > 0 && !s.toString().equals(windows.put(root, s.toString()))) {
				System.out.print("window:\n" + s);
			}
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		}
		for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
			if (posted.add(n)) {
				System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
			}
		}
	}

	/** One line for each shown text, page, edit field (numbered) and view that takes clicks (numbered). */
	static void describe(View v, StringBuilder s) {
		if (!v.isShown()) {
			return;
		} else if (v instanceof EditText) {
			CharSequence hint = ((EditText) v).getHint();
			s.append("  [" + number(v) + "] edit \"" + ((EditText) v).getText() + "\"" + (hint != null ? " (" + hint + ")" : "") + "\n");
		} else if (v.hasOnClickListeners()) {
			CharSequence label = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
			for (Class<?> c = v.getClass(); label == null || label.length() == 0; c = c.getSuperclass()) {
				label = c.getSimpleName();
			}
			s.append("  [" + number(v) + "] " + label + "\n");
		} else if (v instanceof WebView) {
			s.append("  page " + ((WebView) v).getUrl() + "\n");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			s.append("  " + ((TextView) v).getText() + "\n");
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			describe(((ViewGroup) v).getChildAt(i), s);
		}
	}

	/** The view's number, given when it first prints. */
	static int number(View v) {
		if (!views.contains(v)) {
			views.add(v);
		}
		return views.indexOf(v) + 1;
	}

	/** Lets time run until the main looper has had nothing to do for a second (at most 20 s). */
	public static void settle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int quiet = 0, n = 0; quiet < 1000 / STEP && n < 20000 / STEP; n++) {
			long next = main.getNextScheduledTaskTime().toMillis();
			boolean busy = !main.isIdle() || next > 0 && next - SystemClock.uptimeMillis() <= STEP;
			step();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	static void step() throws InterruptedException {
		Thread.sleep(STEP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
		if (screen) {
			show();
		}
	}
}
