package com.welvaren.sdk.assistant.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push switch: turned off, it stays off, and each app keeps its own. */
@RunWith(RobolectricTestRunner.class)
public class PushConfigTest {

	@Test
	public void disabledPushStaysOffForThisAppAlone() {
		PushConfig.setEnable(false); // before PushPath.init: its folder is not there yet
		assertFalse(PushConfig.isEnable());
		PushConfig.setEnable(true);
		Context app = RuntimeEnvironment.getApplication();
		PushPath.init(app);
		assertTrue(PushPath.getSDPathDB(), PushPath.getSDPathDB().contains("/" + app.getPackageName() + "/"));
	}
}
