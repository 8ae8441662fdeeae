package gls.outils.son;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gls.outils.fichier.Fichier;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

public class SonTest {

	/**
	 * Le son de validation (chemin de Son.main) se charge puis se joue ; sans carte son, la
	 * lecture s'arrete sur l'ouverture de la ligne audio (AudioSystem.getLine).
	 */
	@Test
	public void joueLeSonDeValidation() throws Exception {
		// The path is relative to user.dir, so the test must run from the project root.
		Son son = new Son(Fichier.completerChemin(System.getProperty("user.dir")).concat("sons/validation.wav"));
		assertEquals(1600 * 2, son.getSamples().length);
		// Both outcomes are accepted. Without an audio line, play must fail exactly as
		// AudioSystem.getLine does.
		boolean sortieAudio = AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, null));
		try {
			son.play();
			assertTrue(sortieAudio);
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), !sortieAudio && e.getMessage().startsWith("No line matching"));
		}
	}
}
