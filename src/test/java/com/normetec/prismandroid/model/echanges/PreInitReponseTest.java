/*
 * Builds a full pre-init response: a nature with a restricted description field, a shortcut
 * pointing to that nature, a business module with a circuit and parameters, and a profile with
 * keyed parameter maps. It then copies the response with DeepCopy.copy and reads values several
 * links deep from the copy. If any class in that chain does not come through the copy, these reads
 * fail.
 */
package com.normetec.prismandroid.model.echanges;

import static org.junit.Assert.assertEquals;

import com.normetec.deepcopyutil.DeepCopy;
import com.normetec.prismandroid.MapDescription;
import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.Troncon;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.NatureOuRaccourci;
import com.normetec.prismandroid.model.evenements.RaccourciNature;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampDropListe;
import com.normetec.prismandroid.model.evenements.champs.ChampLocalisation;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionDefinition;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionProfil;
import com.normetec.prismcentral.beans.Profil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class PreInitReponseTest {

	@Test
	public void lesDonneesDeReferenceSeSerialisentEntieres() {
		ChampDropListe description = new ChampDropListe(Nature.NOM_DESCRIPTION);
		description.setValeurs(Arrays.asList("Nid de poule"));
		RestrictionDefinition definition = new RestrictionDefinition();
		definition.put(RestrictionDefinition.VALEUR, "chef");
		// The profile restriction adds one more nested object under the description field, so the
		// copy must carry restrictions as well as values.
		description.getRestrictions().add(new RestrictionProfil(definition));
		Nature nature = new Nature();
		nature.setCode("nid");
		// The description field is named Nature.NOM_DESCRIPTION, which is how getDescription on
		// the copied nature finds Nid de poule.
		nature.setChamps(Arrays.<Champ>asList(description, new ChampLocalisation("localisation")));
		RaccourciNature raccourci = new RaccourciNature();
		raccourci.setCode("nid-petit");
		raccourci.setNature(nature);
		Circuit circuit = new Circuit();
		circuit.setTroncons(Collections.singletonList(new Troncon()));
		ModuleMetier module = new ModuleMetier();
		module.setCircuits(Collections.singletonList(circuit));
		module.setParametres(MapDescription.parse("natures-autorisees=nid"));
		Profil profil = new Profil();
		// Profile parameters map an integer key to a MapDescription; the copy is read back under
		// that same key.
		profil.setParametres(Collections.singletonMap(44, MapDescription.parse("natures-refusees=ano")));

		PreInitReponse reponse = new PreInitReponse();
		reponse.setNatures(Arrays.<NatureOuRaccourci>asList(nature, raccourci));
		reponse.setModulesMetiers(Collections.singletonList(module));
		reponse.setProfils(Collections.singletonList(profil));
		// Everything asserted below is read from the copy, never from the original.
		PreInitReponse copie = DeepCopy.copy(reponse);

		RaccourciNature raccourciCopie = (RaccourciNature) copie.getNatures().get(1);
		assertEquals("Nid de poule", raccourciCopie.getNature().getDescription().getValeurs().get(0));
		// A shortcut's unique id joins the nature code and its own code with a slash: nid and
		// nid-petit give nid/nid-petit.
		assertEquals("nid/nid-petit", raccourciCopie.getUniqueId());
		assertEquals("nid", copie.getModulesMetiers().get(0).getParametres().getList("natures-autorisees").get(0));
		assertEquals("ano", copie.getProfils().get(0).getParametres().get(44).get("natures-refusees"));
	}
}
