/*
 * Checks how each field type turns raw text into a value object and what happens to unreadable
 * text. It also checks what valueOf reports: a list of name/value pairs, empty when the value is
 * not checked. Covers decimal, integer, drop-list with an other-choice slot, date-time,
 * multi-checkbox and location fields.
 */
package com.normetec.prismandroid.model.evenements.champs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampCollectionChoixUnique;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampDateHeure;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampDecimal;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampEntier;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ChampsTest {

	@Test
	public void unNombreIllisibleDonneLeMinimumNonCocheEtNestPasEnvoye() {
		// The range starts at 2, which is what unreadable text falls back to.
		ChampDecimal decimal = new ChampDecimal("hauteur", 2, 10, true);
		ValeurChampDecimal lu = (ValeurChampDecimal) decimal.parseValeur("abc");
		assertFalse(lu.isChecked());
		assertEquals(2, lu.getValeur(), 0);
		// An unchecked value gives an empty list, so nothing is sent for this field.
		assertTrue(decimal.valueOf(lu).isEmpty());
		decimal.setValeurChamp(decimal.parseValeur("2.5"));
		// Once a parsed value is set on the field, valueOf with no argument reports it.
		assertArrayEquals(new String[] { "hauteur", "2.5" }, decimal.valueOf().get(0));

		ChampEntier entier = new ChampEntier("nombre");
		// An integer field refuses 1.5 instead of truncating it: the value stays unchecked at 0.
		ValeurChampEntier decimalDansEntier = (ValeurChampEntier) entier.parseValeur("1.5");
		assertFalse(decimalDansEntier.isChecked());
		assertEquals(0, decimalDansEntier.getValeur());
		entier.setValeurChamp(entier.parseValeur("7"));
		assertArrayEquals(new String[] { "nombre", "7" }, entier.valueOf().get(0));
	}

	@Test
	public void leDecimalNonCocheSeLitZeroEtLePasFixeLesDecimales() {
		ChampDecimal decimal = new ChampDecimal("d");
		decimal.setValeur(4.5);
		// An unchecked decimal reads as 0 even after setValeur(4.5).
		assertEquals(0, decimal.getValeur(), 0);
		decimal.setPas(0.25);
		// The step sets the number of decimals: 0.25 has two digits after the point, so 2.
		assertEquals(2, decimal.getNbDecimal());
	}

	@Test
	public void uneValeurHorsListeVaALAutreChoixEtSEnvoieEnTexte() {
		ChampDropListe liste = new ChampDropListe("description");
		liste.setValeurs(new ArrayList<String>(Arrays.asList("Nid de poule", "Autre")));
		liste.setIndiceAutreChoix(1);
		// Text found in the list selects its index.
		ValeurChampCollectionChoixUnique connue = (ValeurChampCollectionChoixUnique) liste.parseValeur("Nid de poule");
		assertEquals(0, connue.getIndexSelectionnee());
		// Text not in the list selects the other-choice index 1 and keeps the typed text.
		// getValeurSelectionnee and valueOf then return that text instead of the label Autre.
		ValeurChampCollectionChoixUnique autre = (ValeurChampCollectionChoixUnique) liste.parseValeur("Arbre tombé");
		assertEquals(1, autre.getIndexSelectionnee());
		liste.setValeurChamp(autre);
		assertEquals("Arbre tombé", liste.getValeurSelectionnee());
		assertArrayEquals(new String[] { "description", "Arbre tombé" }, liste.valueOf().get(0));
		// With index 5 beyond the two values and no other-choice slot, getValeurSelectionnee
		// returns null instead of throwing.
		liste.setIndexSelectionnee(5);
		liste.setIndiceAutreChoix(-1);
		assertNull(liste.getValeurSelectionnee());
	}

	@Test
	public void uneListeAvecAutreChoixSansSelectionSEnvoieSansErreur() {
		ChampDropListe liste = new ChampDropListe("description");
		liste.setValeurs(new ArrayList<String>(Arrays.asList("Nid de poule", "Autre")));
		liste.setIndiceAutreChoix(1);
		// With nothing selected, the pair is still reported with a null value and no exception.
		assertArrayEquals(new String[] { "description", null }, liste.valueOf().get(0));
	}

	@Test
	public void uneDateSEcritEtSeRelitEtUnTexteIllisibleLaLaisseNonCochee() {
		ChampDateHeure champ = new ChampDateHeure("debut");
		// The text uses dd/MM/yyyy HH:mm:ss; seconds are not kept, so 07:45:12 is written back as
		// 07:45:00.
		ValeurChampDateHeure date = (ValeurChampDateHeure) champ.parseValeur("03/02/2025 07:45:12");
		assertTrue(date.isChecked());
		// Months are zero-based, so the 02 in the text is stored as 1.
		assertEquals(1, date.getMois());
		assertEquals(45, date.getMinute());
		assertArrayEquals(new String[] { "debut", "03/02/2025 07:45:00" }, champ.valueOf(date).get(0));
		ValeurChampDateHeure illisible = (ValeurChampDateHeure) champ.parseValeur("demain");
		assertFalse(illisible.isChecked());
		// Unreadable text leaves the year at -1 and the value unchecked, so valueOf reports
		// nothing.
		assertEquals(-1, illisible.getAnnee());
		assertTrue(champ.valueOf(illisible).isEmpty());
	}

	@Test
	public void lesCasesCocheesSEcriventSepareesParPointVirgule() {
		ChampMultiCheckBox champ = new ChampMultiCheckBox("depanneurs");
		// The empty entry between the two semicolons is dropped when the checked boxes are joined
		// back.
		champ.setValeurChamp(champ.parseValeur("a@x.fr;;b@x.fr"));
		assertArrayEquals(new String[] { "depanneurs", "a@x.fr;b@x.fr" }, champ.valueOf().get(0));
	}

	@Test
	public void unChampDeLocalisationSansVoieProposeLaVoieParDefaut() {
		ChampLocalisation champ = new ChampLocalisation("localisation");
		// A location field built without voies gets a default list whose first entry is labelled
		// Route, and its start PR reads -1.
		assertEquals("Route", champ.getVoies().get(0).getLibelle());
		assertEquals(-1, champ.getPrDebut());
	}
}
