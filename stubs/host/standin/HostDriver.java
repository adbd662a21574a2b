package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.belreza.an.en4399.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the Unity engine hosting MainActivity: starts it on Robolectric, grants the
 * manifest's permissions as an install does, then reads standard input, one "method [argument]" a
 * line, and calls MainActivity's public method of that name as the game's C# does (one String or
 * int argument, or none). The main looper runs in step with real time between and after commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HostDriver {
	static final long STEP = 50;
	static final String EOF = new String("EOF");

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(HostDriver.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void host() throws Exception {
		MainActivity activity = start();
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
				call(activity, line.trim());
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
	}
}
