/*
 * Defines an event store: saving with a local flag, deleting one or all events, resetting the
 * database, listing events with their distance filtered by position, radius and code, type, state
 * or origin lists, and checking for new events nearby.
 */
package com.normetec.prismandroid.service.evenement;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.evenements.Evenement;

import java.util.List;

public interface IEvenementManager {

	/**
	 * local tells the implementation whether the save came from this device, which decides whether
	 * it is propagated.
	 */
	void sauvegarderEvenement(Evenement evenement, boolean local);

	boolean supprimerEvenement(Evenement evenement);

	void supprimerEvenementsNonLocalises();

	void supprimerEvenements();

	void resetBD();

	List<EvenementAvecDistance> listerEvenements(Position position, int rayon);

	List<EvenementAvecDistance> listerEvenements(int rayon);

	List<EvenementAvecDistance> listerEvenements(Position position, int rayon, int limit, String[] codesAGarder, String[] typesAGarder, String[] etatsAGarder, String[] originesAGarder);

	boolean nouveauEvenementsProches(Position position, int rayon,
			int limite, boolean densiteTrafic, boolean uniquementLocalisables);

	List<EvenementAvecDistance> listerEvenements(int rayon, String[] codesAGarder, String[] typesAGarder, String[] etatsAGarder);

	List<EvenementAvecDistance> listerEvenements(int rayon, String[] codesAGarder, String[] typesAGarder, String[] etatsAGarder, String[] originesAGarder);
}
