/*
 * Plays the event alert through Robolectric's shadow media player. It checks that exactly one
 * player is created for the eventspeek resource and started, and that the music stream volume
 * rises from 0 to its configured level. Once the sound is over, the player must reach END.
 */
package com.normetec.prismandroid.service.audio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.normetec.prismandroid.PrismApplication;
import com.neogls.prismandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * L'alerte sonore d'un événement proche (MiseAJourBarreEtat l'appelle quand
 * nouveauEvenementsProches est vrai) : le son eventspeek joué au volume configuré, puis libéré.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceImplTest {

	@Test
	public void alerteEvenementJoueSonSonAuVolumeConfigure() {
		Context context = PrismApplication.getContext();
		// Robolectric plays only sources it has media info for; this registers the raw resource
		// URI with a 500 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
				+ R.raw.eventspeek), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<ShadowMediaPlayer> joues = new ArrayList<>();
		// The create listener collects every shadow player, so the count shows how many players
		// alertEvent made.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> joues.add(shadow));
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The volume starts at 0, so the later volume assertion can pass only if alertEvent set
		// it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

		AudioServiceFactory.getInstance().alertEvent();
		assertEquals(1, joues.size());
		assertEquals(R.raw.eventspeek, joues.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, joues.get(0).getState());
		// volume d'alerte par défaut : 100 % du maximum
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Advancing the main looper 600 ms, past the 500 ms duration, completes playback; the END
		// state shows that the player was released.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, joues.get(0).getState());
	}
}
