/*
 * Stores events in EvenementManager and, when the older map display is enabled, mirrors saves,
 * deletions and resets into an EvenementManagerSQL database named "evts". The constructor rebuilds
 * that mirror from the main store when their event counts differ. A save that is not local also
 * goes to the synchro controller and, if the Scoop interface is active, to Scoop. Every query is
 * answered by the main store alone.
 */
package com.normetec.prismandroid.service.evenement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import symelin.android.evenement.EvenementManagerSQL;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.scoop.Convert;
import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.scoop.ScoopService;
import com.normetec.prismandroid.service.synchro.SynchroControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;

import java.util.List;

public class EvenementManagerFacade implements IEvenementManager {
	private static final String LOG_TAGCAT = "EvenementManagerFacade";

	EvenementManagerSQL evtSql;

	EvenementManager evtManager;
	
	/**
	 * Set to true only after the mirror has been created and resynced; an exception leaves it
	 * false, so evtSql is then never used.
	 */
	boolean carto = false;

	/**
	 * Non-null only while evtManager saves an event, so getEvenementEnCours returns the event
	 * being saved during that call.
	 */
	private Evenement evenementEnCours;


	public EvenementManagerFacade(Context context){
		evtManager = new EvenementManager(context);
		try {
			if (PrismUtils.isCartoEnable() && PrismUtils.estAncienneCarto()){
				evtSql= new EvenementManagerSQL(context, "evts");

				Log.d(LOG_TAGCAT,
						"Nombre d'evts: " + evtManager.nbEvenements() + " -- "
								+ evtSql.getNbEvenement());
				// Only the counts are compared: for example, 12 main events against 10 mirrored
				// ones clears the mirror and rewrites all 12, while equal counts with different
				// contents trigger no resync.
				if (evtManager.nbEvenements() != evtSql.getNbEvenement()) {
					List<EvenementAvecDistance> listeTousEvts;
					listeTousEvts = evtManager.listerEvenements(0);

					evtSql.resetBD();
					for( EvenementAvecDistance eDis : listeTousEvts) {

						Evenement e = eDis.e;
						evtSql.sauvegarderEvenement(e, true, false);
					}
				}
				carto = true;
			} else
				carto = false;
		} catch (Exception e) {
			// The exception is logged and swallowed, so the facade still works on the main store.
			Log.e("EVTMANAGER_FACADE","", e);
		}
	}

	@Override
	public void sauvegarderEvenement(Evenement evenement,  boolean local) {
		if(evenement != null) {
			Log.d(LOG_TAGCAT, "[sauvegarderEvenement]" + evenement.getIdReference() + " v " + evenement.getNumVersion());
			evenementEnCours = evenement;
			evtManager.sauvegarderEvenement(evenement, local);
			evenementEnCours = null;

			if (!local) {
				// Local saves are not forwarded to the synchro controller or to Scoop.
				SynchroControleurFactory.getInstance().recevoirEvenement(evenement);
				try {
					// Throwable is caught so that a Scoop failure doesn't prevent the mirror save
					// below; finished events are removed from Scoop, and the others are converted
					// and added or updated.
					ScoopUtils.instanceOf();
					if (ScoopUtils.estInterfaceScoopActivee() && ScoopService.getInstance() != null) {
						if(evenement.isTermine()) {
							ScoopService.getInstance().getScoopConnection().removeMetierEvents(evenement.getIdReference());
						}
						else {
							ScoopService.getInstance().getScoopConnection().addorUpdateMetierEvent(Convert.toScoopMetierEvent(evenement));
						}
					}
				}
				catch(Throwable e) {
					Log.e(LOG_TAGCAT, "Erreur màj SCOOP", e);
				}
			}
			if (carto) {
				evtSql.sauvegarderEvenement(evenement, local);
			}
			Log.d(LOG_TAGCAT,
					"[sauvegarderEvenement]" + evenement.getIdReference()
							+ " v " + evenement.getNumVersion() + " terminé");

		}
	}

	@Override
	public boolean supprimerEvenement(Evenement evenement) {
		// The returned result reflects the main store only, not the mirror deletion.
		boolean result = evtManager.supprimerEvenement(evenement);
		if(carto) {
			evtSql.supprimerEvenement(evenement);
		}
		return result;
	}

	@Override
	public void supprimerEvenementsNonLocalises() {
		// Applied to the main store only; the mirror is not touched.
		evtManager.supprimerEvenementsNonLocalises();
	}

	@Override
	public void supprimerEvenements() {
		evtManager.supprimerEvenements();
		if(carto) {
			evtSql.supprimerEvenements();
		}
	}

	@Override
	public void resetBD() {
		// The mirror is reset before the main store.
		if(carto) {
			evtSql.resetBD();
		}
		evtManager.resetBD();
	}

	@Override
	public List<EvenementAvecDistance> listerEvenements(Position position, int rayon) {
		return evtManager.listerEvenements( position,  rayon);
	}

	@Override
	public List<EvenementAvecDistance> listerEvenements(int rayon) {
		return evtManager.listerEvenements(rayon);
	}

	@Override
	public List<EvenementAvecDistance> listerEvenements(Position position, int rayon, int limit, String[] codesAGarder, String[] typesAGarder, String[] etatsAGarder, String[] originesAGarder) {
		return evtManager.listerEvenements(position, rayon, limit, codesAGarder, typesAGarder, etatsAGarder, originesAGarder);
	}

	@Override
	public boolean nouveauEvenementsProches(Position position, int rayon,
			int limite, boolean densiteTrafic, boolean uniquementLocalisablesSurCarte) {
		return evtManager.nouveauEvenementsProches(position, rayon,
				limite, densiteTrafic, uniquementLocalisablesSurCarte);
	}

	@Override
	public List<EvenementAvecDistance> listerEvenements(int rayon, String[] codesAGarder, String[] typesAGarder, String[] etatsAGarder) {
		return evtManager.listerEvenements(rayon, codesAGarder,typesAGarder, etatsAGarder);
	}

	@Override
	public List<EvenementAvecDistance> listerEvenements(int rayon, String[] codesAGarder, String[] typesAGarder, String[] etatsAGarder, String[] originesAGarder) {
		return evtManager.listerEvenements(rayon, codesAGarder, typesAGarder, etatsAGarder, originesAGarder);
	}

	public Evenement getEvenementEnCours() {
		return evenementEnCours;
	}

	public void setEvenementEnCours(Evenement evenementEnCours) {
		this.evenementEnCours = evenementEnCours;
	}

	/**
	 * Exposes the main store's database, not the mirror's.
	 */
	public SQLiteDatabase getDatabase() {
		return evtManager.getDatabase();
	}
}
