/*
 * Wraps one MediaPlayer for a named sound and finds its source in a fixed order. It tries a raw
 * resource first, then a file in local storage, then a raw "blank_audio" fallback. If none of
 * these loads, g_MediaPlayer stays null, and play, pause, stop, release, volume(float),
 * numberOfLoops and isPlaying check for null and do nothing. The metering methods and volume() do
 * not touch the player; they return 0.
 */
package jp.torbetra.benkyo;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AVAudioPlayer {
	public static volatile int g_counter = 0;
	public MediaPlayer g_MediaPlayer = null;
	public WeakReference<Instances> delegate = null;
	public boolean meteringEnabled = false;
	public Boolean g_is_pause = false; 
	
    protected boolean  is_null; 
	/**
	 * Returns a new player marked with is_null; its g_MediaPlayer is never set, so playback calls
	 * on it do nothing.
	 */
	public static AVAudioPlayer g_null(){
		AVAudioPlayer ap = new AVAudioPlayer();
		ap.is_null = true;
		return ap;
	}
	/**
	 * The first non-null MediaPlayer.create result wins, in this order: raw resource fullPath,
	 * then a file under the storage directory plus "/audio/", tried with .m4a, .mp3 and .ogg in
	 * turn, then raw "blank_audio". For example, "abc" with no raw match tries ".../audio/abc.m4a"
	 * next.
	 */
	public static AVAudioPlayer initWithContentsOfURL(String fullPath){
		AVAudioPlayer audioPlayer = new AVAudioPlayer();
		
		MediaPlayer sound = null;
		Resources res = MyUtil.g_getResources();
		Uri path;
		int sound_id = res.getIdentifier(fullPath, "raw", MyUtil.g_get_Activity().getPackageName());
		// getIdentifier gives 0 when no resource matches, so only a positive id is loaded.
		if(sound_id > 0){
			sound = MediaPlayer.create(MyUtil.g_get_context(), sound_id);
		}
		if(sound == null){
			// Fall back to downloaded files in local storage
			String local_full_path = MyUtil.g_strage_dir(MyUtil.g_get_Activity()) + "/audio/" + fullPath;
			path = Uri.parse("file:"+local_full_path+".m4a");
			sound = MediaPlayer.create(MyUtil.g_get_context(), path);
			if(sound == null){
				path = Uri.parse("file:"+local_full_path+".mp3");
				sound = MediaPlayer.create(MyUtil.g_get_context(), path);
			}
			if(sound == null){
				path = Uri.parse("file:"+local_full_path+".ogg");
				sound = MediaPlayer.create(MyUtil.g_get_context(), path);
			}			
		}
		if(sound == null){			
			sound_id = res.getIdentifier("blank_audio", "raw", MyUtil.g_get_Activity().getPackageName());
			if(sound_id > 0){
				sound = MediaPlayer.create(MyUtil.g_get_context(), sound_id);
			}else {
				// Neither the sound nor the blank fallback exists, so the player is returned with
				// a null g_MediaPlayer.
				return audioPlayer; 
			}			
		}
		audioPlayer.g_MediaPlayer = sound;
		
		return audioPlayer;
	}
	public void pause() {
		if(this.g_MediaPlayer != null){
			this.g_MediaPlayer.pause();
		}
	}
	/**
	 * A stopped MediaPlayer must be prepared again before start works, so prepare runs right after
	 * stop and play() can resume. Its failures are printed, not thrown.
	 */
	public void stop() {
		if(this.g_MediaPlayer != null){
			this.g_MediaPlayer.stop();
			try {
				this.g_MediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
    public void updateMeters(){		
	}
	public float peakPowerForChannel(int i) {
		return 0.0f;		
	}

	public float averagePowerForChannel(int i) {
		return 0.0f;
	}
	public void release()
	{
		// Resets and releases the player, then clears the field so later calls go through the null
		// checks.
		if(this.g_MediaPlayer != null){
			this.g_MediaPlayer.reset();		
			this.g_MediaPlayer.release();
			this.g_MediaPlayer = null;
		}
	}
	public boolean isPlaying() {
		return (this.g_MediaPlayer!= null)?this.g_MediaPlayer.isPlaying():false;
	}
	public float volume() {
		return 0.0f;
	}
	public void volume(float i) {
		if(this.g_MediaPlayer != null)
			this.g_MediaPlayer.setVolume(i, i);
	}
	/**
	 * Any negative count loops forever, and any count of zero or more turns looping off.
	 */
	public void numberOfLoops(int i) {
		if(this.g_MediaPlayer != null){	
			if(i < 0){
				this.g_MediaPlayer.setLooping(true);
			}else {
				this.g_MediaPlayer.setLooping(false);
			}
		}
	}
	public void play() {
		if(this.g_MediaPlayer != null){		
			this.g_MediaPlayer.start();
		}
	}
}
