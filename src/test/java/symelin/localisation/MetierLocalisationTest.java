/*
 * Runs localisation against the sample map installed before each test: a point to its PR and back
 * on the D12, axis and PLO extents, misses away from the roads, real-time tracking and its
 * direction along the PRs, sensitive zones ahead on each side, an object read under a point, and
 * road-schema status updates. Points are given in UTM 31 N metres and turned into Positions by
 * position.
 */
package symelin.localisation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.Voie;
import com.normetec.prismandroid.model.ZoneSensible;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.zonesensible.ZoneSensibleAProximite;

import symelin.Enregistrement;
import symelin.LiensCD;
import symelin.android.CartoInfo;
import symelin.donctr.CoucheSql;
import symelin.donctr.FichierDonContSql;
import symelin.donctr.FichierDonContSqlite;
import symelin.layer.LinearLayer;

import commun.UnPoint;

import gls.localisation.exception.ErreurAxeInconnu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MetierLocalisationTest {

	@Before
	public void installerLaCarto() throws Exception {
		// installer resets the identification singleton and recopies the map, so each test starts
		// from the same files.
		CartoDeTest.installer(null);
	}

	private static Position position(double xUtm, double yUtm) {
		// toLL(31, "N") turns the metres into the coordinates that Position stores.
		UnPoint ll = new UnPoint(xUtm, yUtm).toLL(31, "N");
		Position p = new Position();
		p.setX(ll.x);
		p.setY(ll.y);
		return p;
	}

	@Test
	public void lePrDUnPointEtLaPositionDUnPrSeRepondent() throws Exception {
		// sur la D12, 1010 m après son début ; le PR 3 est à 100 m du début
		HttpCommunication.RetourLocalisationPr retour = MetierLocalisation.getPrAtClic(position(501500, 4828100), new Voie("Route", true, false), 50);

		assertEquals("ok", retour.retour);
		assertEquals("D12 3 VILLEA 34", retour.axe + " " + retour.pr + " " + retour.commune + " " + retour.departementpr);
		// 1010 − 100 = 910 metres past PR 3, within 2 m.
		assertEquals(910, Integer.parseInt(retour.abscissepr), 2);

		ValeurChampLocalisation valeur = new ValeurChampLocalisation("localisation");
		valeur.setAxe("D12");
		valeur.setPrDebut(3);
		valeur.setAbsPrDebut(910);
		HttpCommunication.RetourLocalisationPr inverse = MetierLocalisation.getPositionAtPr(MetierLocalisation.localisationPR(null, valeur));
		// 3e-5 degree is about 3 m of latitude, so the round trip must land within a few metres of
		// the start.
		assertEquals(Double.parseDouble(retour.x), Double.parseDouble(inverse.x), 3e-5);
		assertEquals(Double.parseDouble(retour.y), Double.parseDouble(inverse.y), 3e-5);
	}

	@Test
	public void laRechercheParAxeEtParPloDonneLeursPositions() {
		assertEquals("[VILLEB]", MetierLocalisation.getListeCommune("D14").toString());
		LinearLayer selection = new LinearLayer(null, null, null);
		Double[] emprise = MetierLocalisation.getAxeBounds(null, "D14", 4326, selection);
		// Only entries 0, 1 and 3 of the extent are checked, to 1e-4 degree.
		assertEquals(3.03717, emprise[0], 1e-4);
		assertEquals(43.5978, emprise[1], 1e-4);
		assertEquals(43.6122, emprise[3], 1e-4);

		assertEquals("[12]", MetierLocalisation.getListePLO("VILLEA", "D12").toString());
		Double[] plo = MetierLocalisation.getPLOBounds(null, "D12", "12", 4326);
		assertEquals(3.01859, plo[0], 1e-4);
		assertEquals(43.60588, plo[1], 1e-4);
	}

	@Test
	public void horsDesRoutesEtDesCommunesRienNEstTrouve() throws Exception {
		// Same x as the D12 point but 800 m further south, where no road is found.
		assertEquals("erreur", MetierLocalisation.getPrAtClic(position(501500, 4827300), null, 50).retour);
		assertNull(MetierLocalisation.getCommune(510000, 4828000, 1));
		ValeurChampLocalisation valeur = new ValeurChampLocalisation("localisation");
		valeur.setAxe("N999");
		try {
			MetierLocalisation.localisationPR(null, valeur);
			// Thrown only when no ErreurAxeInconnu arrives; the catch does not take
			// AssertionError.
			throw new AssertionError("axe inconnu accepté");
		} catch (ErreurAxeInconnu e) {
			// attendu
		}
	}

	@Test
	public void laLocalisationTempsReelSuitLeSensDesPr() {
		// The instance comes from getInstance and may carry state from other tests, so each test
		// feeds in its own positions first.
		LocalisationTempsReel l = LocalisationTempsReel.getInstance();
		l.miseAJourLocalisation(position(501500, 4828100));
		l.miseAJourLocalisation(position(501800, 4828160));
		String libelle = l.getLibelleLocalisation("?");
		// Moving east about √(300² + 60²) ≈ 306 m from 910 gives roughly 1216, hence the range
		// 1215 to 1217.
		assertTrue(libelle, libelle.matches("VILLEA - D12 PR 3\\+121[5-7] \\(1\\)"));
		assertEquals(1, l.getCodeSensPr());

		l.miseAJourLocalisation(position(501800, 4828160));
		assertTrue(l.estMemePosition());
		l.miseAJourLocalisation(position(501500, 4828100));
		// Heading back west reverses the direction: code 0, shown as (2).
		assertEquals(0, l.getCodeSensPr());
		assertEquals("(2)", l.getSensPr());
	}

	private static ZoneSensible zone(String id, String code, double... xy) {
		ZoneSensible z = new ZoneSensible();
		z.setId(id);
		z.setCode(code);
		// Coordinates come in x, y pairs, so each array holds half of xy.
		float[] x = new float[xy.length / 2];
		float[] y = new float[xy.length / 2];
		for (int i = 0; i < x.length; i++) {
			Position p = position(xy[2 * i], xy[2 * i + 1]);
			x[i] = p.getX();
			y[i] = p.getY();
		}
		z.setX(x);
		z.setY(y);
		return z;
	}

	@Test
	public void lesZonesSensiblesDevantSontTrouveesDeChaqueCote() throws Exception {
		Map<String, Object> donnees = new HashMap<String, Object>();
		donnees.put("zonesSensibles", new ArrayList<ZoneSensible>(Arrays.asList(zone("Z1", "fauchage", 501700, 4828200, 501900, 4828240),
				zone("Z2", "ombre", 501510, 4828095, 501520, 4828097), zone("Z3", "ombre", 501000, 4828100, 500900, 4828100))));
		CartoDeTest.installer(donnees);
		LocalisationTempsReel l = LocalisationTempsReel.getInstance();
		l.miseAJourLocalisation(position(501200, 4828040));
		// Two positions moving east give the heading that sets front and back, left and right.
		l.miseAJourLocalisation(position(501500, 4828100));

		// vers l'est : Z1 devant à gauche, dans Z2 à droite, Z3 derrière
		ZoneSensibleAProximite proches = l.miseAJourZoneOmbre(position(501500, 4828100));
		assertEquals("Z1 false Z2 true", proches.vg.z.getId() + " " + proches.vg.estDedans + " " + proches.vd.z.getId() + " " + proches.vd.estDedans);
		// From (501500, 4828100) to Z1's first point (501700, 4828200): √(200² + 100²) ≈ 224 m.
		assertEquals(224, proches.vg.distanceDebut, 2);

		proches = l.miseAJourZoneOmbre(position(501500, 4828100), Arrays.asList("fauchage"), "c1");
		assertEquals("Z1", proches.vg.z.getId());
		// Only the fauchage code is kept, so Z2, whose code is ombre, no longer fills the right
		// side.
		assertNull(proches.vd);
	}

	@Test
	public void leChampCoucheLitLaValeurDeLObjetSousLaPosition() {
		// comme le champ "couche" du formulaire : table class2, valeur de la colonne axe
		FichierDonContSqlite base = new FichierDonContSqlite(MetierLocalisation.getDatabaseName(CartoInfo.VECTORIELLE, "_v1"), "class2", 32631,
				"PK_UID", new Vector<String>());
		CoucheSql couche = new CoucheSql("class2");
		couche.seLiens(new LiensCD(base, base, null));

		int[] ids = couche.getCont().getAllNumEntXY(new UnPoint(503050, 4828000), 100);

		assertArrayEquals(new int[] { 11 }, ids);
		assertEquals("D14", couche.getDon().getEnreg(ids[0]).getValeur(base.getNumVar("axe")));
	}

	@Test
	public void leSchemaRoutierEnregistreSesStatutsEtLesTypesSontLus() {
		FichierDonContSql sr = new FichierDonContSql(MetierLocalisation.getDatabaseName("schema_routier_", CartoInfo.VECTORIELLE, "_v1", false),
				"schema_routier", 4326, "PK_UID", new Vector<String>(Arrays.asList("id")));
		int statut = sr.getNumVar("status");
		// Status 0 is written first, so record 2 is expected at 0 and only the bridge, changed
		// next, at 1.
		sr.miseAJour("status", 0);
		Enregistrement pont = sr.getEnreg(sr.getNumVar("description"), "Pont de la D12")[0];
		// The values array is changed in place and then written back by modifieEnreg.
		pont.getValeurs()[statut] = "1";
		sr.modifieEnreg(pont);

		assertEquals("1", sr.getEnreg(1).getValeur(statut));
		assertEquals("0", sr.getEnreg(2).getValeur(statut));
		assertEquals('l', sr.getType());
		assertEquals('s', new FichierDonContSql(null, "zonecommune", 32631, "PK_UID", null).getType());
	}
}
