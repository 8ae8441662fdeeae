/*
 * Checks the three restriction kinds, each built from a RestrictionDefinition that holds a field,
 * an operator and a comma-separated value list. They apply to a single-choice value, to the state
 * of an event and to the user's profile. With =, accept wants a match in the list; with !=, it
 * wants none. A null choice is refused under both operators.
 */
package com.normetec.prismandroid.model.evenements.champs.restrictions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampCollectionChoixUnique;
import com.normetec.prismcentral.beans.Profil;

import org.junit.Test;

public class RestrictionsTest {

	private static RestrictionDefinition definition(String operateur, String valeurs) {
		RestrictionDefinition definition = new RestrictionDefinition();
		definition.put(RestrictionDefinition.CHAMP, "description");
		definition.put(RestrictionDefinition.OPERATEUR, operateur);
		definition.put(RestrictionDefinition.VALEUR, valeurs);
		return definition;
	}

	private static ValeurChampCollectionChoixUnique choix(String valeur) {
		ValeurChampCollectionChoixUnique choix = new ValeurChampCollectionChoixUnique("description");
		choix.setValeur(valeur);
		return choix;
	}

	@Test
	public void leChoixUniqueAccepteLesValeursListeesOuLesAutresSelonLOperateur() {
		// The empty item between the two commas is ignored, so the list is a and b.
		RestrictionChoixUnique egal = new RestrictionChoixUnique(definition("=", "a,,b"));
		assertTrue(egal.accept(choix("b")));
		assertFalse(egal.accept(choix("c")));
		assertFalse(egal.accept(choix(null)));
		RestrictionChoixUnique different = new RestrictionChoixUnique(definition("!=", "a,b"));
		assertTrue(different.accept(choix("c")));
		assertFalse(different.accept(choix("a")));
		assertFalse(different.accept(choix(null)));
	}

	@Test
	public void lEtatDeLEvenementSeDeduitDeSesIndicateurs() {
		// The state compared is derived from the event fields set below, not stored on the event.
		RestrictionEtatEvenement creation = new RestrictionEtatEvenement(definition("=", RestrictionEtatEvenement.ETAT_CREATION));
		RestrictionEtatEvenement horsCloture = new RestrictionEtatEvenement(definition("!=", RestrictionEtatEvenement.ETAT_FIN));
		Evenement evenement = new Evenement(null);
		// Version 1 counts as the creation state; version 3 no longer does, yet the event is not
		// finished until setTermine(true).
		evenement.setNumVersion(1);
		evenement.setProgramme(true);
		assertTrue(creation.accept(evenement));
		evenement.setNumVersion(3);
		assertFalse(creation.accept(evenement));
		assertTrue(horsCloture.accept(evenement));
		evenement.setTermine(true);
		assertFalse(horsCloture.accept(evenement));
		// A null event is refused.
		assertFalse(creation.accept((Evenement) null));
		// This event-state restriction returns false, so it does not let the field be shown.
		assertFalse(creation.peutAfficherChamp());
	}

	@Test
	public void leProfilEstAccepteParSonNomEtLeChampAfficheParDefaut() {
		Profil chef = new Profil();
		chef.setName("chef");
		Profil agent = new Profil();
		agent.setName("agent");
		// The profile is matched by its name against the list chef,cadre.
		RestrictionProfil restriction = new RestrictionProfil(definition("=", "chef,cadre"));
		assertTrue(restriction.accept(chef));
		assertFalse(restriction.accept(agent));
		// A profile restriction shows the field by default; setting CHAMP_AFFICHAGE to false in
		// the definition hides it.
		assertTrue(restriction.peutAfficherChamp());
		RestrictionDefinition cache = definition("!=", "chef");
		cache.put(RestrictionProfil.CHAMP_AFFICHAGE, "false");
		RestrictionProfil sauf = new RestrictionProfil(cache);
		assertTrue(sauf.accept(agent));
		assertFalse(sauf.accept(chef));
		assertFalse(sauf.peutAfficherChamp());
	}
}
