/*
 * Checks functions the game calls on MainActivity. These are the exit dialog built from texts set
 * by InintLang, the CommonFunction dispatch with its error answer, the notice answer, and
 * RestartApp setting a relaunch alarm before the process exits. A SecurityManager turns
 * System.exit into an exception, so the alarms can be read at that moment and the test JVM keeps
 * running.
 */
package com.belreza.an.en4399;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HostDriver;

@RunWith(RobolectricTestRunner.class)
public class GameFunctionTest {

	@Test
	public void exitDialogShowsTheGameTextsAndOnlyItsYesExits() throws Exception {
		// InintLang takes "#"-separated key,value pairs; the exit dialog reads its title and both
		// button texts from them.
		Host h = new Host().type("InintLang DiaExitTitle,Quit#DiaExitPostive,Yes#DiaExitNegTive,No");
		// The count is read first because Host's output buffer keeps messages from earlier tests.
		long exits = h.count("ExitCallback");
		h.type("ExitDialog");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(d).getTitle().toString());
		assertEquals("Yes", d.getButton(BUTTON_POSITIVE).getText().toString());
		d.getButton(BUTTON_NEGATIVE).performClick();
		HostDriver.settle();
		assertFalse(d.isShowing());
		// Pressing No closes the dialog without sending any ExitCallback.
		assertEquals(exits, h.count("ExitCallback"));
		h.type("ExitDialog");
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No", d.getButton(BUTTON_NEGATIVE).getText().toString());
		d.getButton(BUTTON_POSITIVE).performClick();
		HostDriver.settle();
		// Pressing Yes sends exactly one ExitCallback.
		assertEquals(exits + 1, h.count("ExitCallback"));
	}

	@Test
	public void commonFunctionsRunWhatTheyNameAndNoticeAnswers() throws Exception {
		// CallCommonFunction takes "name;argument". CopyText puts the argument on the clipboard,
		// GetVersion answers with a version, and the unknown name Fly comes back as an error
		// naming it. PlatFormNotic echoes its argument as the init event.
		Host h = new Host().type("CallCommonFunction CopyText;see you at 8").type("CallCommonFunction GetVersion")
				.type("CallCommonFunction Fly;high").type("PlatFormNotic review");
		ClipboardManager cm = h.activity.getSystemService(ClipboardManager.class);
		assertEquals("see you at 8", cm.getPrimaryClip().getItemAt(0).getText().toString());
		List<String> sent = h.sent();
		assertTrue(sent.contains("MainController Android_GetVersionCallback 1.0.1"));
		assertTrue(sent.contains("MainController Android_CallFunctionError Fly"));
		assertTrue(sent.contains("MainController Android_InitEventCallback review"));
	}

	@Test
	public void restartSetsTheRelaunchAlarmBeforeItExits() throws Exception {
		Host h = new Host();
		AlarmManager am = h.activity.getSystemService(AlarmManager.class);
		List<ScheduledAlarm> atExit = new ArrayList<>();
		System.setSecurityManager(new SecurityManager() { // System.exit asks this first: it refuses, so the JVM stays
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				// The alarms are copied at the exit call itself, which proves they were set before
				// the app exited.
				atExit.addAll(shadowOf(am).getScheduledAlarms());
				throw new SecurityException("exit " + status);
			}
		});
		try {
			h.type("RestartApp");
		} finally {
			// This runs whatever type does, so later tests never run under the refusing manager.
			System.setSecurityManager(null);
		}
		ScheduledAlarm a = atExit.get(0);
		assertEquals(AlarmManager.RTC, a.type);
		// The relaunch alarm fires on wall-clock time, within 5 s of now.
		assertTrue(Math.abs(new Date().getTime() - a.triggerAtTime) < 5000);
		Intent launch = shadowOf(a.operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// Its PendingIntent starts MainActivity as an activity, so the game opens again.
		assertTrue(shadowOf(a.operation).isActivity());
	}
}
