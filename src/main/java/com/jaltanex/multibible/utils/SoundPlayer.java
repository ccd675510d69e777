package com.jaltanex.multibible.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class SoundPlayer {

	
	private MediaPlayer mediaPlayer = null;
	private Context mContext;
	public SoundPlayer(Context context) {
		mContext = context;

			mediaPlayer = new MediaPlayer();

	}
	
	public void playSoundSdcard(String path) {

		if(!mediaPlayer.isPlaying()) {
			try {
				FileInputStream fileInputStream = new FileInputStream(path);
				FileDescriptor fd = fileInputStream.getFD();
				mediaPlayer.setDataSource(fd);
				mediaPlayer.prepare();		
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer.start();

		}
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}


	public void rePlay() {
		if(!isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void OnStop() {
		mediaPlayer.stop();
		mediaPlayer.reset();
	}

	public MediaPlayer getMediaPlayer() { return this.mediaPlayer; }
}
