/*
 * Feeds text lines from the devices into SaleuseService.lireLigne and checks both the parsed
 * values and the probe alerts. Each line is a series of key=value pairs separated by semicolons,
 * and it updates only the fields it names.
 */
package com.normetec.prismandroid.service.saleuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normetec.prismandroid.model.DonneesSaleuse;
import com.normetec.prismandroid.service.thermosonde.MessageAlerte;
import com.normetec.prismandroid.service.thermosonde.ThermosondeAlerteFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaleuseServiceTest {

	@Test
	public void lesLignesDesAppareilsRemplissentLesDonneesEtLaSondeDonneSesAlertes() {
		DonneesSaleuse donnees = new DonneesSaleuse();
		// Fields that no line names, such as the brine flow, stay at DonneesSaleuse.INCONNU after
		// init.
		donnees.init();
		// The unknown key inconnu is skipped without failing the rest of the line.
		SaleuseService.lireLigne("debitSel=15;largeurTravail=6.5;inconnu=3", donnees);
		SaleuseService.lireLigne("temperatureSol=1.5;temperaturePointRose=-2", donnees);
		assertEquals(15, donnees.getDebitSel(), 0);
		assertEquals(6.5, donnees.getLargeurTravail(), 0);
		assertEquals(DonneesSaleuse.INCONNU, donnees.getDebitSaumure(), 0);
		// With the ground at 1.5 and the dew point at -2, the probe raises no alert.
		assertNull(ThermosondeAlerteFactory.instanceOf().testAlerte(donnees));

		// Only the ground temperature changes; at -0.5 an alert comes back and counts as in
		// progress.
		SaleuseService.lireLigne("temperatureSol=-0.5", donnees);
		MessageAlerte alerte = ThermosondeAlerteFactory.instanceOf().testAlerte(donnees);
		assertNotNull(alerte);
		assertTrue(ThermosondeAlerteFactory.aAlerteEnCours(alerte));
		// With the ground at 0.5 and the dew point at 1, above the ground, an alert is still
		// returned.
		SaleuseService.lireLigne("temperatureSol=0.5;temperaturePointRose=1", donnees);
		assertNotNull(ThermosondeAlerteFactory.instanceOf().testAlerte(donnees));
		// A null message is never an alert in progress.
		assertFalse(ThermosondeAlerteFactory.aAlerteEnCours(null));
	}
}
