/*
 * Declares the playback contract for player implementations: setting a source and display,
 * preparing either synchronously or asynchronously, starting, pausing, seeking, stopping, querying
 * position, duration and video size, and resetting or releasing. getHLSVariantList returns a
 * String whose format is left to each implementation.
 */
package com.alipay.uplayer;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface Mediaplayer {
	public void setDataSource(String path) throws IOException,
			IllegalStateException;

	public void setScreenOnWhilePlaying(boolean screenOn);

	public void setDisplay(SurfaceHolder holder);

	public void setAudioStreamType(int streamType);

	public boolean isLooping();

	public void prepare() throws IOException, IllegalStateException;

	public void prepareAsync();

	public void start();

	public void stopAsync();

	public void stop();

	public void pause();

	public void seekTo(int msec);

	public boolean isPlaying();

	public int getCurrentPosition();

	public int getDuration();

	public int getVideoWidth();

	public int getVideoHeight();

	public void reset();

	public void release();

	public String getHLSVariantList();
}
