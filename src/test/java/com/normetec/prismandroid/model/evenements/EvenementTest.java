/*
 * Checks that a ValeurNature holding location, single-choice and text values survives Java
 * serialization. An Evenement built on the values read back exposes their location, and
 * Nature.chargerValeurs puts the stored values back into the fields of the same name. A second
 * test covers an event with no values.
 */
package com.normetec.prismandroid.model.evenements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.normetec.prismandroid.model.evenements.champs.ChampDropListe;
import com.normetec.prismandroid.model.evenements.champs.ChampLocalisation;
import com.normetec.prismandroid.model.evenements.champs.ChampTexte;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampCollectionChoixUnique;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class EvenementTest {

	@Test
	public void lesValeursDUnEvenementSeRelisentApresSerialisationEtRemplissentLaNature() throws Exception {
		ValeurNature valeurNature = new ValeurNature("nid");
		ValeurChampLocalisation localisation = new ValeurChampLocalisation("loc");
		localisation.setAxe("D 149");
		localisation.setPrDebut(12);
		localisation.setX(new float[] { 7.25f });
		valeurNature.ajouterValeurChamp(localisation);
		ValeurChampCollectionChoixUnique description = new ValeurChampCollectionChoixUnique(Nature.NOM_DESCRIPTION);
		// Only the index is stored, not the label; the label is found again from the nature's
		// list, where index 1 is Grand.
		description.setIndexSelectionnee(1);
		valeurNature.ajouterValeurChamp(description);
		// The text field turns the raw string into the value object that the nature value stores.
		valeurNature.ajouterValeurChamp(new ChampTexte("commentaire").parseValeur("chaussée glissante"));

		// Writing and reading back through object streams fails if any stored value class cannot
		// be serialized; every assertion uses the copy read back.
		ByteArrayOutputStream octets = new ByteArrayOutputStream();
		try (ObjectOutputStream sortie = new ObjectOutputStream(octets)) {
			sortie.writeObject(valeurNature);
		}
		ValeurNature relue;
		try (ObjectInputStream entree = new ObjectInputStream(new ByteArrayInputStream(octets.toByteArray()))) {
			relue = (ValeurNature) entree.readObject();
		}
		Evenement evenement = new Evenement(relue);
		assertEquals("nid", relue.getCode());
		assertEquals("D 149", evenement.getLocalisation().getAxe());
		assertEquals(7.25f, evenement.getLocalisation().getX()[0], 0);
		assertEquals(1, relue.getDescription().getIndexSelectionnee());

		Nature nature = new Nature();
		ChampDropListe champDescription = new ChampDropListe(Nature.NOM_DESCRIPTION);
		champDescription.setValeurs(Arrays.asList("Petit", "Grand"));
		ChampTexte commentaire = new ChampTexte("commentaire");
		// Fields are matched to stored values by name: loc, commentaire, and the description under
		// Nature.NOM_DESCRIPTION.
		nature.setChamps(Arrays.asList(champDescription, new ChampLocalisation("loc"), commentaire));
		nature.chargerValeurs(relue);
		assertEquals("Grand", nature.getDescription().getValeurSelectionnee());
		assertEquals(12, nature.getLocalisation().getPrDebut());
		// valueOf returns name/value pairs, so index 1 of the first pair is the text.
		assertEquals("chaussée glissante", commentaire.valueOf().get(0)[1]);
	}

	@Test
	public void unEvenementSansValeursNAPasDeLocalisation() {
		// With no ValeurNature, or with one that has no location value, getLocalisation returns
		// null instead of throwing.
		assertNull(new Evenement(null).getLocalisation());
		assertNull(new Evenement(new ValeurNature("x")).getLocalisation());
	}
}
