/*
 * Checks the voice commands. startTalk records to a path whose folder it creates, stopTalk reports
 * the path and a length, and playSound and playLocalVoice play the file back with a callback.
 * Cancelling, stopping the sound and an unreadable file each end without the normal answer.
 */
package com.belreza.an.en4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.HostDriver;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	@Test
	public void recordsToThePathAndPlaysItBack() throws Exception {
		Host h = new Host();
		String path = new File(h.activity.getFilesDir(), "voice/1.amr").getPath();
		h.type("startTalk " + path).type("stopTalk");
		assertTrue(new File(path).getParentFile().isDirectory());
		// The callback argument is "path,length".
		String[] talk = h.last("Android_StopTalkCallback").split(",");
		assertEquals(path, talk[0]);
		assertTrue(Long.parseLong(talk[1]) >= 500);
		long plays = h.count("Android_PlaySoundCallback");
		h.type("playSound " + path);
		assertEquals(path, h.last("Android_PlaySoundCallback"));
		// playLocalVoice takes no path and plays the file recorded last.
		h.type("playLocalVoice");
		assertEquals(path, h.last("Android_PlaySoundCallback"));
		assertEquals(plays + 2, h.count("Android_PlaySoundCallback"));
	}

	@Test
	public void cancelledTalkKeepsNothingStoppedSoundEndsSilentlyAndABadFileAnswersEmpty() throws Exception {
		Host h = new Host();
		String path = new File(h.activity.getFilesDir(), "voice/2.amr").getPath();
		h.type("startTalk " + path).type("cancelTalk").type("stopTalk");
		// After cancelTalk, stopTalk answers with an empty argument.
		assertEquals("", h.last("Android_StopTalkCallback"));
		long plays = h.count("Android_PlaySoundCallback");
		// HostDriver.call without a settle lets stopSound come before playback ends, so no play
		// callback is sent.
		HostDriver.call(h.activity, "playSound " + path);
		h.type("stopSound");
		assertEquals(plays, h.count("Android_PlaySoundCallback"));
		// ShadowMediaPlayer makes loading this path throw, so playSound answers with an empty
		// argument.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("not a sound"));
		h.type("playSound " + path);
		assertEquals("", h.last("Android_PlaySoundCallback"));
	}
}
