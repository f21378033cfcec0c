/*
 * Static audio facade over one SoundPool for short effects and one MediaPlayer for a single music
 * track, both read from the app's assets. The constructor must run before any static method,
 * because it sets the activity used for asset access and creates the SoundPool. musicStarted_,
 * musicPaused_ and currentMusic_ are shared state that decides whether musicPlay resumes the
 * current track or replaces it.
 */
package uk.co.rentanix.twistpilot.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

public class AudioSystem {
	public static SoundPool sounds_;
	public static MediaPlayer mediaPlayer_= null;
	public static boolean musicStarted_= false;
	public static boolean musicPaused_= false;
	public static String currentMusic_;
	private static libActivity activity_;
	private static final String TAG = "audioSystem";
	
@SuppressWarnings("deprecation")
	public AudioSystem(Context context, libActivity activity) {
		activity_= activity;
		activity_.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Allows up to 8 effects to play at once on the music stream; the final 0 is the
		// sample-rate quality argument.
		sounds_ = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}
	
	public static boolean musicPlay(String fname, boolean loop) {
		Log.v(TAG, "musicPlay " + fname);
		AssetManager am = activity_.getAssets();
		
		try {
		// When musicStarted_ is false this short-circuits, so a null currentMusic_ is never
		// dereferenced. Asking for the track already started only resumes it, and if it is not
		// paused nothing changes but true is still returned.
		if( musicStarted_ && currentMusic_.equals(fname) )
		{
			musicResume();
		}
		else
		{
			musicStop();
						
			// The old player is released and replaced, so each new track gets a fresh MediaPlayer
			// at its default volume, even though musicStop set the old one to 0.
			if( mediaPlayer_!=null )
			{
				mediaPlayer_.release();
				mediaPlayer_= null;
			}
			
			currentMusic_= fname;
			AssetFileDescriptor fd = am.openFd(fname);
			mediaPlayer_= new MediaPlayer();
			mediaPlayer_.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			
			mediaPlayer_.setLooping(loop);
			mediaPlayer_.prepare();
			mediaPlayer_.start();
			musicStarted_= true;
			musicPaused_= false;
		}
			return true;	
		}
		catch( IOException ioe) {
			Log.v(TAG, "failed to play " + fname );
		}
		// Reached only when an asset cannot be opened or prepared; the flags keep whatever values
		// they had before the failure.
		return false;
	}

	
	public static void musicPause() {
		if( musicStarted_ && !musicPaused_ && mediaPlayer_!=null )
		{
			mediaPlayer_.pause();
			musicPaused_= true;
		}		
	}
	
	public static void musicResume() {		
		if( musicStarted_ && musicPaused_ && mediaPlayer_!=null)
		{
			mediaPlayer_.start();
			musicPaused_= false;
		}		
	}
		
	public static void musicStop() {
		if( mediaPlayer_!=null )
		{
			Log.v(TAG, "Stop music");
			// The volume drops to 0 before stop, and musicStarted_ is cleared even if no player
			// exists.
			musicVolume(0.f );
			mediaPlayer_.stop();
		}
		musicStarted_= false;
	}
	
	public static void musicVolume(float v) {
		if( mediaPlayer_!=null )
		{
			mediaPlayer_.setVolume(v, v);
		}
	}
	
	public static int soundLoad(String soundName) {		
		Log.v(TAG, "sound_load " + soundName);		
		AssetManager am = activity_.getAssets();
		
		try {
			AssetFileDescriptor fd = am.openFd(soundName);
			int soundID = sounds_.load(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength(), 1);
			fd.close();

			Log.v(TAG, "Loaded soundid " + soundID);
			return soundID;
		}
		catch( IOException ioe) {
			Log.v(TAG, "failed to load " + soundName );
		}
		// A missing or unreadable asset gives -1 instead of a SoundPool sound ID.
		return -1;
	}

	public static int soundPlay(int id, float vol, float rate) {
		Log.v(TAG, "playing sound " + id);		
		// Plays with equal left and right volume, priority 0 and no loop (0). rate is the playback
		// speed, and SoundPool returns 0 when no stream could start.
		int streamID = sounds_.play(id, vol, vol, 0, 0, rate );
		if( streamID==0 )
			Log.v(TAG, "failed to play sound" );
		return streamID;
	}	
}
