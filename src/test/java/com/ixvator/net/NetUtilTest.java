/*
 * Checks resumable file downloads through NetUtil.downLoadFile. A download cancelled through the
 * listener's isCancel leaves a partial file beside the target, named with a .tmp suffix, and the
 * next call continues from it. That call reports progress from the bytes already there, renames
 * the file on completion, and must yield a file whose MD5 matches the one the offer page
 * advertises. A local HttpServer covers servers that send no length or that ignore ranges.
 */
package com.ixvator.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

	/**
	 * Records callbacks: it keeps only the first progress value, the finished path, and whether a
	 * cancel was reported. isCancel returns stopAtOnce, so a listener built with it set asks the
	 * download to stop whenever the download checks.
	 */
	static class Listener implements NetUtil.OnDownLoadListener {
		boolean stopAtOnce, cancelled;
		int firstProgress = -1;
		String finished;

		public void onProgress(int progress, int total) {
			firstProgress = firstProgress < 0 ? progress : firstProgress;
		}

		public void onFail(int errorCode) {
		}

		public void onFinish(String filePath) {
			finished = filePath;
		}

		public void onCancel() {
			cancelled = true;
		}

		public boolean isCancel() {
			return stopAtOnce;
		}
	}

	@Test
	public void anInterruptedDownloadResumesWhereItStopped() throws Exception {
		String page = NetUtil.httpGet("http://offers.example/wall/welcome/index", "idKey=rule-id&appKey=rule-app&did=rule-device");
		// Group 1 is the APK link and group 2 the hex MD5 the page carries in its md5 parameter;
		// the HTML-escaped ampersands in the link are undone next.
		Matcher m = Pattern.compile("href='(http://offers.example/apk/skyrace[^']+md5=(\\w+)[^']*)'").matcher(page);
		assertTrue(m.find());
		String url = m.group(1).replace("&amp;", "&");
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skyrace.apk");

		Listener stopped = new Listener();
		stopped.stopAtOnce = true;
		NetUtil.downLoadFile(url, apk.getPath(), stopped);
		// Until the download completes, the partial data sits at the target path with .tmp
		// appended.
		long part = new File(apk + ".tmp").length();
		assertTrue(stopped.cancelled && !apk.exists() && part > 0);

		Listener resumed = new Listener();
		NetUtil.downLoadFile(url, apk.getPath(), resumed);
		assertEquals(apk.getPath(), resumed.finished);
		assertFalse(new File(apk + ".tmp").exists());
		assertTrue(resumed.firstProgress > 0); // counted from the part already there
		// BigInteger with signum 1 keeps the digest unsigned, and %032x pads it to 32 hex digits,
		// so a digest with leading zero bytes still compares equal.
		assertEquals(m.group(2), String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath())))));
	}

	@Test
	public void aServerWithoutLengthOrRangesStillGivesTheWholeFile() throws Exception {
		byte[] body = new byte[20000];
		Arrays.fill(body, (byte) 'x');
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> { // no length for /chunked; the whole file whatever the range
			// sendResponseHeaders with length 0 selects chunked transfer encoding. Status 200
			// rather than 206 means every path answers with all 20000 bytes whatever range was
			// asked.
			x.sendResponseHeaders(200, x.getRequestURI().getPath().equals("/chunked") ? 0 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			File chunked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chunked.apk");
			NetUtil.downLoadFile(base + "/chunked", chunked.getPath(), new Listener());
			assertTrue(Arrays.equals(body, Files.readAllBytes(chunked.toPath())));

			File resumed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whole.apk");
			// A 5000-byte partial file is planted first. Since the server answers 200 with the
			// whole body, the download must start over rather than append; appending would give
			// 25000 bytes and fail the comparison.
			Files.write(new File(resumed + ".tmp").toPath(), Arrays.copyOf(body, 5000));
			NetUtil.downLoadFile(base + "/whole", resumed.getPath(), new Listener());
			assertTrue(Arrays.equals(body, Files.readAllBytes(resumed.toPath())));
		} finally {
			server.stop(0);
		}
	}
}
