package symelin.donctr;

import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * Table de la base vectorielle de l'ancienne cartographie. Même lecture que
 * {@link FichierDonContSqlite}, le type de géométrie (point, ligne, surface) étant lu dans la table
 * <code>geometry_columns</code> de la base quand elle existe (ligne par défaut).
 */
public class FichierDonContSql extends FichierDonContSqlite {

	private static final String LOGCAT_TAG = FichierDonContSql.class.getSimpleName();

	/**
	 * @param fichier        base de données, la base vectorielle par défaut si null
	 * @param nomTable       nom de la table
	 * @param projection     projection de la table
	 * @param pkId           nom de la clé primaire
	 * @param columnsIgnored colonnes à ne pas lire (peut être null)
	 */
	public FichierDonContSql(File fichier, String nomTable, int projection, String pkId, List<String> columnsIgnored) {
		super(fichier, nomTable, projection, pkId, columnsIgnored);
		// Reading geometry_columns is optional. A missing table or column, or a null type, throws
		// and is only logged, and then setGeometryType is not called.
		try {
			// The table name is compared case-insensitively on both sides.
			Cursor cursor = db.rawQuery("SELECT geometry_type FROM geometry_columns WHERE lower(f_table_name) = lower(?)",
					new String[] { nomTable });
			// Only the first matching row counts. If no row matches, the geometry type is left
			// unchanged.
			if (cursor.moveToFirst()) {
				setGeometryType(getTypeGeometrie(cursor.getString(0)));
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(LOGCAT_TAG, "Pas de type de géométrie pour " + nomTable, e);
		}
	}

	/**
	 * Type symelin (p, l, s) d'un type de géométrie SpatiaLite, en code (1 à 6) ou en texte
	 */
	private static char getTypeGeometrie(String type) {
		// Codes 1 and 4, or names ending in POINT (so MULTIPOINT too), give 'p'. Codes 3 and 6, or
		// names ending in POLYGON, give 's'. Anything else, lines included, gives 'l'.
		String t = type.trim().toUpperCase();
		if (t.equals("1") || t.equals("4") || t.endsWith("POINT")) {
			return 'p';
		}
		if (t.equals("3") || t.equals("6") || t.endsWith("POLYGON")) {
			return 's';
		}
		return 'l';
	}
}
