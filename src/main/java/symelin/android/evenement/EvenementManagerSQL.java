package symelin.android.evenement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import symelin.android.CartoInfo;
import symelin.localisation.MetierLocalisation;

import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.vue.util.PrismUtils;

import commun.UnPoint;

/**
 * Copie des événements dans une table de la base vectorielle (ancienne cartographie), au format
 * des tables vectorielles : la table, ses positions UTM (<code>_localisation</code>) et son
 * emprise (<code>_bounds_localisation</code>). Les événements terminés n'y sont pas gardés.
 */
public class EvenementManagerSQL {

	private final SQLiteDatabase db;

	private final String table;

	/**
	 * Ouvre la base vectorielle (qui doit exister) et y crée la table si elle n'existe pas
	 *
	 * @param nomTable nom de la table des événements
	 */
	public EvenementManagerSQL(Context context, String nomTable) {
		this.table = nomTable;
		// The file name carries the vector map version, so each version opens its own database.
		// Without a create flag, opening fails if the file is missing.
		db = SQLiteDatabase.openDatabase(MetierLocalisation.getDatabaseName(CartoInfo.VECTORIELLE,
				"_v" + PrismUtils.getCartoVectorielleVersion()).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (PK_UID INTEGER PRIMARY KEY AUTOINCREMENT, id_situation TEXT, id_reference TEXT,"
				+ " code_evenement TEXT, etat INTEGER)");
		// Point rows refer to PK_UID through id_<table> with no foreign key, so deletes must clear
		// each table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "_localisation (id_" + table
				+ " INTEGER NOT NULL, id_geometry INTEGER NOT NULL, indice INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL)");
		// At most one extent row per event, keyed by its PK_UID.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "_bounds_localisation (id_" + table
				+ " INTEGER PRIMARY KEY, minx REAL, miny REAL, maxx REAL, maxy REAL)");
	}

	/** Nombre de situations copiées (compté comme la base des événements) */
	public int getNbEvenement() {
		// Counts situations, not rows: several references for one situation count once. -1 only if
		// no row is returned.
		Cursor c = db.rawQuery("SELECT count(distinct(id_situation)) FROM " + table, new String[] {});
		int nb = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return nb;
	}

	/** Vide la table */
	public void resetBD() {
		db.execSQL("DELETE FROM " + table + "_localisation");
		db.execSQL("DELETE FROM " + table + "_bounds_localisation");
		db.execSQL("DELETE FROM " + table);
	}

	public void sauvegarderEvenement(Evenement e, boolean local) {
		sauvegarderEvenement(e, local, true);
	}

	/**
	 * Copie l'événement, sauf s'il est terminé
	 *
	 * @param supprimer supprimer d'abord la copie précédente de l'événement
	 */
	public void sauvegarderEvenement(Evenement e, boolean local, boolean supprimer) {
		// One transaction, so the delete and the new rows are committed together or not at all.
		db.beginTransaction();
		try {
			if (supprimer) {
				supprimerEvenement(e);
			}
			// A finished event is only deleted, never copied again.
			if (!e.isTermine()) {
				ContentValues v = new ContentValues();
				v.put("id_situation", e.getIdSituation());
				v.put("id_reference", e.getIdReference());
				v.put("code_evenement", e.getCodeEvenement());
				v.put("etat", e.getEtat());
				// id is the new PK_UID that ties the point and extent rows to this event.
				long id = db.insert(table, null, v);
				ValeurChampLocalisation l = e.getLocalisation();
				// With no location or no point, the event row is kept without points or extent.
				if (l != null && l.getX() != null && l.getX().length > 0) {
					// Starting at the extremes lets the first point set all four bounds. The low
					// start is -MAX_VALUE because Double.MIN_VALUE is positive.
					double minx = Double.MAX_VALUE, miny = Double.MAX_VALUE, maxx = -Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
					for (int i = 0; i < l.getX().length; i++) {
						// Points are stored in UTM for the current zone, not as received.
						UnPoint utm = new UnPoint(l.getX()[i], l.getY()[i]).toUTM(PrismUtils.getZoneUTM());
						ContentValues p = new ContentValues();
						p.put("id_" + table, id);
						// Every point goes in geometry 1, and indice keeps the point order.
						p.put("id_geometry", 1);
						p.put("indice", i);
						p.put("x", utm.x);
						p.put("y", utm.y);
						db.insert(table + "_localisation", null, p);
						minx = Math.min(minx, utm.x);
						miny = Math.min(miny, utm.y);
						maxx = Math.max(maxx, utm.x);
						maxy = Math.max(maxy, utm.y);
					}
					ContentValues b = new ContentValues();
					b.put("id_" + table, id);
					b.put("minx", minx);
					b.put("miny", miny);
					b.put("maxx", maxx);
					b.put("maxy", maxy);
					db.insert(table + "_bounds_localisation", null, b);
				}
			}
			// Without this call, endTransaction rolls every change back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Supprime la copie de l'événement */
	public void supprimerEvenement(Evenement e) {
		String[] cle = { e.getIdSituation(), e.getIdReference() };
		String ids = "SELECT PK_UID FROM " + table + " WHERE id_situation = ? AND id_reference = ?";
		// The main table is deleted last because these two deletes find their ids through it.
		db.execSQL("DELETE FROM " + table + "_localisation WHERE id_" + table + " IN (" + ids + ")", cle);
		db.execSQL("DELETE FROM " + table + "_bounds_localisation WHERE id_" + table + " IN (" + ids + ")", cle);
		db.execSQL("DELETE FROM " + table + " WHERE id_situation = ? AND id_reference = ?", cle);
	}

	/** Supprime toutes les copies */
	public void supprimerEvenements() {
		resetBD();
	}
}
