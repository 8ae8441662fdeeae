/*
 * Checks how patrol parameters are ordered and read. MetierCommun.trier sorts them by their ordre
 * field, and getListe splits a definition on semicolons. MapDescription.parse turns a description
 * into key=value pairs that typed getters read, each falling back to the default it is given.
 */
package com.normetec.prismandroid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normetec.prismandroid.MapDescription;
import com.normetec.prismandroid.MetierCommun;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ParametrePatrouilleTest {

	private static ParametrePatrouille parametre(String nom, int ordre, String definition, String description) {
		ParametrePatrouille p = new ParametrePatrouille();
		p.setNom(nom);
		p.setOrdre(ordre);
		p.setDefinition(definition);
		p.setDescription(description);
		return p;
	}

	@Test
	public void lesParametresSeRangentParOrdreEtLeursDefinitionsSeDecoupent() {
		ParametrePatrouille combo = parametre("meteo", 2, "Sec; Pluie;;Neige", "Choisir");
		// The spaces before afficheCheckBox and delta are trimmed by parse, since the lookups
		// below use bare keys.
		ParametrePatrouille date = parametre("debut", 1, null, "obligatoire=false; afficheCheckBox=true;delta=-30");
		// debut has ordre 1 and meteo has 2, so sorting puts debut first although it was passed
		// second.
		List<ParametrePatrouille> tries = MetierCommun.trier(Arrays.asList(combo, date));
		assertEquals("debut", tries.get(0).getNom());
		assertEquals(Arrays.asList("Sec", "Pluie", "Neige"), MetierCommun.getListe(combo.getDefinition()));

		MapDescription description = MapDescription.parse(date.getDescription());
		assertFalse(description.getBoolean("obligatoire", true));
		assertTrue(description.getBoolean("afficheCheckBox", false));
		assertEquals(-30, description.getInt("delta", 0));
		// A null description parses to an empty map, so any getter returns its default.
		assertEquals(0, MapDescription.parse(null).getInt("delta", 0));
		// A value that is not a number, such as gras, yields the default 4 rather than an error.
		assertEquals(4, MapDescription.parse("style=gras").getInt("style", 4));
	}

	@Test
	public void lesListesDUneDescriptionSeLisentParCle() {
		// List values are comma separated: the trailing comma in nid, arbre, adds no empty item
		// and the space is trimmed. A key with an empty value is still present, yet its list is
		// empty, just like the list of an absent key.
		MapDescription parametres = MapDescription.parse("natures-autorisees=nid, arbre,;natures-refusees=");
		assertEquals(Arrays.asList("nid", "arbre"), parametres.getList("natures-autorisees"));
		assertTrue(parametres.containsKey("natures-refusees"));
		assertTrue(parametres.getList("natures-refusees").isEmpty());
		assertTrue(parametres.getList("absente").isEmpty());
		assertEquals("x", parametres.getString("absente", "x"));
	}
}
