/*
 * Plays the game's audio: three looping MediaPlayer background tracks and short effects from a
 * SoundPool. The constructor builds the players, loads the effects keyed by the SOUND_ constants
 * and reads the music stream's volume once. Every play method checks the "MusicOn" preference
 * first, and effects are also muted while bPause is set. playBgMusic picks one track at random and
 * pauses the other two, and pausing saves each track's position so the next play resumes where it
 * stopped.
 */
package cn.solrelin.game.nvw.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import cn.solrelin.game.nvw.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MySoundUtils {

	SoundPool soundpool = null;
	/**
	 * Maps SOUND_ constants to the sample ids that load returns; filled once by addMusic.
	 */
	Map<Integer, Integer> soundPoolMap = null;
	/** SOUND_ constant to the stream id of its last play, which pause and stop need */
	Map<Integer, Integer> soundStreamMap = new HashMap<Integer, Integer>();
	public boolean BgMusic1isPlaying = false;
	public boolean BgMusic2isPlaying = false;
	public MediaPlayer music_bg1;
	public MediaPlayer music_bg2;
	public MediaPlayer music_bg3;
	public MediaPlayer music_defait;
	public boolean BgMusic3isPlaying = false;

	public static final int SOUND_BOOM = 1;
	public static final int SOUND_CLICK = 0;
	public static final int SOUND_FAIL = 2;
	public static final int SOUND_WIN = 3;
	public static final int SOUND_GOOD = 4;
	public static final int SOUND_TOUCH = 5;
	public static final int SOUND_DAO = 6;

	/**
	 * When true, playSoundByid plays nothing; the background tracks ignore it.
	 */
	public boolean bPause;
	/**
	 * Playback positions in milliseconds, saved on pause and sought to on the next play of the
	 * same track.
	 */
	private int iBgMusic1Position;
	private int iBgMusic2Position;
	private int iBgMusic3Position;
	
	Context context;

	int streamVolume;

	public MySoundUtils(Context context) {
		// Allows up to 100 streams at once on the music stream; the last argument is the
		// sample-rate quality.
		soundpool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		this.context = context;
		addBackGrundMusic();
		addMusic();
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Read only here, so later changes to the device volume do not reach playSoundByid.
		streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private void addBackGrundMusic() {
		// Any existing players are released before new ones are made; MediaPlayer.create returns
		// null on failure, leaving that field null, and the play methods check for this.
		destroyMusic1();
		destroyMusic2();
		destroyMusic3();
		music_bg1 = MediaPlayer.create(context, R.raw.background3);
		if (music_bg1 != null) {
			music_bg1.setLooping(true);
			// On error the player is released and rebuilt, here from background1, looping and with
			// this listener again. Returning false lets MediaPlayer go on to call its completion
			// listener.
			music_bg1.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						music_bg1.release();
						music_bg1 = MediaPlayer.create(context,
								R.raw.background1);
						music_bg1.setLooping(true);
						music_bg1.setOnErrorListener(this);
					} catch (IllegalStateException e) {
					}
					return false;
				}
			});
		}
		music_bg2 = MediaPlayer.create(context, R.raw.background2);
		if (music_bg2 != null) {
			music_bg2.setLooping(true);
			// On error this player is rebuilt from the same background2 file, looping and with
			// this listener attached again.
			music_bg2.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						music_bg2.release();
						music_bg2 = MediaPlayer.create(context,
								R.raw.background2);
						music_bg2.setLooping(true);
						music_bg2.setOnErrorListener(this);
					} catch (IllegalStateException e) {
					}
					return false;
				}
			});
		}
		music_bg3 = MediaPlayer.create(context, R.raw.background1);
		if (music_bg3 != null) {
			music_bg3.setLooping(true);
			// On error this player is rebuilt from background3, not from the background1 file it
			// was first created with.
			music_bg3.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						music_bg3.release();
						music_bg3 = MediaPlayer.create(context,
								R.raw.background3);
						music_bg3.setLooping(true);
						music_bg3.setOnErrorListener(this);
					} catch (IllegalStateException e) {
					}
					return false;
				}
			});
		}
	}

	private void addMusic() {
		// load returns a sample id at once while decoding goes on in the background, so a play
		// right after may find the sound not ready yet.
		soundPoolMap.put(SOUND_BOOM,
				soundpool.load(context, R.raw.sound_boom, 1));
		soundPoolMap.put(SOUND_CLICK,
				soundpool.load(context, R.raw.sound_chickbtn, 1));
		soundPoolMap.put(SOUND_FAIL,
				soundpool.load(context, R.raw.sound_faile, 1));
		soundPoolMap.put(SOUND_GOOD,
				soundpool.load(context, R.raw.sound_good, 1));
		soundPoolMap.put(SOUND_WIN,
				soundpool.load(context, R.raw.sound_success, 1));
		soundPoolMap.put(SOUND_TOUCH,
				soundpool.load(context, R.raw.sound_click, 1));
		soundPoolMap.put(SOUND_DAO,
				soundpool.load(context, R.raw.touch, 1));
	}

	/**
	 * Stops the track if it is playing, then releases it; the field is not cleared.
	 */
	public void destroyMusic1() {
		if (music_bg1 != null) {
			if (music_bg1.isPlaying()) {
				music_bg1.stop();
			}
			music_bg1.release();
		}
	}

	public void destroyMusic2() {
		if (music_bg2 != null) {
			if (music_bg2.isPlaying()) {
				music_bg2.stop();
			}
			music_bg2.release();
		}
	}

	public void destroyMusic3() {
		if (music_bg3 != null) {
			if (music_bg3.isPlaying()) {
				music_bg3.stop();
			}
			music_bg3.release();
		}
	}

	/**
	 * Releases every loaded effect at once; the field keeps the released pool.
	 */
	public void destroySound() {
		if (soundpool != null) {
			soundpool.release();
		}
	}

	/**
	 * Pauses the last play of the effect; an effect that has not played yet is left alone.
	 */
	public void pauseSoundByid(int soundid) {
		if (soundpool != null && soundStreamMap.get(soundid) != null)
			soundpool.pause(soundStreamMap.get(soundid));
	}

	public void playBackgroundMusic1() {

		boolean isMusicOn = context.getSharedPreferences("GameInfo", Context.MODE_PRIVATE).getBoolean("MusicOn", true);
		if (isMusicOn) {
			// The field is null only if create failed. addBackGrundMusic releases and rebuilds all
			// three players, not just this one.
			if (music_bg1 == null) {
				addBackGrundMusic();
			}

			// A playing track is left alone; otherwise it resumes from its saved position with
			// looping on.
			if (music_bg1 != null && music_bg1.isPlaying()) {
				// already playing
			} else {
				if (music_bg1 != null && !music_bg1.isPlaying()) {
					music_bg1.seekTo(iBgMusic1Position);
					music_bg1.start();
					music_bg1.setLooping(true);
				}
			}
		}
	}

	public void playBackgroundMusic2() {

		boolean isMusicOn = context.getSharedPreferences("GameInfo", Context.MODE_PRIVATE).getBoolean("MusicOn", true);
		if (isMusicOn) {
			if (music_bg2 == null) {
				addBackGrundMusic();
			}
			if (music_bg2 != null && !music_bg2.isPlaying()) {
				music_bg2.seekTo(iBgMusic2Position);
				music_bg2.start();
				music_bg2.setLooping(true);
			}
		}
	}

	public void playBackgroundMusic3() {
		boolean isMusicOn = context.getSharedPreferences("GameInfo",
				Context.MODE_PRIVATE).getBoolean("MusicOn", true);
		if (isMusicOn) {
			if (music_bg3 == null) {
				addBackGrundMusic();
			}
			if (music_bg3 != null && !music_bg3.isPlaying()) {
				music_bg3.seekTo(iBgMusic3Position);
				music_bg3.start();
				music_bg3.setLooping(true);
			}
		}
	}

	public void playBgMusic() {
		// Each of the three tracks is picked with equal chance; the other two are paused first and
		// keep their positions.
		switch (new Random().nextInt(3)) {
		case 0:
			stopBackgroundMusic2();
			stopBackgroundMusic3();
			playBackgroundMusic1();
			break;
		case 1:
			stopBackgroundMusic1();
			stopBackgroundMusic3();
			playBackgroundMusic2();
			break;
		case 2:
			stopBackgroundMusic1();
			stopBackgroundMusic2();
			playBackgroundMusic3();
			break;
		}
	}

	public void playSoundByid(int soundId, int iLoop) {
		boolean isMusicOn = context
				.getSharedPreferences("GameInfo", Context.MODE_PRIVATE)
				.getBoolean("MusicOn", true);
		if (isMusicOn && !bPause) {
			// Volume is streamVolume % 100 * 0.2; for example, 5 gives 1.0 and 3 gives 0.6.
			// iLoop is the loop count, so 0 plays once, at normal rate.
			if (soundpool != null) {
				// play the sound
				soundStreamMap.put(soundId, soundpool
						.play(soundPoolMap.get(soundId), streamVolume % 100 * 0.2f,
								streamVolume % 100 * 0.2f, 1, iLoop, 1));
			}
		}
	}

	/**
	 * Pauses rather than stops, so the player stays prepared and the next play can seek to the
	 * position read here.
	 */
	public void stopBackgroundMusic1() {
		if (music_bg1 != null) {
			if (music_bg1.isPlaying()) {
				music_bg1.pause();
				iBgMusic1Position = music_bg1.getCurrentPosition();
			}
		}
	}

	public void stopBackgroundMusic2() {
		if (music_bg2 != null) {
			if (music_bg2.isPlaying()) {
				music_bg2.pause();
				iBgMusic2Position = music_bg2.getCurrentPosition();
			}
		}
	}

	public void stopBackgroundMusic3() {
		if (music_bg3 != null) {
			if (music_bg3.isPlaying()) {
				music_bg3.pause();
				iBgMusic3Position = music_bg3.getCurrentPosition();
			}
		}
	}

	public void stopBgMusic() {
		stopBackgroundMusic1();
		stopBackgroundMusic2();
		stopBackgroundMusic3();
	}

	/**
	 * Only the stream from the last play of that effect is stopped; earlier plays that overlap it
	 * keep going.
	 */
	public void stopSoundByid(int soundid) {
		if (soundpool != null && soundStreamMap.get(soundid) != null) {
			soundpool.stop(soundStreamMap.get(soundid));
		}
	}

}
