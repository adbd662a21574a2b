/*
 * Static helpers with no shared state: package lookups through PackageManager, bitmap work that
 * returns new bitmaps, several drawn by the private draw, which stretches a source into a target
 * rect, and file I/O where failures mostly end in a printed stack trace or a null result. Only
 * extractThumbNail and bmpToByteArray, when asked, recycle a bitmap.
 */
package com.welvaren.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Package, bitmap and file helpers.
 */
public class CommonUtil {

	/** pkg 里是否声明了 Activity cls */
	public static boolean hasActivity(Context context, String pkg, String cls) {
		Intent intent = new Intent();
		intent.setClassName(pkg, cls);
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

	/** 是否装有接收社区详情（SocietyCtrl）的游戏盒 */
	public static boolean isInstallGameBox(Context context) {
		Intent intent = new Intent(com.welvaren.sdk.assistant.ctrl.SocietyCtrl.ACTION_FORUMS);
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** 等比缩放到 maxW x maxH 以内，总是返回新的位图 */
	public static Bitmap resizeImage(Bitmap bm, int maxW, int maxH, boolean filter) {
		// The smaller ratio keeps the aspect: 400x200 into 100x100 gives scale 0.25 and 100x50;
		// smaller images are scaled up the same way.
		float scale = Math.min((float) maxW / bm.getWidth(), (float) maxH / bm.getHeight());
		// Rounding can reach 0 for very thin images, so each side is at least 1.
		int w = Math.max(1, Math.round(bm.getWidth() * scale));
		int h = Math.max(1, Math.round(bm.getHeight() * scale));
		return draw(bm, w, h, new Rect(0, 0, w, h), filter);
	}

	/**
	 * A null source rect takes the whole source and stretches it into dst; filter smooths the
	 * scaling.
	 */
	private static Bitmap draw(Bitmap src, int w, int h, Rect dst, boolean filter) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setFilterBitmap(filter);
		new Canvas(bm).drawBitmap(src, null, dst, paint);
		return bm;
	}

	/**
	 * 选中图片的本地路径：file 直接取路径，其他（content）复制到缓存目录；失败返回 null
	 */
	public static String getImagePathFromUri(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String ext = ".jpg";
		try {
			// Only an explicit image/png type picks .png; unknown types and lookup errors keep
			// .jpg.
			if ("image/png".equals(context.getContentResolver().getType(uri))) {
				ext = ".png";
			}
		} catch (Exception e) {
			// 取不到类型时按 jpg 处理
		}
		File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ext);
		// Both streams close automatically; any open or copy error returns null and may leave a
		// partial file.
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 按扩展名保存为 PNG 或 JPEG */
	public static void saveBitmap(Bitmap bm, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The lowercased check makes .PNG count too; PNG ignores the 90 quality.
			bm.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap drawableToBitmap(Drawable d) {
		// Uses the drawable's own size; drawables without one report -1, which the overload
		// rejects.
		return d == null ? null : drawableToBitmap(d, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	}

	/** 把 Drawable 画到 w x h 的新位图上 */
	public static Bitmap drawableToBitmap(Drawable d, int w, int h) {
		if (d == null || w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The drawable's bounds are borrowed for drawing and then restored, so views sharing it
		// keep their layout.
		Rect old = d.copyBounds();
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(bm));
		d.setBounds(old);
		return bm;
	}

	/** 水平翻转 */
	public static Bitmap reversalBitmapHoriontal(Bitmap bm) {
		Matrix m = new Matrix();
		m.setScale(-1, 1);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/** 亮度：各颜色通道乘以 lightness/255，255 不变，越小越暗 */
	public static Bitmap changeBitmapLightness(Bitmap bm, int lightness) {
		// Example: 128 gives about 0.5, halving red, green and blue; alpha stays, and values above
		// 255 brighten.
		float s = lightness / 255f;
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(s, s, s, 1);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Bitmap dst = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(dst).drawBitmap(bm, 0, 0, paint);
		return dst;
	}

	public static Bitmap loadBitmapFromPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static void saveToFile(byte[] data, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 从 offset 起读 len 字节，len < 0 读到文件尾；失败返回 null */
	public static byte[] readFromFile(String path, int offset, int len) {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			// Negative len means the rest of the file: a 1000-byte file read from offset 200
			// yields 800 bytes.
			if (len < 0) {
				len = (int) (file.length() - offset);
			}
			byte[] data = new byte[len];
			file.seek(offset);
			// readFully throws when the file ends early, which the catch turns into null.
			file.readFully(data);
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 图片缩略图：crop 为 true 时铺满 w x h 并居中裁剪，否则等比缩放到 w x h 以内；失败返回 null
	 */
	public static Bitmap extractThumbNail(String path, int w, int h, boolean crop) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only reads the size, so the full image is not decoded yet.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		float sw = (float) w / opts.outWidth;
		float sh = (float) h / opts.outHeight;
		// Crop uses the larger ratio to cover the box, fit uses the smaller to stay inside:
		// 1000x500 into 100x100 gives 0.2 for crop and 0.1 for fit.
		float scale = crop ? Math.max(sw, sh) : Math.min(sw, sh);
		opts.inJustDecodeBounds = false;
		// The decoder is asked to subsample by 1/scale, e.g. 5 for 0.2, to save memory before the
		// exact resize; upscaling keeps 1.
		opts.inSampleSize = Math.max(1, (int) (1 / scale));
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		int dw = Math.max(1, Math.round(opts.outWidth * scale));
		int dh = Math.max(1, Math.round(opts.outHeight * scale));
		int bw = crop ? w : dw;
		int bh = crop ? h : dh;
		// In crop mode dw or dh exceed the box, so a negative left or top cuts the overflow
		// equally from both sides.
		int left = (bw - dw) / 2;
		int top = (bh - dh) / 2;
		Bitmap bm = draw(src, bw, bh, new Rect(left, top, left + dw, top + dh), true);
		src.recycle();
		return bm;
	}

	public static byte[] bmpToByteArray(Bitmap bm, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value; with needRecycle the bitmap is recycled only after
		// compressing.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bm.recycle();
		}
		return out.toByteArray();
	}

	/** 应用名称 */
	public static String getApkName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** 已安装包 pkg 的 APK 路径，未安装返回 null */
	public static String getApkDir(Context context, String pkg) {
		try {
			return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 读取 APK 文件里的应用图标，读不出返回 null */
	public static Drawable getApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null) {
			return null;
		}
		ApplicationInfo ai = info.applicationInfo;
		// Pointing both source paths at the file lets loadIcon read the icon from this APK.
		ai.sourceDir = apkPath;
		ai.publicSourceDir = apkPath;
		return ai.loadIcon(pm);
	}
}
