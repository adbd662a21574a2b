/*
 * One shared instance holds at most one recorder and one player. The recording and playback
 * methods are synchronized on it, so calls from the game and MediaPlayer callbacks do not
 * interleave. Init must run first, because startTalk builds its recorder from the stored
 * application context. talkPath and talkStart describe the recording in progress, and lastPath
 * keeps the last recording stopTalk reported, for PlayLocalVoice.
 */
package com.ssj.ssjsdklib;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

/**
 * Voice messages: records from the microphone to the path the game gives and plays recordings
 * back. Answers the game with "Android_StopTalkCallback" ("path,milliseconds", or "" when nothing
 * was recorded) and "Android_PlaySoundCallback" (the path when playback ends, or "" when it cannot
 * play).
 */
public class IflytekManager {
	private static IflytekManager instance;
	private Context context;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private String talkPath, lastPath;
	private long talkStart;

	public static synchronized IflytekManager getInstance() {
		if (instance == null) {
			instance = new IflytekManager();
		}
		return instance;
	}

	public void Init(Context ct) {
		context = ct.getApplicationContext();
	}

	public synchronized void startTalk(String path) {
		// Any earlier recording is stopped and its file deleted, so only one recording runs at a
		// time.
		cancelTalk();
		// Missing parent folders are created; a bare file name has no parent and is used as given.
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		recorder = new MediaRecorder(context);
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			// talkPath is set only after start succeeds, so after a failed start stopTalk answers
			// with an empty string.
			talkPath = path;
			talkStart = System.currentTimeMillis();
		} catch (Exception e) {
			SDKDebug.Log("startTalk " + path + ": " + e);
			recorder.release();
			recorder = null;
		}
	}

	public synchronized void stopTalk() {
		String path = talkPath;
		// Duration is measured before stopping; e.g. a start at 1000 ms and a stop at 4500 ms give
		// "path,3500".
		long ms = System.currentTimeMillis() - talkStart;
		if (stopRecorder()) {
			lastPath = path;
			SsjSDK.getInstance().callBack("Android_StopTalkCallback", path + "," + ms);
		} else {
			// A failed stop deletes the partial file before the empty answer goes out.
			if (path != null) {
				new File(path).delete();
			}
			SsjSDK.getInstance().callBack("Android_StopTalkCallback", "");
		}
	}

	/** Stops recording and deletes what was recorded. */
	public synchronized void cancelTalk() {
		String path = talkPath;
		stopRecorder();
		if (path != null) {
			new File(path).delete();
		}
	}

	/** True when a recording was running and stopped with data. */
	private boolean stopRecorder() {
		boolean ok = false;
		if (recorder != null) {
			try {
				recorder.stop();
				ok = talkPath != null;
			} catch (RuntimeException e) {
				SDKDebug.Log("stopTalk: " + e);
			}
			// The recorder is released whether or not stop threw, and talkPath is then cleared, so
			// the next stop or cancel finds nothing pending.
			recorder.release();
			recorder = null;
		}
		talkPath = null;
		return ok;
	}

	public synchronized void playSound(final String path) {
		// Starting new playback releases the old player without sending a callback for it.
		stopSound();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer p) {
				// Playback starts in the prepared callback, because prepareAsync returns before
				// the file is ready.
				p.start();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer p) {
				ended(p, path);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer p, int what, int extra) {
				ended(p, "");
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			mp.setDataSource(path);
			mp.prepareAsync();
		} catch (Exception e) {
			SDKDebug.Log("playSound " + path + ": " + e);
			ended(mp, "");
		}
	}

	/** Plays the last recording stopTalk kept. */
	public void PlayLocalVoice() {
		if (lastPath == null) {
			SsjSDK.getInstance().callBack("Android_PlaySoundCallback", "");
		} else {
			playSound(lastPath);
		}
	}

	public synchronized void stopSound() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private synchronized void ended(MediaPlayer p, String result) {
		p.release();
		// The field is cleared only if it still points at this player, so ending an older player
		// leaves a newer one in place.
		if (player == p) {
			player = null;
		}
		SsjSDK.getInstance().callBack("Android_PlaySoundCallback", result);
	}
}
