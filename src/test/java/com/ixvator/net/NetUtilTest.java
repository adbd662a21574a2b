package com.ixvator.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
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
		Matcher m = Pattern.compile("href='(http://offers.example/apk/skyrace[^']+md5=(\\w+)[^']*)'").matcher(page);
		assertTrue(m.find());
		String url = m.group(1).replace("&amp;", "&");
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skyrace.apk");

		Listener stopped = new Listener();
		stopped.stopAtOnce = true;
		NetUtil.downLoadFile(url, apk.getPath(), stopped);
		long part = new File(apk + ".tmp").length();
		assertTrue(stopped.cancelled && !apk.exists() && part > 0);

		Listener resumed = new Listener();
		NetUtil.downLoadFile(url, apk.getPath(), resumed);
		assertEquals(apk.getPath(), resumed.finished);
		assertFalse(new File(apk + ".tmp").exists());
		assertTrue(resumed.firstProgress > 0); // counted from the part already there
		assertEquals(m.group(2), String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath())))));
	}
}
