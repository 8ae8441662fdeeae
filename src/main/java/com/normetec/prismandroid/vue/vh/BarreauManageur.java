package com.normetec.prismandroid.vue.vh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.service.barreau.IBarreauManager;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.service.synchro.SynchroControleur;
import com.normetec.prismcentral.beans.BarreauVH;

import symelin.localisation.GeometryUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Barreaux de viabilité hivernale : base SQLite locale (table "barreau", le barreau sérialisé et
 * l'emprise de son tracé), copie en mémoire, barreau sous le véhicule, CCH relevée au passage et
 * envoi au serveur.
 */
public class BarreauManageur implements IBarreauManager {

	private static final String LOGCAT_TAG = "BarreauManageur";

	private static final String NOM_BASE = "BarreauxVH";
	private static final int VERSION_BASE = 1;

	/** Distance maximale (m) entre la position et le tracé d'un barreau. */
	static final double DISTANCE_MAX_METRES = 30;

	/** 1 m vaut environ 8.983e-6 degré de latitude. */
	private static final double DEGRES_PAR_METRE = 8.983156581409856e-06;

	private final Context context;

	private SQLiteDatabase bd;

	private List<BarreauVH> barreaux;

	/** Barreaux parcourus depuis la prise de service. */
	private final Set<String> passages = new HashSet<String>();

	BarreauManageur(Context context) {
		this.context = context;
	}

	/**
	 * Barreaux montrés à l'écran de saisie : ceux rangés dans un groupe.
	 */
	public static boolean estFiltre(BarreauVH b) {
		return b.getIdGroupe() != null && b.getIdGroupe().length() > 0;
	}

	/**
	 * The database opens once and the table is read into memory once; both stay until closeDB.
	 */
	@Override
	public synchronized void loadDB() {
		if (bd == null) {
			bd = new SQLiteOpenHelper(context, NOM_BASE, null, VERSION_BASE) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE barreau (id TEXT PRIMARY KEY, xmin REAL, ymin REAL, xmax REAL, ymax REAL, objet BLOB)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					// A version change drops every stored barreau.
					db.execSQL("DROP TABLE IF EXISTS barreau");
					onCreate(db);
				}
			}.getWritableDatabase();
		}
		if (barreaux == null) {
			barreaux = new ArrayList<BarreauVH>();
			Cursor c = bd.rawQuery("SELECT objet FROM barreau", null);
			while (c.moveToNext()) {
				barreaux.add((BarreauVH) deserialiser(c.getBlob(0)));
			}
			c.close();
		}
	}

	@Override
	public synchronized void closeDB() {
		if (bd != null) {
			bd.close();
			bd = null;
		}
		barreaux = null;
	}

	@Override
	public synchronized boolean aBarreau() {
		loadDB();
		// This tests the memory copy; aBarreauEnBase counts the table rows.
		return !barreaux.isEmpty();
	}

	@Override
	public synchronized boolean aBarreauEnBase() {
		loadDB();
		Cursor c = bd.rawQuery("SELECT count(*) FROM barreau", null);
		c.moveToFirst();
		boolean aBarreau = c.getInt(0) > 0;
		c.close();
		return aBarreau;
	}

	/**
	 * @return le barreau dont le tracé passe au plus près de la position, à moins de
	 *         DISTANCE_MAX_METRES ; null sinon
	 */
	@Override
	public synchronized BarreauVH getBarreauVH(Position pos) {
		if (pos == null) {
			return null;
		}
		BarreauVH plusProche = null;
		double distanceMin = DISTANCE_MAX_METRES;
		// The half-side is 30 × 8.983e-6 × 2 ≈ 5.39e-4 degree. Doubling covers longitude up to 60°
		// latitude, where a metre spans twice as many degrees.
		for (BarreauVH b : getBarreaux(pos.getX(), pos.getY(), DISTANCE_MAX_METRES * DEGRES_PAR_METRE * 2, 0)) {
			double d = distance(pos, b);
			// The search starts at 30 m, so only barreaux within that distance can win; on a tie
			// the later one wins.
			if (d <= distanceMin) {
				distanceMin = d;
				plusProche = b;
			}
		}
		return plusProche;
	}

	/**
	 * Distance (m) de la position au tracé, sur un plan local en mètres autour de la position.
	 */
	private static double distance(Position pos, BarreauVH b) {
		// Metres per degree: at 45° kx ≈ 0.7071 / 8.983e-6 ≈ 78 700, and ky ≈ 111 300 at any
		// latitude.
		double kx = Math.cos(Math.toRadians(pos.getY())) / DEGRES_PAR_METRE;
		double ky = 1 / DEGRES_PAR_METRE;
		float[] x = b.getX();
		float[] y = b.getY();
		List<double[]> trace = new ArrayList<double[]>();
		// x and y must be the same length; the position becomes the origin (0, 0).
		for (int i = 0; i < x.length; i++) {
			trace.add(new double[] { (x[i] - pos.getX()) * kx, (y[i] - pos.getY()) * ky });
		}
		return GeometryUtils.pointToLineDist(0, 0, trace);
	}

	/**
	 * Les barreaux sont enregistrés localement puis envoyés au serveur sur un autre thread ; ceux
	 * que le serveur a reçus ne sont plus marqués modifiés.
	 */
	@Override
	public void sauvegarderBarreauVH(final List<BarreauVH> liste, final boolean isTerminer, final boolean isPrint) {
		// Each barreau is marked and stored before sending, so a failed send leaves it marked for
		// the next save.
		for (BarreauVH b : liste) {
			b.setMisAJour(true);
			updateBarreauVH(b);
		}
		new Thread("EnvoiBarreaux") {
			@Override
			public void run() {
				SynchroControleur.BarreauxVHRequete requete = new SynchroControleur.BarreauxVHRequete();
				final List<byte[]> envoyes = new ArrayList<byte[]>();
				synchronized (BarreauManageur.this) {
					for (BarreauVH b : liste) {
						// Each barreau is serialised under the lock as a snapshot of what is sent.
						envoyes.add(serialiser(b));
					}
				}
				requete.barreaux = new ArrayList<BarreauVH>(liste);
				requete.terminer = isTerminer;
				requete.imprimer = isPrint;
				requete.depuis = Long.MAX_VALUE;
				requete.zoneRoutiere = ConfigurationControleurFactory.getInstance().getZoneRoutiere();
				requete.centre = ConfigurationControleurFactory.getInstance().getCentre();
				if (new HttpCommunication().envoyer(requete) != null) {
					synchronized (BarreauManageur.this) {
						for (int i = 0; i < liste.size(); i++) {
							BarreauVH b = liste.get(i);
							// A barreau changed during the request differs from its snapshot and
							// stays marked for the next save.
							if (Arrays.equals(envoyes.get(i), serialiser(b))) {
								b.setMisAJour(false);
								updateBarreauVH(b);
							}
						}
					}
					Log.d(LOGCAT_TAG, liste.size() + " barreaux envoy\u00e9s");
				} else {
					Log.e(LOGCAT_TAG, "Envoi des barreaux impossible, ils restent \u00e0 envoyer");
				}
			}
		}.start();
	}

	@Override
	public synchronized List<BarreauVH> getBarreauxVH() {
		loadDB();
		// Only the list is copied; its barreaux are the same objects as in the memory copy.
		return new Vector<BarreauVH>(barreaux);
	}

	/**
	 * @return les barreaux par groupe puis par libellé
	 */
	@Override
	public synchronized List<BarreauVH> getBarreauxVHOrdered() {
		List<BarreauVH> liste = getBarreauxVH();
		Collections.sort(liste, new Comparator<BarreauVH>() {
			@Override
			public int compare(BarreauVH a, BarreauVH b) {
				// A null group or libellé compares as the text "null".
				int c = String.valueOf(a.getIdGroupe()).compareTo(String.valueOf(b.getIdGroupe()));
				return c != 0 ? c : String.valueOf(a.getLibelle()).compareTo(String.valueOf(b.getLibelle()));
			}
		});
		return liste;
	}

	/**
	 * Enregistre le barreau (ajout ou remplacement, par son identifiant).
	 */
	@Override
	public synchronized void updateBarreauVH(BarreauVH barreau) {
		loadDB();
		ContentValues values = new ContentValues();
		values.put("id", barreau.getId());
		float[] x = barreau.getX();
		float[] y = barreau.getY();
		// Without points the bounds stay NULL; supprimerBarreauVHNonLocalises finds these rows by
		// xmin IS NULL.
		if (x != null && y != null && x.length > 0) {
			float xmin = x[0], xmax = x[0], ymin = y[0], ymax = y[0];
			for (int i = 1; i < x.length; i++) {
				xmin = Math.min(xmin, x[i]);
				xmax = Math.max(xmax, x[i]);
				ymin = Math.min(ymin, y[i]);
				ymax = Math.max(ymax, y[i]);
			}
			values.put("xmin", xmin);
			values.put("xmax", xmax);
			values.put("ymin", ymin);
			values.put("ymax", ymax);
		}
		values.put("objet", serialiser(barreau));
		// replace inserts the row, or overwrites the one with the same id.
		bd.replace("barreau", null, values);
		// The memory copy follows the table: same id replaced, otherwise appended.
		for (int i = 0; i < barreaux.size(); i++) {
			if (barreaux.get(i).getId().equals(barreau.getId())) {
				barreaux.set(i, barreau);
				return;
			}
		}
		barreaux.add(barreau);
	}

	@Override
	public synchronized void resetBD() {
		loadDB();
		bd.delete("barreau", null, null);
		// Clearing the table also forgets the passages.
		barreaux.clear();
		passages.clear();
	}

	@Override
	public synchronized void resetPassageBarreaux() {
		passages.clear();
	}

	/**
	 * @return les barreaux dont l'emprise touche le carré de demi-côté delta (degrés) autour de
	 *         (x, y) ; samp n'est pas utilisé
	 */
	@Override
	public synchronized List<BarreauVH> getBarreaux(double x, double y, double delta, double samp) {
		loadDB();
		List<BarreauVH> liste = new ArrayList<BarreauVH>();
		// Rows with NULL bounds never match, so barreaux without a trace are never returned.
		Cursor c = bd.rawQuery("SELECT objet FROM barreau WHERE xmax >= ? AND xmin <= ? AND ymax >= ? AND ymin <= ?",
				new String[] { Double.toString(x - delta), Double.toString(x + delta), Double.toString(y - delta), Double.toString(y + delta) });
		while (c.moveToNext()) {
			BarreauVH lu = (BarreauVH) deserialiser(c.getBlob(0));
			// l'objet en mémoire porte les modifications en cours
			for (BarreauVH b : barreaux) {
				if (b.getId().equals(lu.getId())) {
					lu = b;
				}
			}
			liste.add(lu);
		}
		c.close();
		return liste;
	}

	/**
	 * La CCH roulée est portée sur le barreau sous le véhicule quand elle change son état, ou
	 * quand elle est forcée au premier passage sur ce barreau depuis la prise de service.
	 * 
	 * @return le barreau sous la position, marqué modifié s'il a changé ; null s'il n'y en a pas
	 */
	@Override
	public synchronized BarreauVH miseAJour(Position position, String cch, boolean force) {
		BarreauVH b = getBarreauVH(position);
		if (b == null) {
			return null;
		}
		// add is true only the first time this id is passed since service start or
		// resetPassageBarreaux.
		boolean premierPassage = passages.add(b.getId());
		// cch must not be null. The passage is recorded even when force is false.
		if (!cch.equals(b.getStatus()) || (force && premierPassage)) {
			b.setStatus(cch);
			b.setCch(cch);
			b.setMajDate(new Date());
			b.setMisAJour(true);
			updateBarreauVH(b);
		}
		return b;
	}

	@Override
	public synchronized void supprimerBarreauVHNonLocalises() {
		loadDB();
		bd.delete("barreau", "xmin IS NULL", null);
		// Removing from the end keeps the remaining indexes valid.
		for (int i = barreaux.size() - 1; i >= 0; i--) {
			if (barreaux.get(i).getX() == null || barreaux.get(i).getX().length == 0) {
				barreaux.remove(i);
			}
		}
	}

	@Override
	public synchronized boolean supprimerBarreauVH(BarreauVH barreau, boolean updateFinTrainee) {
		loadDB();
		for (int i = barreaux.size() - 1; i >= 0; i--) {
			if (barreaux.get(i).getId().equals(barreau.getId())) {
				barreaux.remove(i);
			}
		}
		// True only if a row with this id existed in the table.
		return bd.delete("barreau", "id=?", new String[] { barreau.getId() }) > 0;
	}

	/**
	 * Used for storage and for change detection after sending; any failure becomes an
	 * IllegalStateException.
	 */
	private static byte[] serialiser(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException("Barreau non s\u00e9rialisable", e);
		}
	}

	private static Object deserialiser(byte[] blob) {
		try {
			return new ObjectInputStream(new ByteArrayInputStream(blob)).readObject();
		} catch (Exception e) {
			throw new IllegalStateException("Barreau illisible", e);
		}
	}
}
