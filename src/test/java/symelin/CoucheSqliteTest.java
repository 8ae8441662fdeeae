/*
 * Runs under Robolectric so the Android SQLite classes work on the JVM. A point contour file is
 * paired with a SQLite table whose row keys match the entity numbers. Adding, changing and
 * removing entities through the layer must keep the table, the contour and the labels in step. A
 * second table with a geometry blob column checks which columns become values and header entries.
 */
package symelin;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import symelin.donctr.FichierDonContSqlite;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Couche sur le fichier contour points.ctr (A, B, C) et une table SQLite (FichierDonContSqlite)
 * dont l'enregistrement n (PK_UID n) va avec l'entité n.
 */
@RunWith(RobolectricTestRunner.class)
public class CoucheSqliteTest {

	static {
		// Headless mode is needed because the layer is built with AWT colours and fonts.
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void etiqueteAjouteModifieEtSupprimeParLaTable() throws Exception {
		File base = new File(RuntimeEnvironment.getApplication().getCacheDir(), "points.sqlite");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(base, null);
		db.execSQL("CREATE TABLE points (PK_UID INTEGER PRIMARY KEY, nom TEXT, hauteur TEXT)");
		for (int i = 0; i < 3; i++)
			db.execSQL("INSERT INTO points VALUES (?, ?, ?)", new Object[] { i, "P" + "ABC".charAt(i), "" + i });
		// Closed so FichierDonContSqlite opens the file itself.
		db.close();
		FichierDonContSqlite don = new FichierDonContSqlite(RuntimeEnvironment.getApplication(), base, "points");
		FichierContFichierString cont = new FichierContFichierString(FichierContFichierStringTest.chemin("points.ctr"));
		// The label column is looked up by name, so labels come from "nom".
		CoucheStatiqueD couche = new CoucheStatiqueD(new LiensCD(cont, don, null), "points", don.getNumVar("nom"),
				Color.yellow, Color.black, 8, null, new Font("Dialog", Font.PLAIN, 10), Color.black);
		assertEquals("PB", couche.getEtiquette(1));

		// Adds entity 3 with a one-point geometry at (70, 30); the table grows to four rows.
		couche.ajouteEntite(3, new String[] { "PD", "3" }, "D", new float[] { 70 }, new float[] { 30 });
		assertEquals(4, don.getNbval());
		assertEquals("PD", couche.getEtiquette(3));

		couche.modifieEntite(3, new String[] { "PE", "5" }, new float[] { 30 }, new float[] { 70 });
		assertArrayEquals(new String[] { "PE", "5" }, don.getEnreg(3).getValeurs());
		// Updating the entity also moves its point in the contour, here to x = 30.
		assertEquals(30f, cont.getX(3)[0], 0f);

		couche.supprimeEntite(0);
		assertEquals(3, don.getNbval());
		assertEquals(3, cont.getNbent());
		// After entity 0 is removed the others shift down one: PB goes from 1 to 0, and PE from 3
		// to 2.
		assertEquals("PB", couche.getEtiquette(0));
		assertEquals("PE", couche.getEtiquette(2));
	}

	@Test
	public void litLesEnregistrementsEtLEnteteDUneTableAGeometrie() throws Exception {
		File base = new File(RuntimeEnvironment.getApplication().getCacheDir(), "geo.sqlite");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(base, null);
		db.execSQL("CREATE TABLE bornes (PK_UID INTEGER PRIMARY KEY, nom TEXT, geometry BLOB, hauteur TEXT)");
		db.execSQL("INSERT INTO bornes VALUES (1, 'PA', x'00', '2')");
		db.close();
		FichierDonContSqlite don = new FichierDonContSqlite(RuntimeEnvironment.getApplication(), base, "bornes");
		// The geometry blob is skipped, so only nom and hauteur appear, in table order.
		assertArrayEquals(new String[] { "PA", "2" }, don.getAllEnreg()[0].getValeurs());
		assertArrayEquals(new String[] { "nom", "hauteur" }, (String[]) don.getEntete().get(0));
		don.supprimeEntite(1);
		// Removing entity 1, the only row, leaves the table empty.
		assertEquals(0, don.getNbval());
	}
}
