/*
 * Plays short alert sounds from the app's raw resources, adjusting the music stream volume before
 * each one. Every sound gets its own MediaPlayer, which stays referenced in a set while it plays
 * and is removed, stopped and released when it completes, so several alerts can overlap.
 */
package com.normetec.prismandroid.service.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.normetec.prismandroid.vue.util.PrismUtils;
import com.neogls.prismandroid.R;

import java.util.HashSet;
import java.util.Set;

class AudioServiceImpl implements IAudioService {
	/** Set de Player. */
	private Set<MediaPlayer> mpSet = new HashSet<MediaPlayer>();
	/** Gestionnaire des volumes. */
	private AudioManager audio;

	public AudioServiceImpl() {
	}

	@Override
	public void alertEvent() {
		play(R.raw.eventspeek);
	}

	@Override
	public void alertThermosonde() {
		play(R.raw.bip);
	}

	/**
	 * Play son.
	 * 
	 * @param id
	 *            id du son
	 */
	private void play(int id) {
		checkVolume();
		MediaPlayer mp = MediaPlayer.create(PrismUtils.getPrismContext(), id);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mpSet.remove(mp);
				mp.stop();
				mp.release();
			}
		});
		// Holding the player in the set keeps a reference to it until the completion callback
		// releases it.
		mpSet.add(mp);
		mp.start();
	}

	/**
	 * Check du volume.
	 */
	private void checkVolume() {
		int streamId = AudioManager.STREAM_MUSIC;
		if (audio == null) {
			audio = (AudioManager) PrismUtils.getPrismContext().getSystemService(Context.AUDIO_SERVICE);
		}
		int maxVolume = audio.getStreamMaxVolume(streamId);
		int volume = PrismUtils.getVolumeSonoreAlerteEvenement(maxVolume);
		// A result of -1 from PrismUtils leaves the current volume untouched; the 0 flag requests
		// no volume UI.
		if (volume != -1) {
			audio.setStreamVolume(streamId, volume, 0);
		}
	}

	@Override
	public void alertFauchage(int obstacle) {
		// Each listed obstacle code selects its own sound; any other code plays the startup sound.
		if (obstacle == 1) {
			play(R.raw.beep01);
		} else if (obstacle == 302) {
			play(R.raw.ambroisie_proximite);
		} else if (obstacle == 306) {
			play(R.raw.obstacles_a_proximite);
		} else if (obstacle == 305) {
			play(R.raw.plantes_invasives_proximites);
		} else {
			play(R.raw.startup);
		}
	}
}
