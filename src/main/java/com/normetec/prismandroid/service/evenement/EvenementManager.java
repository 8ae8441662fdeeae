/*
 * Keeps events in a local SQLite database. Each event is one row of the evenement table, and its
 * points are rows of the localisation table, linked by id_evenement and ordered by indice. Saving
 * deletes any row with the same situation and reference pair, then re-inserts the event unless it
 * is finished. Nature values and photo lists are stored as Java-serialized blobs and rebuilt on
 * read. Proximity searches filter points in SQL with a flat approximation in degrees, then measure
 * exact distance and bearing to the nearest point and sort by it. A set of reference ids carried
 * between calls lets nouveauEvenementsProches report events that have just come into range.
 */
package com.normetec.prismandroid.service.evenement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.Nature;
import com.normetec.prismandroid.model.evenements.ValeurNature;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.stacktraces.DefaultExceptionHandler;
import com.normetec.prismandroid.vue.util.PrismUtils;

import gls.outils.GLS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EvenementManager implements IEvenementManager	 {

	/**
	 * Writable handle opened once in the constructor and used by every method for the object's
	 * whole life; getDatabase hands out this same instance.
	 */
	private SQLiteDatabase bd;
	private Context context;
	/**
	 * Schema version passed with NOM_BASE to the open helper each time a manager is built.
	 */
	private static final int VERSION_DB = 6;
	private static final String NOM_BASE = "EvenementPrism";

	private static final String TAG = "EvenementManager";

	/**
	 * Reference ids found near the position by the previous successful nouveauEvenementsProches
	 * call. It starts empty, so the first call returns true as soon as any event matches.
	 */
	private Set<String> anciensEvenementsProches;

	// 1m vaut environ 8.983156581409856e-6 ° en lat ou lon
	private static final double DEGRES_PAR_METRES = 8.983156581409856e-06;

	public EvenementManager(Context context) {
		super();
		this.context = context;
		PrismEvenementOpenHelper prismDbOpenHelper = new PrismEvenementOpenHelper(
				this.context,
				NOM_BASE, null, VERSION_DB);
		// Opening happens here, so building a manager already touches the database file.
		bd = prismDbOpenHelper.getWritableDatabase();
		anciensEvenementsProches = new HashSet<String>();
	}

	@Override
	public void resetBD() {
		// Delegates to the helper's static reset, using this instance's open handle.
		PrismEvenementOpenHelper.reset(bd); 
	}

	@Override
	public synchronized void sauvegarderEvenement(Evenement e, boolean log) {
		supprimerEvenement(e);
		if (!e.isTermine()) {
			insererEvenement(e);
		}
	}

	/**
	 * Writes the event row first, because its new rowid is the id_evenement that every
	 * localisation row needs. It throws RuntimeException if the event row cannot be inserted. It
	 * also throws when there are no usable points and cartography is enabled.
	 */
	private void insererEvenement(Evenement e) {
		float[] positionsX = e.getLocalisation().getX();
		float[] positionsY = e.getLocalisation().getY();
		// The count comes from the X array only. The point loop runs only after the length check
		// below has confirmed that Y has the same length.
		int nb = positionsX == null ? 0 : positionsX.length;
		Log.d(TAG, "insererEvenement " + e);
		Log.d(TAG, "insererEvenement " + e.getLocalisation());
		ContentValues values = new ContentValues();
		values.put("id_situation", e.getIdSituation());
		values.put("id_reference", e.getIdReference());
		values.put("version", e.getNumVersion());
		values.put("date_creation", e.getDateCreation());
		values.put("etat", e.getEtat());
		values.put("erreur", e.getErreur());
		values.put("nb_positions", nb);
		// serialiser returns null on failure, so a blob that cannot be written is stored as null
		// rather than aborting the insert.
		values.put("nature", serialiser(e.getValeurNature()));
		values.put("photos", serialiser(e.getPhotos()));
		values.put("code_utilisateur", e.getCodeUtilisateur());
		values.put("lu", e.isLu() ? 1 : 0);
		values.put("programme", e.isProgramme() ? 1 : 0);
		values.put("urgent", e.getUrgence());
		values.put("previsionnel", e.isPrevisionnel() ? 1 : 0);
		values.put("publie", e.isPublie() ? 1 : 0);
		values.put("code_evenement", e.getCodeEvenement());
		values.put("type", e.getType());
		values.put("traite", e.isTraite() ? 1 : 0);
		values.put("id_createur", e.getIdCreateur());

		
		// code_mm comes from the nature catalogue, looked up by the nature's code. When the code
		// is unknown, the column is not set, and such a row can never match the code_mm=? filter
		// in nouveauEvenementsProches.
		Nature aNature = IdentificationControleurFactory.getInstance().natureForCode(e.getValeurNature().getCode());
		if (aNature != null) {
			values.put("code_mm", aNature.getCodeMM());
		} else
		{
			PrismLogs.log("ERREUR GRAVE - la nature " + e.getValeurNature().getCode() + " n'existe pas");
		}
		
		// insertOrThrow reports failure by throwing. The catch leaves this value at -1, and the
		// check below turns that into a RuntimeException.
		long idEvenement = -1;
		try {
			idEvenement = bd.insertOrThrow("evenement", null, values);
		} catch (Exception ex) {
			DefaultExceptionHandler.logException(ex);
			Log.d(TAG, "inserEvenement Exception " + values);
			PrismLogs.log("ERREUR GRAVE - L'insertion de l'\ufffdv\ufffdnement a \ufffdchou\ufffd !");
		}
		
		if (idEvenement == -1) {
			PrismLogs.log("ERREUR GRAVE - L'insertion de l'\ufffdv\ufffdnement a \ufffdchou\ufffd !" + values.toString());			
			throw new RuntimeException("L'insertion de l'\ufffdv\ufffdnement a \ufffdchou\ufffd !");
		}
		


		// Rejects four cases: missing X, missing Y, no points, or arrays of different lengths. For
		// example, X of length 3 with Y of length 2 counts as having no position.
		if (positionsX == null || positionsY == null || positionsX.length == 0 || positionsX.length != positionsY.length)
		{
			// With cartography off, the event row is kept with no localisation rows. Such an event
			// never appears in the proximity queries, and supprimerEvenementsNonLocalises will
			// remove it.
			if (PrismUtils.isCartoEnable())
			{
				PrismLogs.log("ERREUR GRAVE - L'insertion de la localisation a \ufffdchou\ufffd - aucune position dans l'\ufffdv\ufffdnement");
				throw new RuntimeException("ERREUR GRAVE - L'insertion de la localisation a \ufffdchou\ufffd - aucune position dans l'\ufffdv\ufffdnement");
			} else
			{
				PrismLogs.log("ERREUR GRAVE LOCALISATION - L'insertion de la localisation a \ufffdchou\ufffd - aucune position dans l'\ufffdv\ufffdnement - l'\ufffdv\ufffdnement sera localis\ufffd par le serveur");				
			}
		} else
		{
			// indice keeps the original order of the points. A point that fails to insert is
			// logged and skipped, and the remaining points are still written.
			for (int i = 0; i < nb; i++) {
				ContentValues valuesLoc = new ContentValues();
				valuesLoc.put("id_evenement", idEvenement);
				valuesLoc.put("x", positionsX[i]);
				valuesLoc.put("y", positionsY[i]);
				valuesLoc.put("indice", i);
				try {
					bd.insertOrThrow("localisation", null, valuesLoc);
				} catch (Exception ex) {
					PrismLogs.log("ERREUR GRAVE - L'insertion de la localisation a \ufffdchou\ufffd !" + valuesLoc.toString());
					DefaultExceptionHandler.logException(ex);
				}
			}
		}
	}

	/**
	 * Uses standard Java serialization into a byte array, so the object and everything it
	 * references must be Serializable. Any failure is logged and null is returned instead of
	 * throwing.
	 */
	private byte[] serialiser(Object o) {
		try {
			ByteArrayOutputStream boStream = new ByteArrayOutputStream(1024);
			ObjectOutput out = new ObjectOutputStream(boStream);
			out.writeObject(o);
			out.close();
			return boStream.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "Impossible de serialiser cet objet", e);
			PrismLogs.log("ERREUR GRAVE - serialisation impossible ! - " + e.getMessage());
		}
		return null;
	}

	/**
	 * Reverses serialiser. Any failure, including a null blob, is logged and yields null. Callers
	 * cast the result straight to the type they expect.
	 */
	private Object deserialiser(byte[] blob) {
		try {
			ByteArrayInputStream biStream = new ByteArrayInputStream(blob);
			ObjectInputStream in = new ObjectInputStream(biStream);
			return in.readObject();
		} catch (Exception e) {
			Log.e(TAG, "Impossible de deserialiser cet objet", e);
			PrismLogs.log("ERREUR GRAVE - deserialisation impossible !- " + e.getMessage());
		}
		return null;
	}

	@Override
	public void supprimerEvenementsNonLocalises() {
		// Removes every event that has no row in localisation. No localisation rows are touched.
		int lignesSuppr = bd.delete("evenement", "_id not in (select id_evenement from localisation)", null);
		Log.d(TAG, "Evenements non localis\ufffds supprim\ufffds ! " + lignesSuppr + " evenements supprim\ufffds");
	}

	@Override
	public void supprimerEvenements() {
		// Clears both tables without any filter.
		int lignesSuppr = bd.delete("evenement", null, null);
		Log.d(TAG, "Evenements supprim\ufffds ! " + lignesSuppr + " evenements supprim\ufffds");
		lignesSuppr = bd.delete("localisation", null, null);
		Log.d(TAG, "Evenements loc supprim\ufffds ! " + lignesSuppr + " loc supprim\ufffdes");
	}

	/**
	 * Supprimer un evenement de la base de données.
	 * @param e L'événement à supprimer
	 */
	@Override
	public boolean supprimerEvenement(Evenement e) {
		boolean evenementAsuppr = false;
		// Only the first row matching the situation and reference pair is removed per call. The
		// return value tells whether such a row existed.
		Cursor curEvent = bd.rawQuery("SELECT _id FROM evenement WHERE id_situation=? AND id_reference=?", new String[] { e.getIdSituation(), e.getIdReference() });
		if (curEvent.moveToFirst()) {
			evenementAsuppr = true;
			// The points are deleted before their event row, using the event's _id, so no
			// localisation rows are left pointing at a deleted event.
			int lignesSuppr = bd.delete("localisation", "id_evenement=?", new String[] { Long.toString(curEvent.getLong(0)) });
			bd.delete("evenement", "_id=?", new String[] { Long.toString(curEvent.getLong(0)) });
			Log.d(TAG, "Evenement id=" + curEvent.getLong(0) + " (" + e.getIdSituation() + "," + e.getIdReference() + ") supprim\ufffd ! " + lignesSuppr + " positions supprim\ufffdes");
		}
		try {
			curEvent.close();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
		return evenementAsuppr;
	}

	@Override
	public List<EvenementAvecDistance> listerEvenements(Position position, int rayon) {
		Log.d(TAG, "D\ufffdbut recherche \ufffdv\ufffdnements proches");
		long commencement = System.currentTimeMillis();
		// Distance approchée en degrés :
		// (latC-lat)² + (longC-long)² * cos²(latC) < rayon²
		double coefLong = Math.pow(Math.cos(Math.toRadians(position.getY())), 2.0d);
		double rayonNonCarre = (double) rayon;
		// The bound arguments follow the placeholder order y, y, x, x, coefficient, squared radius
		// in degrees. IN over DISTINCT id_evenement returns an event once, even when several of
		// its points are inside.
		Cursor curEvent = bd.rawQuery("SELECT id_situation, id_reference, version, date_creation, etat, erreur, nb_positions, nature, photos, code_utilisateur,lu,programme,previsionnel,urgent,publie,code_evenement,code_mm,type,traite,id_createur FROM evenement " + "WHERE _id IN " + "(SELECT DISTINCT id_evenement FROM localisation " + "WHERE CAST( ((? - y) * (? - y) + (? - x) * (? - x) * ?) AS REAL) < CAST(? AS REAL) " + ")",
				new String[] { Float.toString(position.getY()), Float.toString(position.getY()), Float.toString(position.getX()), Float.toString(position.getX()),
						Double.toString(coefLong), Double.toString(rayonNonCarre * DEGRES_PAR_METRES * rayonNonCarre * DEGRES_PAR_METRES) });
		List<EvenementAvecDistance> liste = new ArrayList<EvenementAvecDistance>(curEvent.getCount());
		// Et on constitue la liste des evenements à renvoyer :
		if (curEvent.moveToFirst()) {
			do {
				// The column indexes follow the SELECT list exactly, so changing that list means
				// renumbering every getter below.
				ValeurNature vn = (ValeurNature) deserialiser(curEvent.getBlob(7));

				Evenement e = new Evenement(vn);
				e.setIdSituation(curEvent.getString(0));
				e.setIdReference(curEvent.getString(1));
				e.setNumVersion(curEvent.getInt(2));
				e.setDateCreation(curEvent.getLong(3));
				e.setEtat(curEvent.getInt(4));
				if (!curEvent.isNull(5)) {
					e.setErreur(curEvent.getString(5));
				}



				e.setPhotos((List) deserialiser(curEvent.getBlob(8)));
				e.setCodeUtilisateur(curEvent.getString(9));
				e.setLu(curEvent.getInt(10) == 1);
				e.setProgramme(curEvent.getInt(11) == 1);
				e.setPrevisionnel(curEvent.getInt(12) == 1);
				e.setUrgence(curEvent.getInt(13));
				e.setPublie(curEvent.getInt(14) == 1);
				e.setCodeEvenement(curEvent.getString(15));
				e.setType(curEvent.getInt(17));
				e.setTraite(curEvent.getInt(18) == 1);
				e.setIdCreateur(curEvent.getInt(19));

				EvenementAvecDistance evenementAvecDistance = new EvenementAvecDistance();
				// distance and bearing are the metres to the event's nearest point and the bearing
				// towards it.
				evenementAvecDistance.avecDistance = e.getValeurNature() != null && e.getLocalisation() != null;
				evenementAvecDistance.e = e;
				evenementAvecDistance.codeMM = curEvent.getInt(16);
				// If the distance cannot be computed, the event gets Float.MAX_VALUE and bearing
				// 0, which places it at the end after sorting.
				try {
					float resultat[] = distance(position, e);
					evenementAvecDistance.distance = resultat[0];
					evenementAvecDistance.bearing = resultat[1];					
				} catch (Exception ee) {
					evenementAvecDistance.distance = Float.MAX_VALUE;
					evenementAvecDistance.bearing = 0f;
				}
				liste.add(evenementAvecDistance);
			} while (curEvent.moveToNext());
		}
		try {
			curEvent.close();
		} catch (Exception ex) {
			Log.e(TAG, "erreur close cursor lister evenement", ex);
		}

		long fin = System.currentTimeMillis();
		Log.d(TAG, "Chargement des \ufffdv\ufffdnements proches termin\ufffd en " + (fin - commencement) + "ms");
		// Sorts in ascending distance. Collections.sort is stable, so events at equal distance
		// keep their cursor order.
		Collections.sort(liste, new Comparator<EvenementAvecDistance>() {

			@Override
			public int compare(EvenementAvecDistance lhs, EvenementAvecDistance rhs) {
				if (lhs.distance > rhs.distance)
				{
					return 1;
				} else if (lhs.distance < rhs.distance)
				{
					return -1;
				}
				return 0;
			}

		});
		return liste;
	}

	@Override
	public synchronized boolean nouveauEvenementsProches(Position position, int rayon, int codeMM,boolean auMoinsUnAvecCatCdcVia, boolean avecTraite) {
		Log.d(TAG, "D\ufffdbut recherche \ufffdv\ufffdnements proches");
		// Distance approchée en degrés :
		// (latC-lat)² + (longC-long)² * cos²(latC) < rayon²
		double coefLong = Math.pow(Math.cos(Math.toRadians(position.getY())), 2.0d);
		double rayonNonCarre = (double) rayon;
		// Without avecTraite, the query also excludes events flagged programme or traite.
		String query = !avecTraite ?
				"SELECT _id,id_reference  FROM evenement " + "WHERE _id IN " + "(SELECT DISTINCT id_evenement FROM localisation " + "WHERE CAST( ((? - y) * (? - y) + (? - x) * (? - x) * ?) AS REAL) < CAST(? AS REAL) " + ") AND code_mm=? AND programme=0 AND traite = 0 " :
					"SELECT _id,id_reference  FROM evenement " + "WHERE _id IN " + "(SELECT DISTINCT id_evenement FROM localisation " + "WHERE CAST( ((? - y) * (? - y) + (? - x) * (? - x) * ?) AS REAL) < CAST(? AS REAL) " + ") AND code_mm=?";
		
		// Seven arguments: the six geometric ones, in the same order as the listing queries,
		// followed by codeMM.
		Cursor cursor = bd.rawQuery(query,
				new String[] { Float.toString(position.getY()), Float.toString(position.getY()), Float.toString(position.getX()), Float.toString(position.getX()),
						Double.toString(coefLong), Double.toString(rayonNonCarre * DEGRES_PAR_METRES * rayonNonCarre * DEGRES_PAR_METRES),
						Integer.toString(codeMM) });
		boolean nouveau = false;
		Set<String> idReferenceEvenementsProches = new HashSet<String>();
		// On constitue la liste des evenements proches :
		try {
			if (cursor.moveToFirst()) {
				do {
					String id = cursor.getString(1);
					idReferenceEvenementsProches.add(id);
					// Si l'evenement est à proximité mais n'était pas
					// à proximité à l'essai précédant,
					// c'est qu'il vient d'apparaître
					if (!anciensEvenementsProches.contains(id)) {
						nouveau = true;
					}
				} while (cursor.moveToNext());
			}
			// The stored set is replaced only after the cursor has been read completely. If an
			// error occurs, the previous set is kept, and the method returns whatever nouveau had
			// reached.
			anciensEvenementsProches = idReferenceEvenementsProches;
		} catch (Throwable ex) {
			Log.e(TAG, "Erreur s\ufffdlection evts proches ", ex);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable ex) {
					Log.e(TAG, "Erreur close cursor evt proche", ex);		
				}
			}
		}
		return nouveau;
	}

	/**
	 * Returns {metres, bearing in degrees} to the nearest of the event's points, using
	 * Location.distanceBetween with Y as latitude and X as longitude. A null position gives
	 * {Float.MAX_VALUE, 0}. Missing localisation or a Y array shorter than X throws, and the
	 * listing callers catch that.
	 */
	public static float[] distance(Position position, Evenement e) {
		float[] result = new float[2];
		result[0] = Float.MAX_VALUE;
		if (position != null) {
			float[] positionsX = e.getLocalisation().getX();
			float[] positionsY = e.getLocalisation().getY();
			for (int i = 0; i < positionsX.length; i++) {				
				float[] arr = new float[2];
				Location.distanceBetween(position.getY(), position.getX(), positionsY[i], positionsX[i], arr);
				if (arr[0] < result[0]) {
					result[0] = arr[0];
					result[1] = arr[1];
				}
			}
			
		}
		return result;
	}

	/**
	 * Lists the newest events without filters. diff is the row limit, and empty arrays stand for
	 * no parameters.
	 */
	@Override
	public List<EvenementAvecDistance> listerEvenements(int diff) {
		return listerEvenements(diff, null, new String[]{}, new String[]{}, null);
	}
	
	/**
	 * Same as the full date listing, with no nature filter.
	 */
	@Override
	public List<EvenementAvecDistance> listerEvenements(int diff, String[] params, String[] valeursParams, String[] operateurs) {
		return listerEvenements(diff, params, valeursParams, operateurs, null);
	}
	@Override
	public List<EvenementAvecDistance> listerEvenements(Position position, int rayon, int diff, final String[] params, String[] valeursParams, String[] operateurs, String[] natures) {
		Log.d(TAG, "D\ufffdbut recherche \ufffdv\ufffdnements par date");
		long commencement = System.currentTimeMillis();
		Log.d(TAG, "D\ufffdbut recherche \ufffdv\ufffdnements proches");
		// Distance approchée en degrés :
		// (latC-lat)² + (longC-long)² * cos²(latC) < rayon²
		double coefLong = Math.pow(Math.cos(Math.toRadians(position.getY())), 2.0d);
		double rayonNonCarre = (double) rayon;
		String request;
		String[] arguments;
		// Unless GLS.estVide reports params as empty, the extra conditions are appended after the
		// geometric subquery, so their placeholders come after the six geometric ones.
		if (!GLS.estVide(params)) {
			String where = generateParams(params, operateurs);			
			
			request = "SELECT id_situation, id_reference, version, date_creation, etat, erreur, nb_positions, nature, photos, code_utilisateur,lu,programme,previsionnel,urgent,publie,code_evenement,code_mm,type,traite,id_createur FROM evenement " + "WHERE _id IN " + "(SELECT DISTINCT id_evenement FROM localisation " + "WHERE CAST( ((? - y) * (? - y) + (? - x) * (? - x) * ?) AS REAL) < CAST(? AS REAL) " + ") AND " + where;

			// The six geometric values come first, then the caller's values. For example, two
			// params give an array of length 8, with the values at indexes 6 and 7. valeursParams
			// needs one entry per params entry.
			arguments = new String[valeursParams.length + 6];
			arguments[0] = Float.toString(position.getY());
			arguments[1] = Float.toString(position.getY());
			arguments[2] = Float.toString(position.getX());
			arguments[3] = Float.toString(position.getX());
			arguments[4] = Double.toString(coefLong); 
			arguments[5] = Double.toString(rayonNonCarre * DEGRES_PAR_METRES * rayonNonCarre * DEGRES_PAR_METRES);
			
			for (int jj = 6; jj < valeursParams.length + 6; jj++) {
				arguments[jj] = valeursParams[jj - 6];
			}
		} else {
			request = "SELECT id_situation, id_reference, version, date_creation, etat, erreur, nb_positions, nature, photos, code_utilisateur,lu,programme,previsionnel,urgent,publie,code_evenement,code_mm,type,traite,id_createur FROM evenement " + "WHERE _id IN " + "(SELECT DISTINCT id_evenement FROM localisation " + "WHERE CAST( ((? - y) * (? - y) + (? - x) * (? - x) * ?) AS REAL) < CAST(? AS REAL) " + ")";
			
			arguments = new String[] { Float.toString(position.getY()), Float.toString(position.getY()), Float.toString(position.getX()), Float.toString(position.getX()),Double.toString(coefLong), Double
					.toString(rayonNonCarre * DEGRES_PAR_METRES * rayonNonCarre * DEGRES_PAR_METRES) };
		}
		
		
		Cursor curEvent = bd.rawQuery(request, arguments);
		List<EvenementAvecDistance> liste = new ArrayList<EvenementAvecDistance>(curEvent.getCount());
		// Et on constitue la liste des evenements à renvoyer :
		if (curEvent.moveToFirst()) {
			do {
				ValeurNature vn = (ValeurNature) deserialiser(curEvent.getBlob(7));
				// A row is kept when no natures are given or when its nature code is among them.
				// Rows that do not match are skipped before any Evenement is built.
				if (GLS.estVide(natures) || MetierCommun.estDedans(natures, vn.getCode())) {

					Evenement e = new Evenement(vn);
					e.setIdSituation(curEvent.getString(0));
					e.setIdReference(curEvent.getString(1));
					e.setNumVersion(curEvent.getInt(2));
					e.setDateCreation(curEvent.getLong(3));
					e.setEtat(curEvent.getInt(4));
					if (!curEvent.isNull(5)) {
						e.setErreur(curEvent.getString(5));
					}
					
					e.setPhotos((List) deserialiser(curEvent.getBlob(8)));
					e.setCodeUtilisateur(curEvent.getString(9));
					e.setLu(curEvent.getInt(10) == 1);
					e.setProgramme(curEvent.getInt(11) == 1);
					e.setPrevisionnel(curEvent.getInt(12) == 1);
					e.setUrgence(curEvent.getInt(13));
					e.setPublie(curEvent.getInt(14) == 1);
					e.setCodeEvenement(curEvent.getString(15));
					e.setType(curEvent.getInt(17));
					e.setTraite(curEvent.getInt(18) == 1);
					e.setIdCreateur(curEvent.getInt(19));

					EvenementAvecDistance evenementAvecDistance = new EvenementAvecDistance();
					evenementAvecDistance.avecDistance = e.getValeurNature() != null && e.getLocalisation() != null;
					evenementAvecDistance.e = e;
					evenementAvecDistance.codeMM = curEvent.getInt(16);
					try {
						float resultat[] = distance(position, e);
						evenementAvecDistance.distance = resultat[0];
						evenementAvecDistance.bearing = resultat[1];
					} catch (Exception ee) {
						evenementAvecDistance.distance = Float.MAX_VALUE;
						evenementAvecDistance.bearing = 0f;
					}
					liste.add(evenementAvecDistance);
				}

			} while (curEvent.moveToNext());
		}
		try {
			curEvent.close();
		} catch (Exception ex) {
			Log.e(TAG, "erreur close cursor lister evenement", ex);
		}

		long fin = System.currentTimeMillis();
		Log.d(TAG, "Chargement des \ufffdv\ufffdnements proches termin\ufffd en " + (fin - commencement) + "ms");
		// Same nearest-first ordering as the radius-only listing.
		Collections.sort(liste, new Comparator<EvenementAvecDistance>() {

			@Override
			public int compare(EvenementAvecDistance lhs, EvenementAvecDistance rhs) {
				if (lhs.distance > rhs.distance)
				{
					return 1;
				} else if (lhs.distance < rhs.distance)
				{
					return -1;
				}
				return 0;
			}

		});
		return liste;
	}

	@Override
	public List<EvenementAvecDistance> listerEvenements(int diff, String[] params, String[] valeursParams, String[] operateurs, String[] natures) {
		Log.d(TAG, "D\ufffdbut recherche \ufffdv\ufffdnements par date");
		long commencement = System.currentTimeMillis();
		String request;

		if (!GLS.estVide(params)) {
			request = "SELECT id_situation, id_reference, version, date_creation, etat, erreur, nb_positions, nature, photos, code_utilisateur,lu,programme,previsionnel,urgent,publie,code_evenement,code_mm,type,traite,id_createur FROM evenement  WHERE " + generateParams(params, operateurs);
		} else {
			request = "SELECT id_situation, id_reference, version, date_creation, etat, erreur, nb_positions, nature, photos, code_utilisateur,lu,programme,previsionnel,urgent,publie,code_evenement,code_mm,type,traite,id_createur FROM evenement ";
		}
		request += " ORDER BY date_creation DESC";
		if (diff > 0) {
			request += " LIMIT " + diff;
		}

		// valeursParams binds the ? placeholders produced by generateParams, so it must hold
		// exactly one value per condition.
		Cursor curEvent = bd.rawQuery(request, valeursParams);
		List<EvenementAvecDistance> liste = new ArrayList<EvenementAvecDistance>(curEvent.getCount());
		// Et on constitue la liste des evenements à renvoyer :
		if (curEvent.moveToFirst()) {
			do {
				ValeurNature vn = (ValeurNature) deserialiser(curEvent.getBlob(7));
				// Rows whose nature is not in a non-empty natures list are logged and left out.
				if (!GLS.estVide(natures) && !MetierCommun.estDedans(natures, vn.getCode()))
				{
					Log.d(TAG, "LST EVT - Nature pas dedans " + vn.getCode());
				} else {

					Evenement e = new Evenement(vn);
					e.setIdSituation(curEvent.getString(0));
					e.setIdReference(curEvent.getString(1));
					e.setNumVersion(curEvent.getInt(2));
					e.setDateCreation(curEvent.getLong(3));
					e.setEtat(curEvent.getInt(4));
					if (!curEvent.isNull(5)) {
						e.setErreur(curEvent.getString(5));
					}
					
					e.setPhotos((List) deserialiser(curEvent.getBlob(8)));
					e.setCodeUtilisateur(curEvent.getString(9));
					e.setLu(curEvent.getInt(10) == 1);
					e.setProgramme(curEvent.getInt(11) == 1);
					e.setPrevisionnel(curEvent.getInt(12) == 1);
					e.setUrgence(curEvent.getInt(13));
					e.setPublie(curEvent.getInt(14) == 1);
					e.setCodeEvenement(curEvent.getString(15));
					e.setType(curEvent.getInt(17));
					e.setTraite(curEvent.getInt(18) == 1);
					e.setIdCreateur(curEvent.getInt(19));

					EvenementAvecDistance evenementAvecDistance = new EvenementAvecDistance();
					evenementAvecDistance.e = e;
					evenementAvecDistance.codeMM = curEvent.getInt(16);
					evenementAvecDistance.avecDistance = false;
					evenementAvecDistance.distance = Float.NaN;
					evenementAvecDistance.bearing = Float.NaN;
					liste.add(evenementAvecDistance);
				}
			} while (curEvent.moveToNext());
		}
		try {
			curEvent.close();
		} catch (Exception ex) {
			Log.e(TAG, "erreur close cursor lister evenement", ex);
		}

		long fin = System.currentTimeMillis();
		Log.d(TAG, "Chargement des \ufffdv\ufffdnements par date termin\ufffd en " + (fin - commencement) + "ms");
		return liste;
	}

	/**
	 * Builds "col op ? AND col op ? ". For example, {"etat","lu"} with {"=","<>"} gives "etat = ?
	 * AND lu <> ? ". Null or empty params give an empty string. operateurs must be at least as
	 * long as params. Column names and operators go into the SQL as text, while values are always
	 * bound as parameters.
	 */
	private String generateParams(String[] params, String[] operateurs) {
		StringBuffer buf = new StringBuffer();
		if (params != null && params.length > 0) {
			int i = 0;
			for (i = 0; i < params.length - 1; i++) {
				buf.append(params[i] + " " + operateurs[i] + " ? AND ");
			}
			buf.append(params[i] + " " + operateurs[i] + " ? ");
		}
		return buf.toString();
	}

	/**
	 * Counts distinct id_situation values, not rows, so several references under one situation
	 * count once. The -1 starting value is returned only if the cursor yields no row.
	 */
	public int nbEvenements() {
		int nb = -1;
		Log.d(TAG, "D\ufffdbut recherche \ufffdv\ufffdnements par date");
		long commencement = System.currentTimeMillis();
		String request = "SELECT count(distinct(id_situation))  FROM evenement";
		Cursor curEvent = bd.rawQuery(request, new String[] {});
		if (curEvent.moveToFirst()) {
			do {
				nb = curEvent.getInt(0);
			} while (curEvent.moveToNext());
		}
		try {
			curEvent.close();
		} catch (Exception ex) {
			Log.e(TAG, "erreur close cursor nb evenement", ex);
		}

		long fin = System.currentTimeMillis();
		Log.d(TAG, "Chargement des \ufffdv\ufffdnements par date termin\ufffd en " + (fin - commencement) + "ms");
		return nb;
	}
	
	/**
	 * Returns the shared handle itself. Writes made through it do not go through this class's
	 * synchronized methods.
	 */
	public SQLiteDatabase getDatabase()
	{
		return bd;
	}
}
