/*
 * Plays audio files from a path through one MediaPlayer kept for the life of this object, and lets
 * callers resume or stop playback.
 */
package com.jaltanex.multibible.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class SoundPlayer {

	
	private MediaPlayer mediaPlayer = null;
	private Context mContext;
	public SoundPlayer(Context context) {
		mContext = context;

			mediaPlayer = new MediaPlayer();

	}
	
	public void playSoundSdcard(String path) {

		// A call made while a sound is playing is ignored. Load and prepare errors are printed and
		// swallowed, and nothing plays.
		if(!mediaPlayer.isPlaying()) {
			FileInputStream fileInputStream = null;
			try {
				// a finished sound leaves the player completed, where no new source can be set
				mediaPlayer.reset();
				fileInputStream = new FileInputStream(path);
				FileDescriptor fd = fileInputStream.getFD();
				mediaPlayer.setDataSource(fd);
				mediaPlayer.prepare();		
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileInputStream != null) fileInputStream.close();
				} catch (IOException ignored) {
				}
			}

		}
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}


	/**
	 * Calls start without reloading the source, so playback resumes from where it paused.
	 */
	public void rePlay() {
		if(!isPlaying()) {
			mediaPlayer.start();
		}
	}

	/**
	 * Calling reset after stop returns the player to idle, so playSoundSdcard can load a new file.
	 */
	public void OnStop() {
		mediaPlayer.stop();
		mediaPlayer.reset();
	}

	public MediaPlayer getMediaPlayer() { return this.mediaPlayer; }
}
