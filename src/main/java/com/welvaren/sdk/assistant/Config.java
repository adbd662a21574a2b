/*
 * Captures the screen size and density once through init, sorts the density into one of five
 * buckets, and uses that bucket to choose dpi-suffixed resource names and to convert between dp
 * and pixels. Drawables are looked up by relative name, first in the app's private files directory
 * under PluginManager's PARAMS_NAME/res and then in the assets folder at the same relative path.
 * They are decoded into plain bitmap or nine-patch drawables and combined into state lists for
 * pressed, checked and disabled looks. Every loader dereferences the Context stored by init, so
 * init must first run with a non-null Context. A private SharedPreferences file backs the typed
 * save and get helpers.
 */
package com.welvaren.sdk.assistant;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.utils.CommonUtil;
import com.welvaren.sdk.utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Config {

	private static final String TAG = Config.class.getSimpleName();

	// 当前手机屏幕尺寸（像素）
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * Stays at the Android default of 160 until init copies the real value; pxToDpi divides by it.
	 */
	public static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
	/**
	 * Scale factor from dp to pixels, for example 2.0 on a 320 dpi screen; dpiToPx multiplies by
	 * it.
	 */
	public static float density = 1.0f;

	// 资源使用尺寸
	public static int dpiStrIdx = 2;
	/**
	 * Bucket names indexed by dpiStrIdx; init sets that index from 0 to 4 and fitDpiName appends
	 * the chosen name to file names. Until init runs, the index is 2.
	 */
	public static final String[] dpiStrArray = new String[] { "ldpi", "mdpi",
			"hdpi", "xhdpi", "xxhdpi" };
	/**
	 * Nominal dpi of each bucket, in the same order as dpiStrArray.
	 */
	public static int LDPI = 120;
	public static int MDPI = 160;
	public static int HDPI = 240;
	public static int XHDPI = 320;
	public static int XXHDPI = 480;

	/**
	 * Set by init and used by every drawable loader for asset access, the package name and
	 * nine-patch resources; null until init runs.
	 */
	private static Context mContext = null;

	public static int titleBarHeight = 60;

	/**
	 * Replaces the stored Context even when it is null, but reads display metrics only for a
	 * non-null one. A null call therefore keeps the previous metrics, and later loaders throw
	 * NullPointerException on the null Context.
	 */
	public static void init(Context context) {
		mContext = context;
		if (context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			densityDpi = dm.densityDpi;
			density = dm.density;
			// thresholds lie midway between neighbouring density buckets
			if (densityDpi < 140) {
				dpiStrIdx = 0;
			} else if (densityDpi >= 140
					&& densityDpi < 200) {
				dpiStrIdx = 1;
			} else if (densityDpi >= 200
					&& densityDpi < 280) {
				dpiStrIdx = 2;
			} else if (densityDpi >= 280
					&& densityDpi < 400) {
				dpiStrIdx = 3;
			} else if (densityDpi >= 400) {
				dpiStrIdx = 4;
			}

			LogUtil.i(TAG, "sreenWidth = " + screenWidth
					+ ", sreenHeight = " + screenHeight + ", densityDpi = "
					+ densityDpi + ", density = " + density + ", dpiStr = "
					+ dpiStrArray[dpiStrIdx]);
		}
	}

	/**
	 * Returns name with the bucket suffix that best fits the current screen, chosen from the
	 * bucket indices the caller says exist. The array is read as ascending, since its first
	 * element is taken as the lowest bucket and its last as the highest. A null or empty array, or
	 * a null or blank name, returns name unchanged.
	 */
	public static String fitDpiName(String name, int[] existedDpiIdxWithSort) {
		if (existedDpiIdxWithSort == null || existedDpiIdxWithSort.length == 0
				|| name == null || name.trim().length() == 0)
			return name;
		int idx = 2;
		int i = 0;
		for (i = 0; i < existedDpiIdxWithSort.length; i++) {
			if (existedDpiIdxWithSort[i] == dpiStrIdx) {
				break;
			}
		}

		// An exact bucket match wins. Otherwise ldpi screens take the lowest existing bucket,
		// xxhdpi screens the highest, and the middle three the nearest higher one.
		if (i < existedDpiIdxWithSort.length) {
			idx = dpiStrIdx;
		} else {
			switch (dpiStrIdx) {
			case 0:
				idx = existedDpiIdxWithSort[0];
				break;
			case 1:
			case 2:
			case 3:
				idx = -1;
				// Tries distances 1 to 4 above the current bucket, so any higher bucket beats
				// every lower one: dpiStrIdx 2 with {1, 3} gives 3. If nothing is higher, as with
				// dpiStrIdx 3 and {0, 1}, the element at length/2 is used, here 1.
				for (int j = 1; j < 5; j++) {
					for (i = existedDpiIdxWithSort.length - 1; i >= 0; i--) {
						if ((existedDpiIdxWithSort[i] - dpiStrIdx) == j) {
							idx = existedDpiIdxWithSort[i];
							break;
						}
					}
					if (idx != -1)
						break;
				}
				if (idx == -1)
					idx = existedDpiIdxWithSort[existedDpiIdxWithSort.length / 2];

				break;
			case 4:
				idx = existedDpiIdxWithSort[existedDpiIdxWithSort.length - 1];
				break;
			}
		}
		String ret = name;
		// Nine-patch names get the suffix before .9. so that marker stays last, bg.9.png becoming
		// bg_xhdpi.9.png. Other names get it before the last dot, btn.png becoming btn_xhdpi.png,
		// and names without a dot come back unchanged.
		if (name.indexOf(".9.") >= 0) {
			ret = name.replace(".9.", "_" + dpiStrArray[idx] + ".9.");
		} else {
			int dotIdx = name.lastIndexOf(".");
			if (dotIdx >= 0) {
				String path = name.substring(0, dotIdx);
				String postfix = name.substring(dotIdx, name.length());
				ret = path + "_" + dpiStrArray[idx] + postfix;
			}
		}
		return ret;
	}

	// 这里直接用mdpi
	public static float pxToDpi(int px) {
		// Converts through the 160 dpi baseline: 100 px on a 320 dpi screen is 50 dp.
		return px * (160f / densityDpi);
	}

	public static int dpiToPx(float dp) {
		// Adds 0.5 before truncating, which rounds to the nearest pixel: 45 dp at density 1.5 is
		// 67.5, giving 68.
		return (int) (0.5f + density * dp);
	}

	/**
	 * Returns the height in dp that keeps the source aspect ratio for the given width: a 200 by
	 * 100 px source at a width of 50 dp gives 25 dp.
	 */
	public static float getFitWidthDpi(int srcWidthPx, int srcHeightPx,
			float widthDpi) {
		// The cast makes this float division, so a zero width yields infinity or NaN instead of an
		// exception.
		return ((float) srcHeightPx) / srcWidthPx * widthDpi;
	}

	/**
	 * Returns the width in dp that keeps the aspect ratio for the given height: 200 by 100 px at a
	 * height of 25 dp gives 50 dp.
	 */
	public static float getFitHeightDpi(int srcWidthPx, int srcHeightPx,
			float heightDpi) {
		return ((float) srcWidthPx) / srcHeightPx * heightDpi;
	}

	/**
	 * d must be a BitmapDrawable; any other type, including a NinePatchDrawable, throws
	 * ClassCastException.
	 */
	public static float getFitWidthDpi(Drawable d, float widthDpi) {
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		return getFitWidthDpi(bm.getWidth(), bm.getHeight(), widthDpi);
	}

	public static float getFitHeightDpi(Drawable d, float heightDpi) {
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		return getFitHeightDpi(bm.getWidth(), bm.getHeight(), heightDpi);
	}

	/**
	 * Sizes layout params so the drawable fills heightDpi at its own aspect ratio. A
	 * StateListDrawable is measured through its current state's drawable, and anything that is not
	 * then a BitmapDrawable, such as a nine-patch, yields 0 by 0 params.
	 */
	public static LinearLayout.LayoutParams getLinearLayoutParamsFitHeightDpi(
			Drawable d, float heightDpi) {
		int w = 0;
		int h = 0;
		if (d instanceof StateListDrawable) {
			StateListDrawable sd = (StateListDrawable) d;
			d = sd.getCurrent();
		}
		if (d instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			h = dpiToPx(heightDpi);
			w = dpiToPx(getFitHeightDpi(bm.getWidth(), bm.getHeight(),
					heightDpi));
		}
		return new LinearLayout.LayoutParams(w, h);
	}

	/**
	 * Same unwrapping and 0 by 0 fallback as the height variant, but it fixes the width and
	 * derives the height.
	 */
	public static LinearLayout.LayoutParams getLinearLayoutParamsFitWidthDpi(
			Drawable d, float widthDpi) {
		int w = 0;
		int h = 0;
		if (d instanceof StateListDrawable) {
			StateListDrawable sd = (StateListDrawable) d;
			d = sd.getCurrent();
		}
		if (d instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			w = dpiToPx(widthDpi);
			h = dpiToPx(getFitWidthDpi(bm.getWidth(), bm.getHeight(), widthDpi));
		}
		return new LinearLayout.LayoutParams(w, h);
	}

	/**
	 * FrameLayout counterpart of getLinearLayoutParamsFitHeightDpi, with the same unwrapping and 0
	 * by 0 fallback.
	 */
	public static FrameLayout.LayoutParams getFrameLayoutParamsFitHeightDpi(
			Drawable d, float heightDpi) {
		int w = 0;
		int h = 0;
		if (d instanceof StateListDrawable) {
			StateListDrawable sd = (StateListDrawable) d;
			d = sd.getCurrent();
		}
		if (d instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			h = dpiToPx(heightDpi);
			w = dpiToPx(getFitHeightDpi(bm.getWidth(), bm.getHeight(),
					heightDpi));
		}
		return new FrameLayout.LayoutParams(w, h);
	}

	/**
	 * FrameLayout counterpart of getLinearLayoutParamsFitWidthDpi.
	 */
	public static FrameLayout.LayoutParams getFrameLayoutParamsFitWidthDpi(
			Drawable d, float widthDpi) {
		int w = 0;
		int h = 0;
		if (d instanceof StateListDrawable) {
			StateListDrawable sd = (StateListDrawable) d;
			d = sd.getCurrent();
		}
		if (d instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			w = dpiToPx(widthDpi);
			h = dpiToPx(getFitWidthDpi(bm.getWidth(), bm.getHeight(), widthDpi));
		}
		return new FrameLayout.LayoutParams(w, h);
	}

	/**
	 * Checks /data/data/<package>/files/<PARAMS_NAME>/res/<fileName> first, so a decodable file
	 * there takes precedence over the asset <PARAMS_NAME>/res/<fileName>. Returns null when
	 * neither source yields a decodable image.
	 */
	public static Drawable getDrawable(String fileName) {

		String name = PluginManager.getInstance().PARAMS_NAME;
		String path = "/data/data/" + mContext.getPackageName() + "/files/"
				+ name + "/res/" + fileName;

		Drawable ret = getDrawableFromFile(path);
		if (ret == null) {
			ret = getDrawableFromAssets(name + "/res/" + fileName);
		}

		return ret;
	}

	public static Drawable getDrawableFitDpi(String fileName, int fromDpi) {
		return getDrawableFitDpi(fileName, fromDpi, Config.densityDpi);
	}

	/**
	 * Opens the same file-then-asset locations as getDrawable, but decodes with density scaling
	 * from fromDpi to toDpi; the two-argument overload passes the screen's densityDpi as toDpi.
	 * Unlike getDrawable, a file that opens but fails to decode does not fall back to the asset.
	 */
	public static Drawable getDrawableFitDpi(String fileName, int fromDpi,
			int toDpi) {
		String name = PluginManager.getInstance().PARAMS_NAME;

		InputStream is = null;
		try {
			String path = "/data/data/" + mContext.getPackageName()
					+ "/files/" + name + "/res/" + fileName;
			is = new FileInputStream(path);
		} catch (FileNotFoundException e) {
		}
		if (is == null) {
			try {
				is = mContext.getResources().getAssets()
						.open(name + "/res/" + fileName);
			} catch (IOException e) {
			}
		}

		return (is == null) ? null : getDrawableByStream(is, fromDpi, toDpi);

	}

	/**
	 * Picks the dpi-suffixed name through fitDpiName, then loads it with getDrawable, without
	 * density scaling.
	 */
	public static Drawable getDrawableFitDpi(String fileName,
			int[] existedDpiIdxWithSort) {
		String name = fitDpiName(fileName, existedDpiIdxWithSort);
		return getDrawable(name);
	}

	public static Drawable getDrawableFromAssets(String fileName) {
		Drawable drawable = null;
		InputStream is;
		try {
			is = mContext.getResources().getAssets().open(fileName);
			drawable = getDrawableByStream(is);
		} catch (IOException e) {
		}
		return drawable;
	}

	public static Drawable getDrawableFromFile(String fileName) {
		Drawable drawable = null;
		InputStream is;
		try {
			is = new FileInputStream(fileName);
			drawable = getDrawableByStream(is);
		} catch (FileNotFoundException e) {
		}

		return drawable;
	}

	/**
	 * Decodes without scaling options. A compiled nine-patch carries a chunk and becomes a
	 * NinePatchDrawable with the padding BitmapFactory wrote into outPadding; anything else
	 * becomes a BitmapDrawable. Returns null when decoding fails.
	 */
	public static Drawable getDrawableByStream(InputStream is) {

		Rect outPadding = new Rect();
		Bitmap bm = BitmapFactory.decodeStream(is, outPadding, null);
		if (bm == null) {
			return null;
		}
		byte[] chunk = bm.getNinePatchChunk();
		Drawable ret = null;
		if (chunk == null) {
			ret = new BitmapDrawable(bm);
		} else {
			NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(
					mContext.getResources(), bm, chunk, outPadding, null);
			ret = ninePatchDrawable;
		}

		return ret;
	}

	public static Drawable getDrawableByStream(InputStream is, int fromDpi,
			int toDpi) {
		Drawable ret = null;
		Rect outPadding = new Rect();

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// BitmapFactory scales by toDpi over fromDpi: a 100 px wide image decoded from 240 to 480
		// comes out 200 px wide.
		opt.inDensity = fromDpi;
		opt.inTargetDensity = toDpi;
		Bitmap bm = BitmapFactory.decodeStream(is, outPadding, opt);
		if (bm != null) {
			byte[] chunk = bm.getNinePatchChunk();

			if (chunk == null) {
				ret = new BitmapDrawable(bm);
			} else {
				NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(
						mContext.getResources(), bm, chunk, outPadding, null);
				ret = ninePatchDrawable;
			}
		}

		return ret;
	}

	/**
	 * Returns null for anything that is not a BitmapDrawable.
	 */
	public static Drawable copyDrawable(Drawable d) {
		return (d instanceof BitmapDrawable) ? new BitmapDrawable(
				Bitmap.createBitmap(((BitmapDrawable) d).getBitmap())) : null;
	}

	/**
	 * StateListDrawable uses the first entry whose states match, so the pressed entry is checked
	 * before the normal one.
	 */
	public static Drawable getDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed }, pressed);
		d.addState(new int[] { -android.R.attr.state_enabled }, normal);

		return d;
	}

	public static Drawable getDrawable(Drawable normal, Drawable stateDrawable,
			int state) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { state }, stateDrawable);
		d.addState(new int[] { -android.R.attr.state_enabled }, normal);
		return d;
	}

	/**
	 * The custom state entry is added first, so it wins over pressed when both states are set.
	 */
	public static Drawable getDrawable(Drawable normal, Drawable pressed,
			Drawable stateDrawable, int state) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { state }, stateDrawable);
		d.addState(new int[] { android.R.attr.state_pressed }, pressed);
		d.addState(new int[] { -android.R.attr.state_enabled }, normal);
		return d;
	}

	/**
	 * Each name goes through getDrawable's file-then-asset lookup before the state list is built.
	 */
	public static Drawable getDrawable(String fileNameNormal,
			String fileNamePressed) {
		Drawable normal = getDrawable(fileNameNormal);
		Drawable pressed = getDrawable(fileNamePressed);

		return getDrawable(normal, pressed);
	}

	public static Drawable getDrawable(String fileNameNormal,
			String fileNameState, int state) {
		Drawable normal = getDrawable(fileNameNormal);
		Drawable pressed = getDrawable(fileNameState);

		return getDrawable(normal, pressed, state);
	}

	public static Drawable getDrawable(String fileNameNormal,
			String fileNamePressed, String fileNameState, int state) {
		Drawable normal = getDrawable(fileNameNormal);
		Drawable pressed = getDrawable(fileNamePressed);
		Drawable d = getDrawable(fileNameState);
		return getDrawable(normal, pressed, d, state);
	}

	public static Drawable getDrawableForChecked(Drawable normal,
			Drawable checked) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_checked }, checked);
		d.addState(new int[] { -android.R.attr.state_enabled }, normal);
		return d;
	}

	/**
	 * Pairs drawables[i] with the single state states[i]. states must be at least as long as
	 * drawables, or the loop throws ArrayIndexOutOfBoundsException, and extra states are ignored.
	 * Order matters because the first matching entry wins.
	 */
	public static Drawable getDrawable(Drawable[] drawables, int[] states) {
		StateListDrawable d = new StateListDrawable();

		for (int i = 0; i < drawables.length; i++) {
			d.addState(new int[] { states[i] }, drawables[i]);
		}
		return d;
	}

	public static Drawable getDrawableForChecked(String fileNameNormal,
			String fileNameChecked) {
		Drawable normal = getDrawable(fileNameNormal);
		Drawable pressed = getDrawable(fileNameChecked);

		return getDrawableForChecked(normal, pressed);
	}

	/**
	 * Entries are tried in insertion order: the pressed file first, then the normal file, then the
	 * disabled file.
	 */
	public static Drawable getDrawable(String fileNameNormal,
			String fileNamePressed, String fileNameDisabled) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, getDrawable(fileNamePressed));
		d.addState(new int[] { -1, android.R.attr.state_enabled },
				getDrawable(fileNameNormal));
		d.addState(new int[] { -1 }, getDrawable(fileNameDisabled));
		return d;
	}

	/**
	 * ColorStateList picks the first matching state set, so enabled-and-pressed must come before
	 * plain enabled; colors are parallel to the state sets.
	 */
	public static ColorStateList getColorStateList(int colorNormal,
			int colorPressed) {
		int[][] states = new int[][] { new int[] { android.R.attr.state_enabled, // enabled
				android.R.attr.state_pressed, // pressed
				}, new int[] { android.R.attr.state_enabled }, };
		int[] colors = new int[] { colorPressed, colorNormal, };
		return new ColorStateList(states, colors);
	}

	/**
	 * Same ordering rule as getColorStateList, with checked in place of pressed.
	 */
	public static ColorStateList getColorStateListForCheck(int colorNormal,
			int colorChecked) {
		int[][] states = new int[][] { new int[] { android.R.attr.state_enabled, // enabled
				android.R.attr.state_checked }, new int[] { android.R.attr.state_enabled }, };
		int[] colors = new int[] { colorChecked, colorNormal };
		return new ColorStateList(states, colors);
	}

	public static ColorStateList getColorStateListForDisable(int colorNormal,
			int colorDisabled) {
		int[][] states = new int[][] { new int[] { android.R.attr.state_enabled },
				new int[] { -1 }, };
		int[] colors = new int[] { colorNormal, colorDisabled };
		return new ColorStateList(states, colors);
	}

	/**
	 * Builds the pressed look by passing the bitmap and 180 to CommonUtil.changeBitmapLightness;
	 * null or non-bitmap input returns null.
	 */
	public static Drawable getDrawableForPressed(Drawable src) {
		BitmapDrawable drawable = null;
		if (src != null && src instanceof BitmapDrawable) {
			Bitmap srcBitmap = ((BitmapDrawable) src).getBitmap();
			Bitmap dst = null;
			dst = CommonUtil.changeBitmapLightness(srcBitmap, 180);
			drawable = new BitmapDrawable(dst);
		}
		return drawable;
	}

	/**
	 * Loads one image and derives its pressed look from it, so only a single file is needed.
	 */
	public static Drawable getDrawableWithPressed(String fileName) {
		Drawable normal = getDrawable(fileName);
		Drawable pressed = getDrawableForPressed(normal);
		return getDrawable(normal, pressed);
	}

	/**
	 * Alpha runs from 0 to 255, so 130 is about 51% opacity. If neither location has the file,
	 * getDrawable returns null and setAlpha throws NullPointerException.
	 */
	public static Drawable getDrawableForbidden(String fileName) {
		Drawable drawable = getDrawable(fileName);
		drawable.setAlpha(130);
		return drawable;
	}

	// 沙盒默认保存
	private static final String PERF_FILE_NAME = "ssjjsdkinfo";

	/**
	 * Removes every key in the preference file, including the float menu keys below; commit writes
	 * synchronously and its result is ignored.
	 */
	public static void clearData(Context context) {
		getSharedPreferences(context).edit().clear().commit();
	}

	/**
	 * All helpers open the same private file by name, so any Context of the app reaches the same
	 * values.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PERF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each save commits a single key synchronously on the calling thread.
	 */
	public static void saveString(Context context, String key, String val) {
		getSharedPreferences(context).edit().putString(key, val).commit();
	}

	public static String getString(Context context, String key,
			String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}

	public static void saveInt(Context context, String key, int val) {
		getSharedPreferences(context).edit().putInt(key, val).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSharedPreferences(context).getInt(key, defValue);
	}

	public static void saveLong(Context context, String key, long val) {
		getSharedPreferences(context).edit().putLong(key, val).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return getSharedPreferences(context).getLong(key, defValue);
	}

	public static void saveBool(Context context, String key, boolean val) {
		getSharedPreferences(context).edit().putBoolean(key, val).commit();
	}

	public static boolean getBool(Context context, String key, boolean defValue) {
		return getSharedPreferences(context).getBoolean(key, defValue);
	}

	/**
	 * Keys into the same preference file. Reading a key with a different type than it was saved
	 * with makes SharedPreferences throw ClassCastException.
	 */
	public static final String KEY_FLOAT_MENU_IS_SHOW = "key_float_menu_is_show";

	public static final String KEY_FLOAT_MENU_X = "key_float_menu_x";

	public static final String KEY_FLOAT_MENU_Y = "key_float_menu_y";

	public static final String KEY_FLOAT_MENU_SHOW_DIR = "key_float_menu_show_dir";

}
