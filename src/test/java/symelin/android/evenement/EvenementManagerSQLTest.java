/*
 * Saves one event into the "evts" copy twice and expects a single row, then marks it finished,
 * saves it again and expects none. CartoDeTest.installer runs first to set up the configuration.
 */
package symelin.android.evenement;

import static org.junit.Assert.assertEquals;

import com.normetec.prismandroid.model.evenements.Evenement;

import symelin.localisation.CartoDeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EvenementManagerSQLTest {

	@Test
	public void laCopieGardeUneLigneParEvenementEnCoursEtOublieLesTermines() throws Exception {
		CartoDeTest.installer(null);
		EvenementManagerSQL copie = new EvenementManagerSQL(RuntimeEnvironment.getApplication(), "evts");
		Evenement e = new Evenement(null);
		e.setIdSituation("S1");
		e.setIdReference("R1");

		copie.sauvegarderEvenement(e, true);
		copie.sauvegarderEvenement(e, true);
		assertEquals(1, copie.getNbEvenement());

		e.setTermine(true);
		copie.sauvegarderEvenement(e, true);
		assertEquals(0, copie.getNbEvenement());
	}
}
