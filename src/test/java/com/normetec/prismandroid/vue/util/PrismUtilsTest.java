/*
 * Tests static helpers of PrismUtils: finding the nearest point zone within a distance, copying an
 * intervention parameter to each named agent, keeping list values from a configuration string, and
 * deleting files older than a number of days.
 */
package com.normetec.prismandroid.vue.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAvecDistance;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrismUtilsTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	/**
	 * Builds a single-vertex zone, with longitude in X and latitude in Y, so distance depends on
	 * one point only.
	 */
	private static ZoneSensible point(String id, float lon, float lat) {
		ZoneSensible z = new ZoneSensible();
		z.setId(id);
		z.setX(new float[] { lon });
		z.setY(new float[] { lat });
		return z;
	}

	@Test
	public void pointDePassageLePlusProcheNonValideSousLeSeuil() {
		Position p = new Position();
		p.setX(5.0F);
		p.setY(45.0F);
		ZoneSensible loin = point("loin", 5.0F, 45.01F);
		ZoneSensible proche = point("proche", 5.0F, 45.0002F);
		ZoneSensible valide = point("valide", 5.0F, 45.0001F);

		// Latitude offsets of 0.0001° and 0.0002° are about 11 m and 22 m. "valide" is nearer, but
		// its id appears in the third list, so the expected answer is "proche". "loin", 0.01° away
		// (about 1.1 km), lies beyond the 50 limit.
		ZoneSensibleAvecDistance z = PrismUtils.getZonesSensiblesProches(p, Arrays.asList(loin, proche, valide),
				Collections.singletonList(point("valide", 0F, 0F)), 50);

		assertEquals("proche", z.z.getId());
		assertEquals(22, z.distanceDebut, 1);
		// With only a zone outside the limit, the result is null.
		assertNull(PrismUtils.getZonesSensiblesProches(p, Collections.singletonList(loin), null, 50));
	}

	@Test
	public void parametreRecopieAuxAgentsNommes() {
		// The parameter map is shared static state, so it is emptied first; otherwise entries from
		// other tests would change the outcome.
		PrismUtils.getParametresActionInterventions().clear();
		PrismUtils.miseAJourParametresInterventionAgents("agent1-nom", "Martin");
		PrismUtils.miseAJourParametresInterventionAgents("agent2-nom", "");
		// The date is copied under "agent1-dateArriveeSite" because agent1 has a non-empty name.
		// Agent2's name is empty, so no key is made for it.
		PrismUtils.miseAJourParametresInterventionAgents("dateArriveeSite", "12/03/2024 10:15");

		assertEquals("12/03/2024 10:15", PrismUtils.getParametresActionInterventions().get("agent1-dateArriveeSite"));
		assertFalse(PrismUtils.getParametresActionInterventions().containsKey("agent2-dateArriveeSite"));
	}

	@Test
	public void valeursDonneesGardeesAvecUneListeDeLaConfiguration() {
		// Only "Sec" and "Pluie" are expected back; the "liste=cle" entry does not appear among
		// the returned values.
		assertEquals(Arrays.asList("Sec", "Pluie"),
				PrismUtils.getValeurs("Sec;Pluie;liste=cle", MetierCommun.getListe("Sec;Pluie;liste=cle")));
	}

	@Test
	public void supprimeSeulementLesFichiersAnciens() throws Exception {
		File ancien = dossier.newFile("ancien.log");
		File recent = dossier.newFile("recent.log");
		// 20 × 24 × 3600 × 1000 = 1 728 000 000 ms, computed in long, sets the file 20 days in the
		// past, past the 15-day limit given below.
		assertTrue(ancien.setLastModified(System.currentTimeMillis() - 20L * 24 * 3600 * 1000));

		PrismUtils.deleteOldFiles(dossier.getRoot().getPath(), 15);

		assertFalse(ancien.exists());
		assertTrue(recent.exists());
	}
}
