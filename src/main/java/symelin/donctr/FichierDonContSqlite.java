/*
 * Gives read and write access to one SQLite attribute table and its two companion tables,
 * nomTable_localisation (x, y, id_geometry and indice for each vertex of each entity) and
 * nomTable_bounds_localisation (minx, miny, maxx, maxy for each entity). The constructor opens the
 * database, lists the table's columns into tabvar and ensures an index on the vertex table, so
 * every record method depends on that setup. Record reads go through cursorToEnregistrement, which
 * maps cursor columns onto tabvar positions. Spatial searches first filter candidates on the
 * bounds table, then measure distances on the vertices with GeometryUtils. Most failures are
 * logged and give an empty result, -1 or null instead of an exception.
 */
package symelin.donctr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import symelin.Colonne;
import symelin.Enregistrement;
import symelin.EntGeo;
import symelin.ExceptAtlas;
import symelin.Variable;
import symelin.android.CartoInfo;
import symelin.entgeo.EntGeoSQL;
import symelin.localisation.GeometryUtils;
import symelin.localisation.MetierLocalisation;

import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;

import commun.UnPoint;

import gls.geometry.GeoPoint;
import gls.geometry.GeoPoints;
import gls.geometry.Geometry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Each instance binds one table name (held in both nom and nomTable) to one database handle;
 * tabvar lists the attribute columns in table order, minus the key, the "geometry" column and
 * ignored names, and record building relies on that order.
 */
public class FichierDonContSqlite implements IFichierDonContSql {
    protected Variable[] tabvar;

    /**
     * Name of the key column: it is left out of tabvar, used in the WHERE clause of single-record
     * reads, updates and deletes, and parsed as an int to give each Enregistrement its number.
     */
    private String PK_ID;

    /**
     * Nombre de variables
     */
    private int nbvar;

    protected String nom;

    /**
     * Tableau des entités
     */
    protected EntGeo[] tabent;

    /**
     * Nombre d'entités géographiques
     */
    protected int nbent;

    protected int nbseg;

    /**
     * Key column name used by every constructor that takes no pk_id argument.
     */
    private static String PK_ID_DEFAUT = "PK_UID";

    /**
     * Extent of the layer; getAmpliL and getAmpliH are differences of these values.
     */
    protected float minx, miny, maxx, maxy;

    /**
     * Starts as the shared String comparator and can be replaced through setComparateur.
     */
    protected Comparator comparateur=COMPARATEUR;

    private String nomTable;

    /**
     * Orders two Strings with String.compareTo, so "A" before "B" gives a negative result; any
     * pair that is not two Strings throws ClassCastException, so the default comparator suits
     * String collections only.
     */
    private static Comparator COMPARATEUR =new Comparator() {

        @Override
        public int compare(Object arg0, Object arg1) {
            if (arg0 instanceof String && arg1 instanceof String) {
                return ((String)arg0).compareTo((String)arg1);

            } else {
                throw new ClassCastException();
            }
        }
    };


    /**
     * Geometry column name excluded from tabvar and from record values; String.equals is
     * case-sensitive, so a column spelled differently is not excluded.
     */
    private static final String GEOMETRY = "geometry";
    /**
     * Log tag is the simple class name, so log lines read "FichierDonContSqlite".
     */
    private static final String LOGCAT_TAG =  FichierDonContSqlite.class.getSimpleName();
    protected int longeur;
    protected InputStream is;
    /**
     * Projection code given at construction; read by estProjectionUTM and by
     * getEntGeoSQLInBBoxSimple to decide whether to convert box centres.
     */
    protected int projection;
    /**
     * Geometry kind used by the proximity searches: 's' selects polygon distance, any other value
     * selects point or polyline distance; the constructor sets 'l'.
     */
    protected char type;
    private boolean enPointille;
    /**
     * Column names to leave out of tabvar and out of each record's values; a null list means
     * nothing is ignored.
     */
    protected List<String> columnsIgnored;

    /**
     * Opened read-write in the constructor; if opening failed it stays null, and later queries
     * throw inside their try blocks, where the exception is logged.
     */
    protected SQLiteDatabase db;

    /**
     * Constructeur
     */
    public FichierDonContSqlite(Context context,File fichier,String nomCompte  ) {
        // Uses projection 32630, key PK_UID and an empty ignore list; 32630 lies inside the range
        // tested by estProjectionUTM, so that method returns true for such an instance.
        this(context,fichier, nomCompte, 32630, PK_ID_DEFAUT,new Vector());
    }

    public FichierDonContSqlite(Context context,File fichier,String nomCompte , int projection  ) {
        this(context,fichier, nomCompte, projection, PK_ID_DEFAUT,new Vector());
    }

    public FichierDonContSqlite(Context context,File fichier,String nomCompte , int projection , String pk_id ) {
        this(context,fichier, nomCompte, projection, pk_id,new Vector());
    }

    public FichierDonContSqlite(File fichier,String nomCompte , int projection , String pk_id, List<String> columnsIgnored ) {
        // Takes its Context from PrismUtils.getPrismContext() and passes the other arguments on
        // unchanged.
        this(PrismUtils.getPrismContext(),fichier, nomCompte, projection, pk_id, columnsIgnored);
    }

    /**
     * Constructeur
     *
     * @param fichier
     *            base de données, la base vectorielle par défaut si null
     * @param nomCompte
     *            nom de la table
     */
    public FichierDonContSqlite(Context context, File fichier, String nomCompte , int projection, String pk_id, List<String> columnsIgnored) {

        // nom and nomTable receive the same value; some SQL builders use nom (supprimeEntite,
        // miseAJour, the index helpers) and the others use nomTable, so both must keep naming the
        // same table.
        this.nom=nomCompte;
        this.nomTable=nomCompte;

        this.projection=projection;
        this.PK_ID=pk_id;
        this.columnsIgnored=columnsIgnored;
        // Default geometry kind is polyline, so proximity searches use point or line distance
        // until setGeometryType('s') is called.
        type='l';

        try {
            if (fichier == null || fichier.equals("")) {
                // With no file, the database is the vector map file found by
                // MetierLocalisation.getDatabaseName, with the suffix "_v" followed by the vector
                // map version.
                db = SQLiteDatabase.openDatabase(MetierLocalisation.getDatabaseName(CartoInfo.VECTORIELLE, "_v"
                        + PrismUtils.getCartoVectorielleVersion()).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            } else {
                db = SQLiteDatabase.openDatabase(fichier.toString(), null, SQLiteDatabase.OPEN_READWRITE);
            }

        } catch (Exception e) {
            // Nothing to do, will throw an Excaption during query later.
            Log.e(LOGCAT_TAG, "", e);
        }

        // Order matters: tabvar must be filled before any record method runs, since they all index
        // it; each step catches and logs its own errors, so construction succeeds even on a
        // missing table, leaving tabvar empty.
        initialisationVariable();
        verificationIndex();
    }

    /**
     * For table "t" this runs CREATE INDEX IF NOT EXISTS "i_t_localisation" ON "t_localisation"
     * ("id_t"), the column that every per-entity vertex query filters on; IF NOT EXISTS makes
     * repeated construction harmless, and a missing vertex table is only logged.
     */
    private void verificationIndex() {
        final String SQL_QUERY = "CREATE INDEX IF NOT EXISTS \"i_" + nomTable + "_localisation" + "\" ON \"" + nomTable + "_localisation\" (\"id_" + nomTable
                + "\")";
        try {
            db.execSQL(SQL_QUERY);
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
    }

    /**
     * Builds "prism_carto_" + road zone + suffixe + "." + extension under the system storage
     * folder's "carto" directory, which it creates first; for zone "Z", suffix "_v2" and extension
     * "db" it looks for prism_carto_Z_v2.db and, if absent and rechercheAllZone is set, returns
     * prism_carto_Z.db whether or not that file exists.
     */
    public static File getDatabaseName(String extension, String suffixe, boolean rechercheAllZone) {
        final String databaseFileName="prism_carto_"+ConfigurationControleurFactory.getInstance().getZoneRoutiere().concat(suffixe).concat(".").concat(extension);
        final String cheminStockageCarto= PrismUtils.getCheminStockageSystem() + File.separator + "carto" + File.separator;
        new File(cheminStockageCarto).mkdirs();
        File databaseFile=new File(cheminStockageCarto,databaseFileName);
        if(!databaseFile.exists() && rechercheAllZone){
            databaseFile=new File(cheminStockageCarto,"prism_carto_"+ConfigurationControleurFactory.getInstance().getZoneRoutiere().concat(".").concat(extension));
        }
        return databaseFile;
    }

    /**
     * Returns the table name, not a file path.
     */
    public String getNomFichier() {
        return nomTable;
    }

    /**
     * Lecture du nom
     */
    public String getNom() {
        return nomTable;
    }


    /**
     * Counts tabvar directly; the nbvar field is refreshed only by getEntete.
     */
    public int getNbvar() {
        return tabvar.length;
    }

    /**
     * Initialisation des variables
     *
     */
    public void initialisationVariable2() {
        // Alternative column discovery from the result set of a one-row SELECT *; every column
        // kept becomes a text variable ('C', length 255), and an empty table yields an empty
        // tabvar because moveToFirst fails.
        String sql = "SELECT * FROM " + nomTable + " LIMIT 1";
        String[] selectionArgs = new String[] {};
        List vars = new Vector();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    for (int i1 = 0; i1 < cursor.getCount(); i1++) {
                        String colName = cursor.getColumnName(i1);
                        if (!aIgnorer(columnsIgnored, colName) && !colName.equals(PK_ID) && !colName.equals("Geometry")) {
                            vars.add(new Variable(this, colName, colName, 'C', 255, 0, 0));
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }

        tabvar = (Variable[]) vars.toArray(new Variable[vars.size()]);
    }

    /**
     * Exact, case-sensitive match against the list; a null list ignores nothing.
     */
    private boolean aIgnorer(List<String> listeItem, String field) {
        if (listeItem != null) {
            for (String s : listeItem) {
                if (field.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Double les apostrophes d'une valeur placée entre quotes dans une requête
     */
    private static String echapper(String valeur) {
        // Doubles each apostrophe so a value stays inside a quoted SQL literal, e.g. O'Hara
        // becomes O''Hara; null is returned as null, and concatenating it into a literal produces
        // the text 'null'.
        return valeur == null ? null : valeur.replaceAll("'", "''");
    }

    public void initialisationVariable() {
        String sql = "PRAGMA table_info( " + nomTable+" );";
        String[] selectionArgs = new String[] {};
        List vars = new Vector();
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                do {

                    String colName = cursor.getString(1);
                    if ((columnsIgnored == null || !aIgnorer(columnsIgnored, colName)) && !colName.equals(PK_ID)
                            && !colName.equals(GEOMETRY)) {
                        vars.add(new Variable(this, colName, colName, 'C', 255, 0, 0));
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }

        tabvar = (Variable[]) vars.toArray(new Variable[vars.size()]);
    }

    /**
     * Row count of the attribute table, read as a double and truncated to int; -1 when the query
     * fails, for instance on a null database.
     */
    public int getNbval() {
        String sql = "SELECT COUNT(*) FROM " + nomTable;
        String[] selectionArgs = new String[] {};
        int nbreCount = -1;
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    nbreCount = new Double(cursor.getDouble(0)).intValue();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
        return nbreCount;
    }


    /**
     * No bounds check: an index outside tabvar throws ArrayIndexOutOfBoundsException.
     */
    public Variable getVar(int i) {
        return tabvar[i];
    }

    /**
     * Recherche du numéro d'une variable
     *
     * @param s
     *            nom d'une variable
     *
     * @return numéro de la variable
     */
    public int getNumVar(String s) {
        // Linear search returning the first exact name match, or -1, which the index-based methods
        // cannot take without an ArrayIndexOutOfBoundsException.
        for (int i1 = 0; i1 < tabvar.length; i1++) {
            if (tabvar[i1].getNom().equals(s)) {
                return i1;
            }
        }
        return -1;
    }

    /**
     * Recherche d'une variable
     *
     * @param s
     *            nom d'une variable
     *
     * @return variable ou null si non trouvé
     */
    public Variable getVar(String s) {
        // Same search as getNumVar but returns the Variable itself, or null.
        for (Variable tabvar2 : tabvar) {
            if (tabvar2.getNom().equals(s)) {
                return tabvar2;
            }
        }
        return null;
    }


    /**
     * Reads every value of column tabvar[i] with no ORDER BY, so the row order is whatever SQLite
     * returns; NULL values stay null in the array given to ColonneSQL.
     */
    @Override
    public Colonne getColonne(int i) {
        List<String> resultats = new ArrayList<>();

        String sql = "SELECT " + tabvar[i].getNom() + " FROM " + nomTable;
        String[] selectionArgs = new String[] {};

        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    resultats.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
        resultats.toArray(new String[resultats.size()]);
        return new ColonneSQL(i, (resultats.toArray(new String[resultats.size()])));
    }


    /**
     * Selects distinct values sorted ascending, so rows holding "B", "A", "B" give ["A", "B"]; in
     * SQLite NULL sorts before other values.
     */
    public Colonne getColonne(int i, boolean triee) {
        List<String> resultats = new ArrayList<>();

        String sql = "SELECT DISTINCT (" + tabvar[i].getNom() + ") FROM " + nomTable + " ORDER BY " + tabvar[i].getNom();
        String[] selectionArgs = new String[] {};

        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    resultats.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
        resultats.toArray(new String[resultats.size()]);

        return new ColonneSQL(i, (resultats.toArray(new String[resultats.size()])));
    }

    /**
     * Lecture de tous les enregistrements
     *
     * @return enregistrements de la table
     */

    public Enregistrement[] getAllEnreg() {
        // SELECT * returns columns in declaration order, matching tabvar; a row that fails to
        // convert ends the loop, and the records already read are still returned.
        List<Enregistrement> resultats = new ArrayList<>();
        String sql = "SELECT * FROM " + nomTable;
        String[] selectionArgs = new String[] {};
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    resultats.add(cursorToEnregistrement(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
        return resultats.toArray(new Enregistrement[resultats.size()]);

    }

    /**
     * Walks the cursor columns, skipping ignored, key and geometry columns, and fills valeur in
     * the same order as tabvar, so the cursor must expose the kept columns in tabvar order and no
     * more of them than tabvar holds. The key is parsed with Integer.parseInt, and a non-integer
     * key throws to the caller's catch; without a key column the number stays -1.
     */
    private Enregistrement cursorToEnregistrement(Cursor cursor) {
        String[] valeur = new String[tabvar.length];
        int i0 = 0;
        int pk_uniques = -1;
        for (int i1 = 0; i1 < cursor.getColumnCount(); i1++) {
            if (!aIgnorer(columnsIgnored, cursor.getColumnName(i1)) && !cursor.getColumnName(i1).equals(PK_ID)
                    && !cursor.getColumnName(i1).equals(GEOMETRY)) {
                // Cas particulier de la longueur des dessertes qu'il faut arrondir à l'unité inférieur
                String value = cursor.getString(i1);
                // Only when the fifth kept value (index 4) comes from a column named "longueur" is
                // it truncated: "123.8" becomes "123"; a null value in that slot throws
                // NullPointerException.
                if (i0 == 4 && cursor.getColumnName(i1).equals("longueur")) {
                    valeur[i0++] = "" + new Double(value.trim()).intValue();
                } else {
                    // Other values are trimmed, and null stays null.
                    valeur[i0++] = value != null ? value.trim() : value;
                }
            }
            if (cursor.getColumnName(i1).equals(PK_ID)) {
                pk_uniques = Integer.parseInt(cursor.getString(i1));
            }
        }

        return new Enregistrement(this, pk_uniques, valeur, false);
    }

    /**
     * Lecture d'un enregistrement
     *
     * @param inum
     *            numéro de l'enregistrement
     *
     * @return enregistrement
     */

    public Enregistrement getEnreg(int inum) {
        // Lists the key then every tabvar column explicitly, e.g. "SELECT PK_UID, nom, code FROM t
        // where PK_UID = 7", so the cursor carries exactly what cursorToEnregistrement expects; if
        // several rows match the last one is kept, and none gives null.
        String nomVar = PK_ID;

        for (int i1 = 0; i1 < tabvar.length; i1++) {
            nomVar += ", " + tabvar[i1].getNom();
        }
        String sql = "SELECT " + nomVar + " FROM " + nomTable + " where " + PK_ID + " = " + inum;

        String[] selectionArgs = new String[] {};
        Enregistrement resultats = null;
        Log.d(LOGCAT_TAG, sql);
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    resultats = cursorToEnregistrement(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
        return resultats;

    }

    /**
     * Joins the numbers into an IN list, e.g. {3, 5, 9} gives "PK_UID in (3, 5, 9)"; records come
     * back in database order, not in the order of num, and numbers with no row are simply absent.
     */
    public Enregistrement[] getEnreg(int[] num) {
        List<Enregistrement> resultats = new ArrayList<>();
        String nums = "";
        for (int aNum : num) {
            nums = nums + (nums.equals("") ? "" : ", ") + aNum;
        }
        String sql = "SELECT * FROM " + nomTable + " where " + PK_ID + " in (" + nums + ")";
        String[] selectionArgs = new String[] {};
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    resultats.add(cursorToEnregistrement(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
        return resultats.toArray(new Enregistrement[resultats.size()]);
    }

    /**
     * Lecture des enregistrements
     *
     * @param icol
     *            numéro de la colonne contenant les identifianrs des parcelles
     * @param cles
     *            identifiants des parcelles
     *
     * @return enregistrement comme un tableau de chaines de caractères
     */
    public Enregistrement[] getEnreg(int[] icol, String[] cles) {
        // Pairs icol[i] with cles[i] as equality tests joined by AND, so cles needs at least
        // icol.length entries; icol {0, 2} with cles {"A", "x'y"} gives "nom = 'A' AND code =
        // 'x''y'". An empty icol leaves "WHERE " with nothing after it, the query fails and an
        // empty array is returned.
        List<Enregistrement> resultats = new ArrayList<>();

        String conditions = "";
        for (int i = 0; i < icol.length; i++) {
            conditions += ((conditions.equals("") ? "" : " AND ") + tabvar[icol[i]].getNom() + " = '" + echapper(cles[i]) + "'");
        }

        String sql = "SELECT * FROM " + nomTable + " WHERE " + conditions;

        String[] selectionArgs = new String[] {};
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    resultats.add(cursorToEnregistrement(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
        return resultats.toArray(new Enregistrement[resultats.size()]);

    }

    /**
     * Same as the two-array form, but any = true joins the tests with OR, so a record matching one
     * key is enough.
     */
    public Enregistrement[] getEnreg(int[] icol, String[] cles, boolean any) {
        List<Enregistrement> resultats = new ArrayList<>();
        String conditioncGlobal = any ? " or " : " and ";

        String conditions = "";
        for (int i = 0; i < icol.length; i++) {
            conditions += ((conditions.equals("") ? "" : conditioncGlobal) + tabvar[icol[i]].getNom() + " = '" + echapper(cles[i]) + "'");
        }

        String sql = "SELECT * FROM " + nomTable + " WHERE " + conditions;

        String[] selectionArgs = new String[] {};
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    resultats.add(cursorToEnregistrement(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
        return resultats.toArray(new Enregistrement[resultats.size()]);
    }

    /**
     * Lecture des enregistrements
     *
     * @param cle
     *            identifiant des parcelles
     *
     * @return enregistrement comme un tableau de chaines de caractères
     */
    public Enregistrement[] getEnreg(int icol, String cle) {
        // Single-column form built on the boolean overload.
        return getEnreg(icol, cle, false);
    }

    /**
     * Wraps the single column and key into one-element arrays and uses the AND form.
     */
    public Enregistrement[] getEnreg(int icol, String cle, boolean b) {
        return getEnreg(new int[] { icol }, new String[] { cle }, false);
    }

    /**
     * Retourne une collection des lignes (Parcelles) contenant l'identifiants
     *
     * @param icol
     *            numéro de la colonne contenant l'identifiant
     * @param cles
     *            identifiants des lignes
     *
     * @return lignes (collection de valeurs)
     */
    public Vector getEnregVector(int[] icol, String[] cles) {
        // Vector-returning form that requires all keys to match.
        return getEnregVector(icol, cles, false);
    }

    /**
     * Uses "?" placeholders bound from cles, so no quote escaping is needed here; in
     * selectionArgs[iArg] = cles[iArg++] the left index is evaluated before the increment, so both
     * sides use the same position.
     */
    public Vector getEnregVector(int[] icol, String[] cles, boolean any) {
        Vector vecteur = new Vector();
        String conditioncGlobal = any ? " or " : " and ";

        String conditions = "";
        String[] selectionArgs = new String[icol.length];
        int iArg = 0;
        for (int aIcol : icol) {
            conditions += ((conditions.equals("") ? "" : conditioncGlobal) + tabvar[aIcol].getNom() + " = ?");
            selectionArgs[iArg] = cles[iArg++];
        }

        String sql = "SELECT * FROM " + nomTable + " WHERE " + conditions;
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    vecteur.add(cursorToEnregistrement(cursor));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }

        return vecteur;
    }

    /**
     * Builds parallel column and value lists from tabvar, with valeur aligned by index: tabvar
     * [nom, code] and valeur ["A", "B"] give "INSERT INTO t  (nom,code) values ('A','B')". The key
     * is not supplied, no id is returned, and a failed insert is only logged.
     */
    public void ajouteEnreg(String[] valeur) {
        StringBuffer column = new StringBuffer("(");
        StringBuffer value = new StringBuffer("(");

        for (int i1 = 0; i1 < tabvar.length; i1++) {
            if (!tabvar[i1].getNom().equals(PK_ID) && !tabvar[i1].getNom().equals("Geometry")) {
                column.append((i1 == 0 ? "" : ",") + tabvar[i1].getNom());

                value.append((i1 == 0 ? "" : ",") + "'" + echapper(valeur[i1]) + "'");
            }
        }
        column = column.append(")");
        value = value.append(")");
        String sql = "INSERT INTO " + nomTable + "  " + column + " values " + value;

        String[] selectionArgs = new String[] {};
        try {
            db.execSQL(sql, selectionArgs);
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
    }


    /**
     * Modification d'un enregistrement dans un fichier de donnees
     *
     * @param enreg
     *            enregistrement
     */
    public void modifieEnreg(Enregistrement enreg) {
        // The record's number is used as the key value in the update.
        modifieEnreg(enreg.getNum(), enreg.getValeurs());
    }

    /**
     * Modification d'un enregistrement dans un fichier de donnees
     *
     * @param n
     *            numéro d'ordre de l'enregistrement
     * @param valeur
     *            valeurs comme un tableau de chaines de caractères
     */
    public void modifieEnreg(int n, String[] valeur) {
        // Sets every tabvar column from valeur by index, e.g. "UPDATE t SET  nom='A' , code='B'
        // WHERE PK_UID = 7"; when no row has that key nothing changes and no error is reported.
        StringBuffer setters = new StringBuffer("");
        for (int i1 = 0; i1 < tabvar.length; i1++) {
            setters.append((i1 == 0 ? "" : " , ") + tabvar[i1].getNom() + "='" + echapper(valeur[i1]) + "'");
        }
        String sql = "UPDATE " + nomTable + " SET  " + setters + " WHERE " + PK_ID + " = " + n;

        String[] selectionArgs = new String[] {};
        try {
            db.execSQL(sql, selectionArgs);
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
    }


    /**
     * Deletes one attribute row by key; a missing key deletes nothing, and failures are only
     * logged.
     */
    public void supprimeEnreg(int n) {
        String sql = "DELETE FROM " + nomTable + "  WHERE " + PK_ID + " = " + n;
        String[] selectionArgs = new String[] {};
        try {
            db.execSQL(sql, selectionArgs);
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
    }


    /**
     * Returns four arrays aligned with tabvar, in the order names, comments, types and lengths,
     * and refreshes nbvar as a side effect.
     */
    public Vector getEntete() {
        this.nbvar = tabvar.length;
        String[] nodon = new String[this.nbvar];
        String[] comm = new String[this.nbvar];
        char[] type = new char[this.nbvar];
        int[] longeur = new int[this.nbvar];

        for (int i1 = 0; i1 < this.nbvar; i1++) {
            nodon[i1] = tabvar[i1].getNom();
            comm[i1] = tabvar[i1].getComm();
            type[i1] = tabvar[i1].getType();
            longeur[i1] = tabvar[i1].getLongeur();

        }
        Vector resultat = new Vector();
        resultat.add(nodon);
        resultat.add(comm);
        resultat.add(type);
        resultat.add(longeur);
        return resultat;
    }

    public void creerStructure(String typegeom,String nomGeom,String nodon[],String comm[],char type[],int longeur[]){

    }

    /**
     * Returns the comparator in use, the shared String comparator unless replaced.
     */
    public Comparator getComparateur() {
        return comparateur;
    }

    public void setComparateur(Comparator c) {
        comparateur = c;
    }

    /**
     * Lecture du nombre d'entités
     *
     * @return nombre d'entités géographiques
     */
    public int getNbent() {
        // Returns the nbent field as it stands; no code in this class changes it.
        return nbent;
    }

    /**
     * Lecture du nombre de linestrings
     *
     * @return nombre de linestrings
     */
    public int getNbseg() {
        // Returns the nbseg field as it stands; no code in this class changes it.
        return nbseg;
    }

    /**
     * Lecture du type d'une entite
     *
     * @return type point (p),polyline (l) ou polygon (s)
     */
    public char getType() {
        // 'l' from construction unless setGeometryType changed it.
        return type;
    }

    /**
     * Lecture d'une entité
     *
     * @param n
     *            numéro de l'entité
     *
     * @return entité
     */
    public EntGeo getEnt(int n) {
        // Reads tabent directly with no bounds or null check.
        return tabent[n];
    }

    /**
     * Lecture des coordonnées d'entités
     *
     * @param n
     *            numéro de l'entité
     *
     * @return tableau des abscisses
     */
    public float[] getX(int n) {

        // Runs the full vertex query and keeps only the x array; getY runs the same query again,
        // so the two arrays come from two separate reads.
        List listePoint = getEntSql(n, false);

        return (float[]) listePoint.get(0);
    }


    /**
     * Reads the vertices of entity n in id_geometry then indice order. The inner loop stops on the
     * first row of the next part, already positioned by moveToNext, so the outer loop starts there
     * without losing a row. All parts go into the same lists, so parts g1 (p1, p2) and g2 (p3)
     * give x = [p1, p2, p3]. The result is a two-element list [x array, y array], both empty when
     * the entity has no vertices.
     */
    private List getEntSql(int n, boolean bouding) {
        GregorianCalendar.getInstance().getTimeInMillis();
        final String SQL_QUERY = "SELECT x,y,id_geometry FROM " + nomTable + "_localisation  WHERE id_" + nomTable + " = ? order by id_geometry, indice";
        String[] selectionArgs = new String[] { String.valueOf(n) };

        List<Float> listeX = new Vector<Float>();
        List<Float> listeY = new Vector<Float>();
        try {
            Cursor cursor = db.rawQuery(SQL_QUERY, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    int id_geometry=cursor.getInt(2);
                    do {
                        listeX.add(new Float((float) cursor.getDouble(0)));
                        listeY.add(new Float((float) cursor.getDouble(1)));
                    } while (cursor.moveToNext()&&cursor.getInt(2)==id_geometry);

                } while (!cursor.isAfterLast());
            }
            cursor.close();

        }catch(Exception e)
        {
            Log.d(LOGCAT_TAG, "",e);
        }

        float[] tabx=new float[listeX.size()];
        float[] taby=new float[listeY.size()];

        // Converts the Float lists into primitive arrays of equal length.
        for (int i=0;i<listeX.size();i++)
        {
            tabx[i]=listeX.get(i);
            taby[i]=listeY.get(i);
        }

        List resultat=new Vector();
        resultat.add(tabx);
        resultat.add(taby);

        return resultat;
    }


    /**
     * Lecture des coordonnées d'entités
     *
     * @param n
     *            numéro de l'entité
     *
     * @return tableau des ordonnées
     */
    public float[] getY(int n) {
        // Second read of the same vertices, keeping only the y array.
        List listePoint = getEntSql(n, false);

        return (float[]) listePoint.get(1);
    }


    /**
     * Lecture de la valeur maximum de X
     *
     * @return valeur maximum de X
     */
    public float getMaxx() {
        return maxx;
    }

    /**
     * Lecture de la valeur minimum de X
     *
     * @return valeur minimum de X
     */
    public float getMinx() {
        return minx;
    }

    /**
     * Lecture de la valeur maximum de Y
     *
     * @return valeur maximum de Y
     */
    public float getMaxy() {
        return maxy;
    }

    /**
     * Lecture de la valeur minimum de Y
     *
     * @return valeur minimum de Y
     */
    public float getMiny() {
        return miny;
    }

    /**
     * Lecture de l'amplitude en X
     *
     * @return amplitude en X de l'emprise
     */
    public final float getAmpliL() {
        // Width of the extent, e.g. minx 100 and maxx 350 give 250.
        return maxx - minx;
    }

    /**
     * Lecture de l'amplitude en Y
     *
     * @return amplitude en Y de l'emprise
     */
    public final float getAmpliH() {
        return maxy - miny;
    }

    /**
     * Test si une entit\u00E9 est \u00E0 moins d"une certaine distance d"un point
     *
     * @param ient
     *            num\u00E9ro de l"entit\u00E9
     * @param x
     *            position en X du point
     * @param y
     *            position en X du point
     * @param distmin
     *            distance
     *
     * @return distance du point \u00E0 l"entit\u00E9 si l"entit\u00E9 est \u00E0 moins de
     *         distmin, -1 sinon
     */
    public double estDedans(int ient, float x, float y, double distmin) {
        Log.d(LOGCAT_TAG,"NOT IMPLEMENTAIED");
        return -1;
    }

    /**
     * Recherche du numero d'une entite en un point
     *
     * @param x
     *            position en X du point
     * @param y
     *            position en Y du point
     * @param dist
     *            distance limite de selection d'une entite
     *
     * @return numero de l'entite, -1 si non trouve
     */
    public int getNumEntXY(float x, float y, double dist) {
        Log.d(LOGCAT_TAG,"NOT IMPLEMENTAIED");
        return -1;
    }

    /**
     * Recherche du numero d'une entite en un point
     *
     * @param x
     *            position en X du point
     * @param y
     *            position en Y du point
     * @param dist
     *            distance limite de selection d'une entite
     *
     * @return numero d'entite, distance
     */
    public Object[] getNumEntXYAndDistance(float x, float y, double dist) {
        // Returns the first match of the full search, which is the first in query order and not
        // necessarily the nearest, as {Integer id, Double distance}; with no match it returns {-1,
        // -1.0}.
        Object[] result= getAllNumEntXYAndDistance(x, y, dist);
        if (((Vector)result[0]).isEmpty()) {
            return new Object[] {-1, -1.0};
        }
        return new Object[] {((Vector)result[0]).get(0),((Vector)result[1]).get(0)};
    }

    /**
     * Recherche du numero d'une entite en un point
     *
     * @param x
     *            position en X du point
     * @param y
     *            position en Y du point
     * @param dist
     *            distance limite de selection d'une entite
     *
     * @return numero de l'entite, distance
     */
    public Object[] getAllNumEntXYAndDistance(float x, float y, double dist) {
        // Uses the two-stage search in getAllNumEntXYAndDistanceV1.
        return getAllNumEntXYAndDistanceV1(x, y, dist );
    }

    /**
     * Stage one keeps the ids whose bounds, widened by dist on every side, strictly contain the
     * point: with minx 100, maxx 200 and dist 5, xM 203 passes because 95 < 203 < 205. Stage two
     * loads each candidate's vertices and measures each id_geometry part separately, so an entity
     * with two parts within dist appears twice. The query runs before the try block, so a failure
     * there reaches the caller instead of being logged.
     */
    public Object[] getAllNumEntXYAndDistanceV1(float xM, float yM, double dist) {
        double startDate = GregorianCalendar.getInstance().getTimeInMillis();
        String sqlQuery="SELECT id_" + nomTable+" FROM " + nomTable + "_bounds_localisation WHERE (minx-" + dist + ") < " + xM + " and " + xM + " < (maxx + " + dist
                + ") and (miny-" + dist + ") < " + yM + " and " + yM + " < (maxy+" + dist + ")";
        String[] selectionArgs = new String[] {};

        Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);

        Vector numEntites=new Vector();
        Vector distance=new Vector();

        try {
            if (cursor.moveToFirst()) {
                do {
                    int id_par= cursor.getInt(0);

                    String sqlQuery2="SELECT x,y,id_geometry FROM " + nomTable + "_localisation  WHERE id_" + nomTable + " = ? order by id_geometry, indice";
                    String[] selectionArgs2 = new String[] { String.valueOf(id_par) };
                    Cursor cursor2 = db.rawQuery(sqlQuery2, selectionArgs2);

                    if (cursor2.moveToFirst()) {
                        do{
                            int id_geometry= cursor2.getInt(2);
                            List positionGeoPoint=new ArrayList();
                            do{
                                double[] position = new double[] { cursor2.getDouble(0), cursor2.getDouble(1) };
                                positionGeoPoint.add(position);
                            } while (cursor2.moveToNext()&&cursor2.getInt(2)==id_geometry);



                            // Recherche du point de la parcelle le plus proche du point de recherche
                            double resultatDistance;

                            // polygone
                            if (type == 's') {
                                resultatDistance = GeometryUtils.pointToPolygonDist(xM, yM, positionGeoPoint);
                                // pointToPolygonDist results above zero count as distance 0, and
                                // results at or below zero are negated, so 2.0 gives 0 and -3.5
                                // gives 3.5.
                                if (resultatDistance > 0) {
                                    resultatDistance = 0;
                                } else {
                                    resultatDistance = -1 * resultatDistance;
                                }
                                if (resultatDistance <= dist) {
                                    numEntites.add(id_par);
                                    distance.add(resultatDistance);
                                }
                            } else {
                                // A part with a single vertex uses point-to-point distance; longer
                                // parts use point-to-polyline distance.
                                if (positionGeoPoint.size()==1) {
                                    double[] position = (double[]) positionGeoPoint.get(0);
                                    resultatDistance = (GeometryUtils.distance(xM, yM, new Double(position[0]).floatValue(),
                                            new Double(position[1]).floatValue()));
                                } else {
                                    resultatDistance = (GeometryUtils.pointToLineDist(xM, yM, positionGeoPoint));
                                }
                                if (resultatDistance <= dist) {
                                    numEntites.add(id_par);
                                    distance.add(resultatDistance);
                                }
                            }

                        }while(!cursor2.isAfterLast());
                    }
                    cursor2.close();
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
        // Returns two parallel Vectors, Integer ids and Double distances, that share their
        // indices.
        Object[] resultat=new Object[] {numEntites, distance };
        long endDate=GregorianCalendar.getInstance().getTimeInMillis();
        Log.d(LOGCAT_TAG, "getAllNumEntXYAndDistance total time: " + ( endDate-startDate) + "ms");
        return resultat;
    }

    /**
     * Single-query form of the proximity search: group_concat joins the x values and the y values
     * with ';', one row per entity, and the two strings are split and paired by position before
     * the same distance rules as in V1 are applied. Without per-part grouping, all vertices of an
     * entity are measured as one chain.
     */
    public Object[] getAllNumEntXYAndDistanceV2(float xM, float yM, double dist) {
        double startDate = GregorianCalendar.getInstance().getTimeInMillis();

        Vector numEntites = new Vector();
        Vector distance = new Vector();

        final String SQL_QUERY = "SELECT group_concat(x, ';'),group_concat(y, ';'), id_geometry, id_" + nomTable + " FROM " + nomTable + "_localisation"
                + " b, " + nomTable + " a WHERE  a." + PK_ID + "= b.id_" + nomTable + "AND (minx-" + dist + ") < " + xM + " and " + xM + " < (maxx + " + dist 
                + ") and (miny-" + dist + ") < " + yM + " and " + yM + " < (maxy+" + dist + ") GROUP BY id_" + nomTable + "  ORDER BY b.id_" + nomTable + ",id_geometry, indice";
        String[] selectionArgs = new String[] {};
        try {
            Cursor cursor = db.rawQuery(SQL_QUERY, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    int id_geometry = cursor.getInt(2);
                    int id_par = cursor.getInt(3);
                    String positionsX = cursor.getString(0);
                    String positionsY = cursor.getString(1);
                    // Splitting "1.5;2.5" gives ["1.5", "2.5"]; x and y strings must hold the same
                    // number of values, or the pairing loop throws.
                    String[] positionsStringX = positionsX.split(";");
                    String[] positionsStringY = positionsY.split(";");
                    double[] positionsDoubleX = new double[positionsStringX.length];
                    double[] positionsDoubleY = new double[positionsStringY.length];

                    List positionGeoPoint = new ArrayList();

                    for (int j1 = 0; j1 < positionsStringX.length; j1++) {
                        positionGeoPoint.add(new double[] { Double.valueOf(positionsStringX[j1]).doubleValue(), Double.valueOf(positionsStringY[j1])
                                .doubleValue() });
                    }

                    // Recherche du point de la parcelle le plus proche du point de recherche
                    double resultatDistance;

                    // polygone
                    if (type == 's') {
                        resultatDistance = GeometryUtils.pointToPolygonDist(xM, yM, positionGeoPoint);

                        if (resultatDistance > 0) {
                            resultatDistance = 0;
                        } else {
                            resultatDistance = -1 * resultatDistance;
                        }
                        if (resultatDistance <= dist) {

                            numEntites.add(id_par);
                            distance.add(resultatDistance);
                        }
                    } else {
                        if (positionGeoPoint.size() == 1) {
                            double[] position = (double[]) positionGeoPoint.get(0);
                            resultatDistance = (GeometryUtils.distance(xM, yM, new Double(position[0]).floatValue(), new Double(position[1]).floatValue()));
                        } else {
                            resultatDistance = (GeometryUtils.pointToLineDist(xM, yM, positionGeoPoint));
                        }
                        if (resultatDistance <= dist) {

                            numEntites.add(id_par);
                            distance.add(resultatDistance);
                        }
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
        Object[] resultat = new Object[] { numEntites, distance };
        long endDate = GregorianCalendar.getInstance().getTimeInMillis();
        Log.d(LOGCAT_TAG, "getAllNumEntXYAndDistance total time: " + (endDate - startDate) + "ms");
        return resultat;
    }

    /**
     * Recherche des numeros d'entites en un point, s'il y en a plusieurs ceux avec la plus petite distance sont retournes
     *
     * @param x
     *            position en X du point
     * @param y
     *            position en Y du point
     * @param dist
     *            distance limite de selection d'une entite
     *
     * @return numeros des entites les plus proches, tableau vide si non trouve
     */
    public int[] getAllNumEntXYPlusProche(float x, float y, double dist) {
        // Keeps every id whose distance equals the smallest one found. For distances [4, 2, 2, 5]
        // with ids [a, b, c, d]: a is added at 4, b's 2 clears the list and adds b, c ties and is
        // added, d is skipped, giving [b, c]. Ties need exact double equality.
        Object[] numEntAndDistances = getAllNumEntXYAndDistance(x, y, dist);

        int size = ((Vector) numEntAndDistances[0]).size();
        Vector resultats = new Vector();

        if (size > 0) {
            double dMin = (Double) ((Vector) numEntAndDistances[1]).get(0);
            for (int i = 0; i < size; i++) {

                double val = (Double) ((Vector) numEntAndDistances[1]).get(i);
                if (val < dMin) {
                    resultats.removeAllElements();
                    dMin = val;
                    resultats.add(((Vector) numEntAndDistances[0]).get(i));
                } else if (val == dMin) {
                    resultats.add(((Vector) numEntAndDistances[0]).get(i));
                }
            }
        }
        int[] result = new int[resultats.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Integer) resultats.get(i);
        }

        return result;
    }

    /**
     * Recherche des numeros d'entites en un point
     *
     * @param x
     *            position en X du point
     * @param y
     *            position en Y du point
     * @param dist
     *            distance limite de selection d'une entite
     *
     * @return numero d'entites
     */
    public int[] getAllNumEntXY(float x, float y, double dist) {
        // Passes -1 as the fourth argument.
        return getAllNumEntXY(x, y, dist, -1);
    }

    /**
     * Converts each Number element to float, then calls the float-array overload; that overload in
     * this class returns null, so the null check produces an empty Vector.
     */
    public Vector getAllNumEntXY(Vector x, Vector y, double dist) {
        float[] tabx = new float[x.size()];
        float[] taby = new float[y.size()];
        for (int i = 0; i < tabx.length; i++) {
            tabx[i] = ((Number) x.get(i)).floatValue();
        }
        for (int i = 0; i < taby.length; i++) {
            taby[i] = ((Number) y.get(i)).floatValue();
        }
        int[] intArray = getAllNumEntXY(tabx, taby, dist);
        Vector resultat = new Vector();
        if (intArray != null) {
            for (int i1 : intArray) {
                resultat.add(i1);
            }
        }
        return resultat;
    }

    /**
     *
     * @param up
     *            position en X/Y du point
     * @param dist
     *            distance limite de selection d'une entite
     *
     * @return numero d'entites
     */
    public int[] getAllNumEntXY(UnPoint up, int dist) {
        // The point's coordinates are narrowed to float and the int distance widened to double.
        return getAllNumEntXY((float) up.x, (float) up.y, (double) dist);
    }

    /**
     * Ajout d'une entite
     *
     * @param type
     *            type de la parcelle
     * @param idParcelle
     *            identifiant de la parcelle
     * @param x
     *            tableau des abscisses
     * @param y
     *            tableau des ordonnees
     */
    public void ajouteEntite(String type, int idParcelle, float[] x, float[] y) {
        throw new Error("Not implemented");
    }

    /**
     * Modification d'une entite
     *
     * @param id
     *            identifiant de la parcelle
     * @param x
     *            tableau des abscisses
     * @param y
     *            tableau des ordonnees
     */
    public void modifieEntite(int id, float[] x, float[] y) {
        throw new Error("Not implemented");
    }

    /**
     * Suppression d'une entite
     *
     * @param id
     *            identifiant de la parcelle
     */
    public void supprimeEntite(int id) {
        // Removes only the attribute row; this statement does not touch the _localisation and
        // _bounds_localisation rows with that id.
        final String SQL_QUERY = "DELETE FROM " + nom + "  WHERE " + PK_ID + " = " + id;
        String[] selectionArgs = new String[] {};
        try {
            db.execSQL(SQL_QUERY, selectionArgs);
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
    }

    /**
     * Ecriture du fichier
     *
     * @param nom
     *            nom du fichier
     */
    public void enregistreFichier(String nom) {
        throw new Error("Not implemented");
    }

    /**
     * Lecture du tableau des entites
     *
     * @return tableau des entites
     */
    public EntGeo[] getTabEnt() {
        // Returns the array itself, so changes made by callers are seen here.
        return tabent;
    }

    /**
     * Positionne la visibilite d'une entite
     *
     */
    public void setEntVisible(int num, boolean b) {
        // Indices outside tabent are ignored silently; a null slot, such as one left by
        // liberationEntGeo, still throws NullPointerException.
        if (num < tabent.length && num >= 0) {
            tabent[num].setEntVisible(b);
        }
    }

    /**
     * Determine si une entite est a etre affichee
     *
     * @return vrai si affiche
     */
    public boolean isEntVisible(int num) {
        // Out-of-range indices give false; the index is also passed to the entity's own visibility
        // test.
        if (num < tabent.length && num >= 0) {
            return tabent[num].isEntVisible(num);
        } else {
            return false;
        }
    }

    /**
     * Lecture du tableau des entites a partir d'un certain numero
     *
     * @param numero
     *            numero a lire
     * @return tableau des entites recherchees
     */
    public EntGeo[] getEntitesNumeros(int numero) {
        // Collects non-null entities whose getNum equals numero, keeping their array order; no
        // match gives an empty array.
        Vector vecteur = new Vector();
        for (int i = 0; i < tabent.length; i++) {
            EntGeo e=tabent[i];
            if ((e != null) && (e.getNum() == numero)) {
                vecteur.add(tabent[i]);
            }
        }
        EntGeo[] resultats = new EntGeo[vecteur.size()];
        for (int i = 0; i < resultats.length; i++) {
            resultats[i] = (EntGeo) vecteur.get(i);
        }

        return resultats;
    }

    /**
     * Lecture du tableau des entites a partir d'un certain numero dans un tableau donne
     *
     * @param numero
     *            numero a lire
     * @return tableau des entites recherchees
     */
    public EntGeo[] getEntitesNumeros(EntGeo[] tab, int numero) {
        // Same filter as getEntitesNumeros, applied to the given array instead of tabent.
        Vector vecteur = new Vector();
        for (int i = 0; i < tab.length; i++) {
            if ((tab[i] != null) && (tab[i].getNum() == numero)) {
                vecteur.add(tab[i]);
            }
        }
        EntGeo[] resultats = new EntGeo[vecteur.size()];
        for (int i = 0; i < resultats.length; i++) {
            resultats[i] = (EntGeo) vecteur.get(i);
        }
        return resultats;
    }

    /**
     * Clears every slot but keeps the array length, so the bounds checks in the setters still pass
     * and then meet null elements; reinitialisation and reinitialisationSelection skip nulls,
     * setCoucheSelectionnee does not.
     */
    public void liberationEntGeo() {
        for (int i = 0; i < tabent.length; i++) {
            tabent[i] = null;
        }
    }

    /**
     * Resets each non-null entity; null slots are skipped.
     */
    protected void reinitialisation() {
        for (int i = 0; i < tabent.length; i++) {
            if (tabent[i] != null) {
                tabent[i].reinitialisation();
            }
        }

    }

    /**
     * Clears the selection flag on each non-null entity.
     */
    protected void reinitialisationSelection() {
        for (int i = 0; i < tabent.length; i++) {
            if (tabent[i] != null) {
                tabent[i].setEntSelectionne(false);
            }
        }
    }

    /**
     * Determine si une entite est a etre affichee sous forme selectionnee
     *
     * @return vrai si selectionnee
     */
    public boolean isEntSelectionne(int num) {
        if (num < tabent.length && num >= 0) {
            return tabent[num].isEntSelectionne();
        } else {
            return false;
        }
    }

    /**
     * Indices outside tabent are ignored silently.
     */
    public void setEntSelectionne(int num, boolean b) {
        if (num < tabent.length && num >= 0) {
            tabent[num].setEntSelectionne(b);
        }
    }

    /**
     * Positionne la selection de la couche
     *
     */
    public void setCoucheSelectionnee(boolean b) {
        // No null check, so after liberationEntGeo this throws NullPointerException on the first
        // slot.
        for (int i = 0; i < tabent.length; i++) {
            tabent[i].setCoucheSelectionnee(b);

        }
    }

    /**
     * Only stores the dashed-line flag.
     */
    public void setEnPoitille(boolean en_poitille) {
        this.enPointille = en_poitille;
    }

    public void creerStructure(String TypeGeometry, String SrName, char geometryType, int geometryCoord) {
    }



    public void importerDonnees(Vector donnees) throws IOException, ExceptAtlas {

    }

    /**
     * Builds an "AND rowid in (...)" fragment that keeps rows whose box in idx_<nom>_Geometry
     * contains (x, y), with the point built in SQL from its text form in the given projection and
     * compared through the MBR functions.
     */
    private String addQueryIndex(double x, double y) {
        return " AND rowid in (SELECT pkid FROM " + "idx_" + nom
                + "_Geometry  WHERE MbrMinX(BuildMBR(xmin, ymin,xmax, ymax)) <= X(GeomFromText('POINT(" + x + " " + y + ")'," + projection
                + " )) AND  MbrMinY(BuildMBR(xmin, ymin,xmax, ymax)) <= Y(GeomFromText('POINT(" + x + " " + y + ")'," + projection
                + " )) AND  MbrMaxX(BuildMBR(xmin, ymin,xmax, ymax)) >= X(GeomFromText('POINT(" + x + " " + y + ")'," + projection
                + " )) AND  MbrMaxY(BuildMBR(xmin, ymin,xmax, ymax)) >= Y(GeomFromText('POINT(" + x + " " + y + ")'," + projection + " ))" + ")";
    }

    /**
     * Same containment test compared directly on xmin, ymin, xmax and ymax; doubles print in Java
     * form, so x = 10 gives "xmin <= 10.0".
     */
    private String addQueryIndexSimple(double x, double y) {
        return " AND rowid in (SELECT pkid FROM " + "idx_" + nom + "_Geometry  " + "" + "WHERE " + "xmin <= " + x + " AND "
                + "  ymin<= " + y + " AND " + " " + "xmax >= " + x + " AND " + " " + "ymax >= " + y + ")";
    }

    /**
     * Widens the stored box by offset on each side: x = 10 and offset = 5 give "xmin-5.0 <= 10.0".
     */
    private String addQueryIndexSimple(double x, double y, double offset) {
        return " AND rowid in (SELECT pkid FROM " + "idx_" + nom + "_Geometry  " + "" + "WHERE " + "xmin-" + offset + " <= " + x + " AND "
                + "ymin-" + offset + " <= " + y + " AND " + "xmax+" + offset + " >= " + x + " AND " + "ymax+" + offset + " >= " + y + ")";
    }


    /**
     * Same widened test without the leading AND, for use as the first condition of a WHERE clause.
     */
    private String addQueryIndexSimpleOnly(double x, double y, double offset) {
        return "  rowid in (SELECT pkid FROM " + "idx_" + nom + "_Geometry  " + "" + "WHERE " + "xmin-" + offset + " <= " + x + " AND "
                + "ymin-" + offset + " <= " + y + " AND " + "xmax+" + offset + " >= " + x + " AND " + "ymax+" + offset + " >= " + y + ")";
    }



    /**
     * Widened test against the <nom>_idx table, filtering on the literal column PK_UID rather than
     * rowid.
     */
    private String addQueryIndexSimpleOnlyIdx(double x, double y, double offset) {
        return "  PK_UID in (SELECT pkid FROM " + nom + "_idx " + "" + " WHERE " + "xmin-" + offset + " <= " + x + " AND " + "ymin-"
                + offset + " <= " + y + " AND " + "xmax+" + offset + " >= " + x + " AND " + "ymax+" + offset + " >= " + y + ")";
    }

    public List<List<double[]>> getEntiteBBox(double xa, double ya, double xb, double yb, int projection) {
        throw new Error("Not implemented");
    }

    /**
     * With a null labelColumn the SQL reads "null as libelle", so every label is null.
     */
    public List<EntGeoSQL> getEntitesInBBox(double xa, double ya, double xb, double yb, int projection) {
        return getEntitesInBBox(xa,ya,xb,yb,projection,null);
    }

    /**
     * Returns one EntGeoSQL per entity, holding its id, the (minx, miny) corner of its bounds and
     * the value of labelColumn as label.
     */
    public List<EntGeoSQL> getEntitesInBBox(double xa, double ya, double xb, double yb, int projection, String labelColumn) {

        final String SQL_QUERY_INTERSECT_MIN = "SELECT "+PK_ID+",minx,miny,"+labelColumn+" as libelle FROM " + nomTable + "_bounds_localisation b, "
                + nomTable + " a WHERE  a." + PK_ID + "= b.id_" + nomTable;
        // The projection parameter hides the field of the same name, so this test and the one in
        // the loop look at the argument.
        if (projection == 4326) {
            UnPoint ll = new UnPoint(xa, ya);
            // Converts both query corners to UTM in the zone from PrismUtils, so the box can be
            // compared with the stored bounds.
            UnPoint utm = ll.toUTM(PrismUtils.getZoneUTM());
            xa = utm.x;
            ya = utm.y;

            ll = new UnPoint(xb, yb);
            utm = ll.toUTM(PrismUtils.getZoneUTM());
            xb = utm.x;
            yb = utm.y;
        }

        // Keeps an entity when at least one of its four bounds corners, (minx, miny), (maxx,
        // maxy), (maxx, miny) or (minx, maxy), lies strictly inside the query box, so xa must be
        // less than xb and ya less than yb. An entity whose bounds enclose the whole box, with no
        // corner inside it, is not returned.
        final String SQL_PART_WHERE = " AND  ((" + xa + " < minx AND minx <" + xb + " AND  " + ya + " < miny AND miny < " + yb + ") OR (" + xa
                + " < maxx AND maxx < " + xb + " AND " + ya + " < maxy AND maxy < " + yb + ") OR (" + xa + " < maxx AND maxx < " + xb + " AND " + ya
                + " < miny AND miny < " + yb + ") OR (" + xa + " < minx AND minx < " + xb + " AND " + ya + "< maxy AND maxy < " + yb + "))";


        String sqlQuery = SQL_QUERY_INTERSECT_MIN + SQL_PART_WHERE ;
        String[] selectionArgs = new String[] {};

        List<EntGeoSQL> entites = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);
            String bouch = SQL_QUERY_INTERSECT_MIN + SQL_PART_WHERE ;
            Log.d(LOGCAT_TAG, bouch);
            if (cursor.moveToFirst()) {
                do {

                    String strID = cursor.getString(0);
                    double[] centroid = new double[2];
                    centroid[0] = cursor.getDouble(1);
                    centroid[1] = cursor.getDouble(2);
                    String libelle=cursor.getString(3);

                    if (projection == 4326) {
                        // conversion du point UTM en WGS84
                        UnPoint utmCentroid = new UnPoint(centroid[0], centroid[1]);
                        // The returned corner is converted back to longitude and latitude, using
                        // the zone and the hemisphere, so callers get the projection they passed
                        // in.
                        UnPoint geoCentroid = utmCentroid.toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
                        centroid[0] = geoCentroid.x;
                        centroid[1] = geoCentroid.y;

                    }
                    EntGeoSQL ent = new EntGeoSQL(Integer.parseInt(strID), centroid[0], centroid[1]);
                    ent.setLabel(libelle);
                    entites.add(ent);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, e.getMessage());

        }
        long endDate = GregorianCalendar.getInstance().getTimeInMillis();
        return entites;
    }

    public Map<String, List<List<double[]>>> getEntitesInBBox(double xa, double ya, double xb, double yb, int projection,
            int projection2) {
        throw new Error("Not used normally");
    }

    /**
     * Deletes every row of the attribute table; failures are logged at error level.
     */
    public void razCouche() {
        final String SQL_QUERY="DELETE FROM " + nomTable ;
        String[] selectionArgs = new String[] { };
        try {
            db.execSQL(SQL_QUERY, selectionArgs);
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, "",e);
        }
    }

    /**
     * Reads the entity's vertices with two queries, lets Geometry.initialiserPositionnement set
     * the position's tag_int, then returns the distance along the line computed by
     * calculerDistance.
     */
    public double distanceDeutTroncon(int parcelle, float x, float y) {
        double dist=Double.MIN_VALUE;
        GeoPoint positionGPS = new GeoPoint(x, y);
        float[] abscisses = getX(parcelle);
        float[] ordonnees = getY(parcelle);

        positionGPS = Geometry.initialiserPositionnement(abscisses, ordonnees, positionGPS);
        dist = calculerDistance(abscisses, ordonnees, positionGPS);

        return dist;
    }

    /**
     * No WHERE clause, so every row receives the value, which is written as a quoted text literal:
     * colonne "etat" and valeur 3 give "UPDATE t SET etat='3'".
     */
    public void miseAJour(String colonne, int valeur) {
        String updateString = "UPDATE " + nom + " SET " + colonne + "='" + valeur + "'";
        String[] selectionArgs = new String[] {};
        try {
            db.execSQL(updateString, selectionArgs);
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }
    }

    /**
     * Inclusive range: 32630 gives true, while 4326 and 32661 give false.
     */
    public boolean estProjectionUTM() {
        return projection >= 32600 && projection <= 32660;
    }

    /**
     * Uses the same corner test as getEntitesInBBox, but on the bounds table alone, then loads
     * each match's vertices in id_geometry then indice order. All parts of one entity go into a
     * single list of [x, y] arrays, converted to longitude and latitude when projection is 4326,
     * and the lists follow the order of the bounds query.
     */
    public List<List<double[]>> getEntiteBBox(double xa, double ya, double xb, double yb, int projection, byte idSerieSelecteur) {

        if (projection == 4326) {
            UnPoint ll = new UnPoint(xa, ya);
            UnPoint utm = ll.toUTM(PrismUtils.getZoneUTM());
            xa = utm.x;
            ya = utm.y;

            ll = new UnPoint(xb, yb);
            utm = ll.toUTM(PrismUtils.getZoneUTM());
            xb = utm.x;
            yb = utm.y;
        }

        List<List<double[]>> positionsEnregistrementGeoPoint = new ArrayList<>();
        final String SQL_QUERY_MIN = "SELECT id_" + nomTable + " FROM " + nomTable + "_bounds_localisation b WHERE ";
        final String SQL_PART_WHERE = "   ((" + xa + " < minx AND minx <" + xb + " AND  " + ya + " < miny AND miny < " + yb + ") OR (" + xa
                + " < maxx AND maxx < " + xb + " AND " + ya + " < maxy AND maxy < " + yb + ") OR (" + xa + " < maxx AND maxx < " + xb + " AND " + ya
                + " < miny AND miny < " + yb + ") OR (" + xa + " < minx AND minx < " + xb + " AND " + ya + "< maxy AND maxy < " + yb + "))";

        String sqlQuery = SQL_QUERY_MIN + SQL_PART_WHERE;
        String[] selectionArgs = new String[] {};
        try {

            Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);
            Log.d(LOGCAT_TAG, SQL_QUERY_MIN + SQL_PART_WHERE);
            if (cursor.moveToFirst()) {
                do {
                    String strID = cursor.getString(0);
                    final String SQL_QUERY = "SELECT x,y,id_geometry FROM " + nomTable + "_localisation  WHERE id_" + nomTable
                            + " = ? order by id_geometry, indice";

                    String[] selectionArgs2 = new String[] { String.valueOf(strID) };

                    Cursor cursor2 = db.rawQuery(SQL_QUERY, selectionArgs2);
                    List positionGeoPoint = new ArrayList();
                    if (cursor2.moveToFirst()) {
                        do {
                            int id_geometry= cursor2.getInt(2);
                            do {
                                double[] position = new double[] { cursor2.getDouble(0), cursor2.getDouble(1) };
                                if (projection == 4326) {
                                    UnPoint utmPoint = new UnPoint(position[0], position[1]);
                                    UnPoint geoPoint = utmPoint.toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
                                    position[0] = geoPoint.x;
                                    position[1] = geoPoint.y;
                                }
                                positionGeoPoint.add(position);
                            } while (cursor2.moveToNext()&&cursor2.getInt(2)==id_geometry);
                        }while (!cursor2.isAfterLast());
                    }
                    cursor2.close();
                    positionsEnregistrementGeoPoint.add(positionGeoPoint);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, e.getMessage());

        }
        long endDate = GregorianCalendar.getInstance().getTimeInMillis();
        return positionsEnregistrementGeoPoint;
    }

    /**
     * indexValeurRecherche counts every column of SELECT *, including the key and geometry
     * columns, unlike the tabvar indices; the result is null when no row has that key or the read
     * fails.
     */
    public byte[] readPdf(int idPDF, int indexValeurRecherche) {
        String sql = "SELECT * FROM " + nomTable + " WHERE "+ PK_ID+" = "+idPDF;
        String[] selectionArgs = new String[] {};
        try {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                return cursor.getBlob(indexValeurRecherche);

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same two-stage filter as getAllNumEntXYAndDistanceV1, but keeps only the ids: an entity
     * appears once for each of its parts within dist, and the candidate query also runs outside
     * the try block. The Vector of Integer is unboxed into an int array in the same order.
     */
    public int[] getAllNumEntXY(float xM, float yM, double dist, int codeInsee) {
        double startDate = GregorianCalendar.getInstance().getTimeInMillis();
        String sqlQuery="SELECT id_" + nomTable+" FROM " + nomTable + "_bounds_localisation WHERE (minx-" + dist + ") < " + xM + " and " + xM + " < (maxx + " + dist
                + ") and (miny-" + dist + ") < " + yM + " and " + yM + " < (maxy+" + dist + ")";
        String[] selectionArgs = new String[] {};

        Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);

        Vector resultats=new Vector();
        try{
            if (cursor.moveToFirst()) {
                do {
                    int id_par= cursor.getInt(0);

                    final String SQL_QUERY = "SELECT x,y,id_geometry FROM " + nomTable + "_localisation  WHERE id_" + nomTable + " = ? order by id_geometry, indice";

                    String[] selectionArgs2 = new String[] { String.valueOf(id_par) };

                    Cursor cursor2 = db.rawQuery(SQL_QUERY, selectionArgs2);
                    if (cursor2.moveToFirst()) {
                        do{
                            int id_geometry=cursor2.getInt(2);
                            List positionGeoPoint=new ArrayList();
                            do{
                                double[] position = new double[] { cursor2.getDouble(0), cursor2.getDouble(1) };
                                positionGeoPoint.add(position);
                            } while (cursor2.moveToNext()&&cursor2.getInt(2)==id_geometry);

                            double resultatDistance;
                            // polygone
                            if (type == 's') {

                                resultatDistance = GeometryUtils.pointToPolygonDist(xM, yM, positionGeoPoint);

                                if (resultatDistance > 0) {
                                    resultatDistance = 0;
                                } else {
                                    resultatDistance = -1 * resultatDistance;
                                }
                                if (resultatDistance <= dist) {

                                    resultats.add(id_par);

                                }
                            } else {
                                if ( positionGeoPoint.size()==1) {
                                    double[] position = (double[]) positionGeoPoint.get(0);
                                    resultatDistance = (GeometryUtils.distance(xM, yM, new Double(position[0]).floatValue(), new Double(
                                            position[1]).floatValue()));
                                } else {
                                    resultatDistance = (GeometryUtils.pointToLineDist(xM, yM, positionGeoPoint));
                                }

                                if (resultatDistance <= dist) {
                                    resultats.add(id_par);
                                }
                            }
                        }while(!cursor2.isAfterLast());
                    }
                    cursor2.close();
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        int[] result = new int[resultats.size()];
        for (int i = 0; i < resultats.size(); i++) {
            result[i] = (Integer) resultats.get(i);
        }
        long endDate = GregorianCalendar.getInstance().getTimeInMillis();
        Log.d(LOGCAT_TAG, "getAllNumEntXY total time: " + ( endDate-startDate) + "ms");
        return result;
    }

    /**
     * Matches with LIKE after doubling apostrophes, so '%' and '_' in valeurChamps act as
     * wildcards: "A%" matches any value starting with A, and SQLite's LIKE ignores ASCII case by
     * default. Each match adds a two-element list [min corner, max corner].
     */
    public List<List<double[]>> getEnregBBox(int numeroChamps, String valeurChamps) {
        String SQL_QUERY = "SELECT " + "minx,miny,maxx,maxy FROM " + nomTable + "_bounds_localisation b, " + nomTable + " a WHERE  a." + PK_ID
                + "= b.id_" + nomTable + " AND " + tabvar[numeroChamps].getNom() + " LIKE '" + valeurChamps.replaceAll("'", "''") + "'";

        List<List<double[]>> resultats = new ArrayList<>();
        String[] selectionArgs = new String[] {};
        try {
            Cursor cursor = db.rawQuery(SQL_QUERY, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    double[] pointMin = new double[2];
                    double[] pointMax= new double[2];
                    pointMin[0] = cursor.getDouble(0);
                    pointMin[1] = cursor.getDouble(1);
                    pointMax[0] = cursor.getDouble(2);
                    pointMax[1] = cursor.getDouble(3);
                    List  position = new ArrayList();
                    position.add(pointMin);
                    position.add(pointMax);
                    resultats.add(position);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }


        return resultats;
    }

    /**
     * The same LIKE match as the two-argument form; both corner arrays are created once and
     * refilled on each row. The result is an empty list when nothing matches.
     */
    @Override
    public List<double[]> getEnregBBox(int numeroChamps, String valeurChamps, int projectionSortie) {
        String SQL_QUERY = "SELECT " + "minx,miny,maxx,maxy FROM " + nomTable + "_bounds_localisation b, " + nomTable + " a WHERE  a." + PK_ID
                + "= b.id_" + nomTable + " AND " + tabvar[numeroChamps].getNom() + " LIKE '" + valeurChamps.replaceAll("'", "''") + "'";

        List<double[]> resultat = new ArrayList<>();
        String[] selectionArgs = new String[] {};
        try {
            Cursor cursor = db.rawQuery(SQL_QUERY, selectionArgs);
            double[] pointMin = new double[2];
            double[] pointMax= new double[2];
            if (cursor.moveToFirst()) {
                do {

                    pointMin[0] = cursor.getDouble(0);
                    pointMin[1] = cursor.getDouble(1);
                    pointMax[0] = cursor.getDouble(2);
                    pointMax[1] = cursor.getDouble(3);
                    List<double[]> position = new ArrayList<>();
                    // Since the first test follows from the second, conversion to longitude and
                    // latitude happens only when projectionSortie is 4326; other codes return the
                    // stored coordinates.
                    if (projectionSortie != 32630 && projectionSortie == 4326) {
                        // conversion de l'emprise UTM en WGS84
                        UnPoint geoMin = new UnPoint(pointMin[0], pointMin[1]).toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
                        UnPoint geoMax = new UnPoint(pointMax[0], pointMax[1]).toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
                        pointMin[0] = geoMin.x;
                        pointMin[1] = geoMin.y;
                        pointMax[0] = geoMax.x;
                        pointMax[1] = geoMax.y;
                    }
                    position.add(pointMin);
                    position.add(pointMax);
                    // seule l'emprise du dernier enregistrement est retournee
                    resultat = position;

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "", e);
        }


        return resultat;
    }

    /**
     * Each element of the list is a box [corner 0, corner 1]. The first four OR clauses find a
     * record corner strictly inside the box when corner 0 is below corner 1 on both axes, and the
     * last four do the same when it is above. DISTINCT applies per box, so a value found in two
     * boxes appears twice, in box order.
     */
    public List<String> getEnregColumnInBBox(List<List<double[]>> positionsEnregistrementGeoPoint, int varColonne, boolean distinct) {
        List<String> entites = new ArrayList<>();

        final String SQL_QUERY_INTERSECT_MIN = "SELECT distinct(" + tabvar[varColonne].getNom() + ") FROM " + nomTable + "_bounds_localisation b, "
                + nomTable + " a WHERE  a." + PK_ID + "= b.id_" + nomTable;
        for (List  position : positionsEnregistrementGeoPoint) {
            final String SQL_PART_WHERE = " AND ((" + ((double[]) position.get(0))[0] + " < minx AND minx <" + ((double[]) position.get(1))[0]
                    + " AND  " + ((double[]) position.get(0))[1] + " < miny AND miny < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < maxx AND maxx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " < maxy AND maxy < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < maxx AND maxx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " < miny AND miny < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < minx AND minx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + "< maxy AND maxy < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > minx AND minx >" + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > miny AND miny > " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > maxx AND maxx > " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > maxy AND maxy > " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > maxx AND maxx > " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > miny AND miny > " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > minx AND minx > " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > maxy AND maxy > " + ((double[]) position.get(1))[1] + "))";


            String sqlQuery = SQL_QUERY_INTERSECT_MIN + SQL_PART_WHERE ;
            String[] selectionArgs = new String[] {};
            try {
                Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);
                Log.d(LOGCAT_TAG, SQL_QUERY_INTERSECT_MIN + SQL_PART_WHERE  );
                if (cursor.moveToFirst()) {
                    do {

                        String strID = cursor.getString(0);
                        entites.add(strID);
                    } while (cursor.moveToNext());

                }
                cursor.close();
            } catch (Exception e) {
                Log.d(LOGCAT_TAG, "",e);

            }
        }
        return entites;
    }

    /**
     * SELECT a.* keeps the attribute columns in declaration order, which cursorToEnregistrement
     * requires; uses the same two-way corner test per box, so a record inside several boxes is
     * returned several times.
     */
    @Override
    public List<Enregistrement> getEnregInBBox(List<List<double[]>> positionsEnregistrementGeoPoint) {
        List<Enregistrement> enregistrements = new ArrayList<>();

        final String SQL_QUERY_INTERSECT_MIN = "SELECT a.* FROM " + nomTable + "_bounds_localisation b, "
                + nomTable + " a WHERE  a." + PK_ID + "= b.id_" + nomTable;
        for (List  position : positionsEnregistrementGeoPoint) {
            final String SQL_PART_WHERE = " AND ((" + ((double[]) position.get(0))[0] + " < minx AND minx <" + ((double[]) position.get(1))[0]
                    + " AND  " + ((double[]) position.get(0))[1] + " < miny AND miny < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < maxx AND maxx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " < maxy AND maxy < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < maxx AND maxx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " < miny AND miny < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < minx AND minx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + "< maxy AND maxy < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > minx AND minx >" + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > miny AND miny > " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > maxx AND maxx > " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > maxy AND maxy > " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > maxx AND maxx > " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > miny AND miny > " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > minx AND minx > " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > maxy AND maxy > " + ((double[]) position.get(1))[1] + "))";


            String sqlQuery = SQL_QUERY_INTERSECT_MIN + SQL_PART_WHERE ;
            String[] selectionArgs = new String[] {};
            try {
                Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);
                Log.d(LOGCAT_TAG, SQL_QUERY_INTERSECT_MIN + SQL_PART_WHERE  );
                if (cursor.moveToFirst()) {
                    do {
                        enregistrements.add(cursorToEnregistrement(cursor));
                    } while (cursor.moveToNext());

                }
                cursor.close();
            } catch (Exception e) {
                Log.d(LOGCAT_TAG, "",e);

            }
        }
        return enregistrements;
    }

    /**
     * Joins this table's bounds (zcb) with the bounds table of the layer named by champRecherche
     * (c2b): champRecherche "c" reads "c_bounds_localisation". Returns the distinct values of
     * column champRetour, sorted ascending, for rows where some corner of a c2b box lies strictly
     * inside the zcb box.
     */
    @Override
    public List<String> rechercheParIntersection(String champRecherche, int champRetour) {
        List<String> sortingList ;

        String SQL_QUERY_INTERSECT_MIN = "SELECT distinct(" + tabvar[champRetour].getNom() + ") FROM " + nomTable + " zc, "
                + nomTable + "_bounds_localisation zcb,  " + champRecherche + "_bounds_localisation c2b where zc. "
                + PK_ID       + "= zcb.id_" + nomTable + " ";
        String SQL_ORDER_SORT_MIN=" ORDER BY " + tabvar[champRetour].getNom()+" ASC";
        String SQL_BOUND_MIN2 = "AND (" +
                "( zcb.minx  < c2b.minx AND c2b.minx <  zcb.maxx   AND    zcb.miny  < c2b.miny AND c2b.miny <  zcb.maxy ) OR " +
                "(  zcb.minx   < c2b.maxx AND c2b.maxx <   zcb.maxx   AND   zcb.miny    < c2b.maxy AND c2b.maxy <   zcb.maxy  ) OR " +
                "(  zcb.minx   < c2b.maxx AND c2b.maxx <   zcb.maxx   AND  zcb.miny    < c2b.miny AND c2b.miny <   zcb.maxy  ) OR " +
                "(  zcb.minx   < c2b.minx AND c2b.minx <   zcb.maxx   AND   zcb.miny  < c2b.maxy AND c2b.maxy <  zcb.maxy  ) OR " +
                "(  zcb.minx   > c2b.minx AND c2b.minx >   zcb.maxx   AND  zcb.miny  > c2b.miny AND c2b.miny >  zcb.maxy  ) OR " +
                "(  zcb.minx   > c2b.maxx AND c2b.maxx >   zcb.maxx   AND  zcb.miny   > c2b.maxy AND c2b.maxy >   zcb.maxy  ) OR " +
                "(  zcb.minx   > c2b.maxx AND c2b.maxx >   zcb.maxx  AND   zcb.miny   > c2b.miny AND c2b.miny >  zcb.maxy  ) OR " +
                "(  zcb.minx   > c2b.minx AND c2b.minx >   zcb.maxx  AND   zcb.miny    > c2b.maxy AND c2b.maxy >   zcb.maxy  ))";

        String sqlQuery = SQL_QUERY_INTERSECT_MIN +SQL_BOUND_MIN2+ SQL_ORDER_SORT_MIN ;

        String[] selectionArgs = new String[] {};
        sortingList = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);
            Log.d(LOGCAT_TAG, SQL_QUERY_INTERSECT_MIN +SQL_BOUND_MIN2+ SQL_ORDER_SORT_MIN);
            if (cursor.moveToFirst()) {
                do {

                    String strID = cursor.getString(0);
                    sortingList.add(strID);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, e.getMessage());

        }

        long endDate = GregorianCalendar.getInstance().getTimeInMillis();

        return sortingList;
    }

    /**
     * Also joins the champRecherche table itself as ts, on its literal PK_UID column whatever
     * PK_ID is, and inserts condition unchanged as raw SQL, so it must be valid SQL that refers to
     * the zc, zcb, ts or c2b aliases.
     */
    @Override
    public List<String> rechercheParIntersection(String champRecherche, int champRetour, String condition) {
        List<String> sortingList ;

        String SQL_QUERY_INTERSECT_MIN = "SELECT distinct(" + tabvar[champRetour].getNom() + ") FROM " + nomTable + " zc, "
                + nomTable + "_bounds_localisation zcb,  " + champRecherche + " ts,"  + champRecherche + "_" +
                "bounds_localisation c2b where zc. "
                + PK_ID       + "= zcb.id_" + nomTable + "  AND ts.PK_UID = c2b.id_"+champRecherche +" AND "+ condition + " ";
        String SQL_ORDER_SORT_MIN=" ORDER BY " + tabvar[champRetour].getNom()+" ASC";
        String SQL_BOUND_MIN2 = "AND (" +
                "( zcb.minx  < c2b.minx AND c2b.minx <  zcb.maxx   AND    zcb.miny  < c2b.miny AND c2b.miny <  zcb.maxy ) OR " +
                "(  zcb.minx   < c2b.maxx AND c2b.maxx <   zcb.maxx   AND   zcb.miny    < c2b.maxy AND c2b.maxy <   zcb.maxy  ) OR " +
                "(  zcb.minx   < c2b.maxx AND c2b.maxx <   zcb.maxx   AND  zcb.miny    < c2b.miny AND c2b.miny <   zcb.maxy  ) OR " +
                "(  zcb.minx   < c2b.minx AND c2b.minx <   zcb.maxx   AND   zcb.miny  < c2b.maxy AND c2b.maxy <  zcb.maxy  ) OR " +
                "(  zcb.minx   > c2b.minx AND c2b.minx >   zcb.maxx   AND  zcb.miny  > c2b.miny AND c2b.miny >  zcb.maxy  ) OR " +
                "(  zcb.minx   > c2b.maxx AND c2b.maxx >   zcb.maxx   AND  zcb.miny   > c2b.maxy AND c2b.maxy >   zcb.maxy  ) OR " +
                "(  zcb.minx   > c2b.maxx AND c2b.maxx >   zcb.maxx  AND   zcb.miny   > c2b.miny AND c2b.miny >  zcb.maxy  ) OR " +
                "(  zcb.minx   > c2b.minx AND c2b.minx >   zcb.maxx  AND   zcb.miny    > c2b.maxy AND c2b.maxy >   zcb.maxy  ))";

        String sqlQuery = SQL_QUERY_INTERSECT_MIN +SQL_BOUND_MIN2+ SQL_ORDER_SORT_MIN ;

        String[] selectionArgs = new String[] {};
        sortingList = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);
            Log.d(LOGCAT_TAG, SQL_QUERY_INTERSECT_MIN +SQL_BOUND_MIN2+ SQL_ORDER_SORT_MIN);
            if (cursor.moveToFirst()) {
                do {

                    String strID = cursor.getString(0);
                    sortingList.add(strID);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, e.getMessage());

        }


        long endDate = GregorianCalendar.getInstance().getTimeInMillis();


        return sortingList;
    }


    /**
     * Reads the vertices of the records whose column equals the value (apostrophes doubled),
     * ordered by entity, part and indice, and emits one EntGeoSQL per run of rows sharing both
     * part and entity, keyed by id_geometry. Coordinates pass through float, so a northing of
     * 4712345.67 becomes 4712345.5 before any conversion, and only projectionSortie 4326 is
     * converted to longitude and latitude.
     */
    public List<EntGeoSQL> getEntGeoSQLLONG(int champsRecherche, String valeurRecherche, int projectionSortie) {

        List<EntGeoSQL> entites = new ArrayList<>();
        final String SQL_QUERY = "SELECT x,y,indice,id_geometry,b.id_" + nomTable + " FROM " + nomTable + "_localisation b, " + nomTable + " a WHERE  a." + PK_ID + "= b.id_"
                + nomTable + " AND " + tabvar[champsRecherche].getNom() + " = '" + valeurRecherche.replaceAll("'", "''") + "' ORDER BY b.id_" + nomTable + ",id_geometry, indice";
        String[] selectionArgs = new String[] {};
        try {
            Cursor cursor = db.rawQuery(SQL_QUERY, selectionArgs);
            List<Float> listeX = new ArrayList<>();
            List<Float> listeY = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    // The two lists are reused and cleared for each part; the arrays built from
                    // them are new for each EntGeoSQL.
                    listeX.clear();
                    listeY.clear();
                    int id_geometry=cursor.getInt(3);
                    int id_par=cursor.getInt(4);
                    do {
                        listeX.add(new Float((float) cursor.getDouble(0)));
                        listeY.add(new Float((float) cursor.getDouble(1)));
                    } while (cursor.moveToNext()&&cursor.getInt(3)==id_geometry&&cursor.getInt(4)==id_par);
                    int size = listeX.size();
                    double[] positionsX = new double[size];
                    double[] positionsY = new double[listeX.size()];


                    for (int i = 0; i < size; i++) {

                        if (projectionSortie != 32630) {
                            // conversion des points UTM en WGS84

                            if (projectionSortie == 4326) {
                                UnPoint utmCentroid = new UnPoint(listeX.get(i), listeY.get(i));
                                UnPoint geoCentroid = utmCentroid.toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
                                positionsX[i] = geoCentroid.x;
                                positionsY[i] = geoCentroid.y;

                            } else {
                                positionsX[i] = listeX.get(i);
                                positionsY[i] = listeY.get(i);
                            }
                        } else {
                            positionsX[i] = listeX.get(i);
                            positionsY[i] = listeY.get(i);
                        }

                    }
                    entites.add(new EntGeoSQL(id_geometry, positionsX, positionsY));

                } while (!cursor.isAfterLast());

            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "",e);

        }
        return  entites;
    }


    /**
     * Grouped form: one row per entity, whose x and y values arrive as ';'-joined text, so all
     * parts of an entity merge into one EntGeoSQL. id_geometry is a bare column in a grouped
     * query, so SQLite takes it from one row of the group. Coordinates keep double precision, and
     * projectionSortie 4326 converts to longitude and latitude.
     */
    public List<EntGeoSQL> getEntGeoSQL(int champsRecherche, String valeurRecherche, int projectionSortie) {
        List<EntGeoSQL> entites = new ArrayList<>();
        final String SQL_QUERY = "SELECT group_concat(x, ';'),group_concat(y, ';'), id_geometry, id_" + nomTable + " FROM " + nomTable
                + "_localisation b, " + nomTable + " a WHERE  a." + PK_ID + "= b.id_" + nomTable + " AND " + tabvar[champsRecherche].getNom() + " = '"
                + valeurRecherche.replaceAll("'", "''") + "' GROUP BY id_" + nomTable + "  ORDER BY b.id_" + nomTable + ",id_geometry, indice";
        String[] selectionArgs = new String[] {};
        try {
            Cursor cursor = db.rawQuery(SQL_QUERY, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    int id_geometry = cursor.getInt(2);
                    String positionsX = cursor.getString(0);
                    String positionsY = cursor.getString(1);
                    String[] positionsStringX = positionsX.split(";");
                    String[] positionsStringY = positionsY.split(";");
                    double[] positionsDoubleX = new double[positionsStringX.length];
                    double[] positionsDoubleY = new double[positionsStringY.length];

                    for (int j1 = 0; j1 < positionsStringX.length; j1++) {
                        if (projectionSortie != 32630) {
                            // conversion des points UTM en WGS84

                            if (projectionSortie == 4326) {
                                UnPoint utmCentroid = new UnPoint(Double.valueOf(positionsStringX[j1]).doubleValue(), Double.valueOf(positionsStringY[j1])
                                        .doubleValue());
                                UnPoint geoCentroid = utmCentroid.toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
                                positionsDoubleX[j1] = geoCentroid.x;
                                positionsDoubleY[j1] = geoCentroid.y;

                            } else {
                                positionsDoubleX[j1] = Double.valueOf(positionsStringX[j1]);
                                positionsDoubleY[j1] = Double.valueOf(positionsStringY[j1]);
                            }
                        } else {
                            positionsDoubleX[j1] = Double.valueOf(positionsStringX[j1]);
                            positionsDoubleY[j1] = Double.valueOf(positionsStringY[j1]);
                        }

                    }

                    entites.add(new EntGeoSQL(id_geometry, positionsDoubleX, positionsDoubleY));

                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOGCAT_TAG, "",e);

        }


        return  entites;
    }

    /**
     * For each box, selects the key and bounds of records that pass the two-way corner test and
     * every icol/cles equality, all joined by AND. Each result is EntGeoSQL(id, x, y), where (x,
     * y) is the (minx, miny) corner, or the box centre converted to longitude and latitude when
     * output 4326 is asked for and the layer projection is 32630. Bounds 100..300 by 200..400 give
     * the centre (200, 300) before conversion.
     */
    public List<EntGeoSQL> getEntGeoSQLInBBoxSimple(
            List<List<double[]>> positionsEnregistrementGeoPoint, int varColonne, int[] icol, String[] cles, int projectionSortie) {
        String conditions = "";

        for (int i = 0; i < icol.length; i++) {
            conditions += (" AND " + tabvar[icol[i]].getNom() + " = '" + cles[i].replaceAll("'", "''") + "'");
        }

        final String SQL_QUERY_MIN = "SELECT " + PK_ID + ",minx,miny,maxx,maxy FROM " + nomTable + "_bounds_localisation b, " + nomTable + " a WHERE  a."
                + PK_ID + "= b.id_" + nomTable;

        List<EntGeoSQL> entites = new ArrayList<>();
        for (List<double[]> position : positionsEnregistrementGeoPoint) {

            final String SQL_PART_WHERE = " AND ((" + ((double[]) position.get(0))[0] + " < minx AND minx <" + ((double[]) position.get(1))[0]
                    + " AND  " + ((double[]) position.get(0))[1] + " < miny AND miny < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < maxx AND maxx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " < maxy AND maxy < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < maxx AND maxx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " < miny AND miny < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < minx AND minx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + "< maxy AND maxy < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > minx AND minx >" + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > miny AND miny > " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > maxx AND maxx > " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > maxy AND maxy > " + ((double[]) position.get(1))[1] + ") OR ("
                    + position.get(0)[0] + " > maxx AND maxx > " + position.get(1)[0] + " AND " + position.get(0)[1] + " > miny AND miny > "
                    + position.get(1)[1] + ") OR (" + position.get(0)[0] + " > minx AND minx > " + position.get(1)[0] + " AND " + position.get(0)[1]
                    + " > maxy AND maxy > " + position.get(1)[1] + "))";

            String[] selectionArgs = new String[] {};
            try {
                Cursor cursor = db.rawQuery(SQL_QUERY_MIN + SQL_PART_WHERE + conditions, selectionArgs);
                Log.d(LOGCAT_TAG, SQL_QUERY_MIN + SQL_PART_WHERE + conditions);
                if (cursor.moveToFirst()) {
                    do {

                        String strID = cursor.getString(0);
                        double[] pointMin = { cursor.getDouble(1), cursor.getDouble(2) };
                        double[] pointMax = { cursor.getDouble(3), cursor.getDouble(4) };

                        if (projectionSortie == 4326 && projection == 32630) {
                            // conversion du centre de l'emprise UTM en WGS84
                            double moyenneX = (pointMin[0] + pointMax[0]) / 2;
                            double moyenneY = (pointMin[1] + pointMax[1]) / 2;
                            UnPoint utmCentroid = new UnPoint(moyenneX, moyenneY);
                            UnPoint geoCentroid = utmCentroid.toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());

                            pointMin[0] = geoCentroid.x;
                            pointMin[1] = geoCentroid.y;
                        }

                        entites.add(new EntGeoSQL(Integer.parseInt(strID), pointMin[0], pointMin[1]));

                    } while (cursor.moveToNext());

                }
                cursor.close();
            } catch (Exception e) {
                Log.d(LOGCAT_TAG, e.getMessage());

            }
        }
        long endDate = GregorianCalendar.getInstance().getTimeInMillis();


        return entites;
    }

    /**
     * Joins vertices, attributes and bounds, applies the two-way corner test per box plus the AND
     * equality conditions, and groups per entity, so each EntGeoSQL holds all of an entity's
     * vertices parsed from ';'-joined text. The same entity can come back once per box it matches,
     * and conversion follows the same projectionSortie rules as getEntGeoSQL.
     */
    public List<EntGeoSQL> getEntGeoSQLInBBox(List<List<double[]>> positionsEnregistrementGeoPoint, int varColonne, int[] icol, String[] cles, int projectionSortie) {

        String conditions = "";

        for (int i = 0; i < icol.length; i++) {
            conditions += (" AND " + tabvar[icol[i]].getNom() + " = '" + cles[i].replaceAll("'", "''") + "'");
        }
        final String SQL_QUERY_INTERSECT_MIN = "SELECT group_concat(x, ';'),group_concat(y, ';'), b.id_geometry, b.id_" + nomTable + " FROM " + nomTable
                + "_localisation b, " + nomTable + " a, " +nomTable +"_bounds_localisation bl WHERE  a."
                + PK_ID + "= b.id_" + nomTable + " AND a." + PK_ID + "= bl.id_" + nomTable;

        List<EntGeoSQL> entites = new ArrayList<>();
        for (List<double[]> position : positionsEnregistrementGeoPoint) {
            final String SQL_PART_WHERE = " AND ((" + ((double[]) position.get(0))[0] + " < minx AND minx <" + ((double[]) position.get(1))[0]
                    + " AND  " + ((double[]) position.get(0))[1] + " < miny AND miny < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < maxx AND maxx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " < maxy AND maxy < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < maxx AND maxx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " < miny AND miny < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " < minx AND minx < " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + "< maxy AND maxy < " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > minx AND minx >" + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > miny AND miny > " + ((double[]) position.get(1))[1] + ") OR ("
                    + ((double[]) position.get(0))[0] + " > maxx AND maxx > " + ((double[]) position.get(1))[0] + " AND "
                    + ((double[]) position.get(0))[1] + " > maxy AND maxy > " + ((double[]) position.get(1))[1] + ") OR ("
                    + position.get(0)[0] + " > maxx AND maxx > " + position.get(1)[0] + " AND " + position.get(0)[1] + " > miny AND miny > "
                    + position.get(1)[1] + ") OR (" + position.get(0)[0] + " > minx AND minx > " + position.get(1)[0] + " AND " + position.get(0)[1]
                    + " > maxy AND maxy > " + position.get(1)[1] + "))";

            final String SQL_GROUPING= " GROUP BY bl.id_" + nomTable + " ";
            final String SQL_GROUPING_ORDER=" ORDER BY b.id_" + nomTable + ",id_geometry, indice";


            String[] selectionArgs = new String[] {};
            try {
                Cursor cursor = db.rawQuery(SQL_QUERY_INTERSECT_MIN  + SQL_PART_WHERE +conditions+SQL_GROUPING+SQL_GROUPING_ORDER, selectionArgs);
                Log.d(LOGCAT_TAG, SQL_QUERY_INTERSECT_MIN + SQL_PART_WHERE+conditions+SQL_GROUPING+SQL_GROUPING_ORDER  );
                if (cursor.moveToFirst()) {
                    do {

                        int id_geometry = cursor.getInt(2);
                        String positionsX = cursor.getString(0);
                        String positionsY = cursor.getString(1);
                        String[] positionsStringX = positionsX.split(";");
                        String[] positionsStringY = positionsY.split(";");
                        double[] positionsDoubleX = new double[positionsStringX.length];
                        double[] positionsDoubleY = new double[positionsStringY.length];

                        for (int j1 = 0; j1 < positionsStringX.length; j1++) {
                            if (projectionSortie != 32630) {
                                // conversion des points UTM en WGS84

                                if (projectionSortie == 4326   ) {
                                    UnPoint utmCentroid = new UnPoint(Double.valueOf(positionsStringX[j1]).doubleValue(), Double
                                            .valueOf(positionsStringY[j1]).doubleValue());
                                    UnPoint geoCentroid = utmCentroid.toLL(PrismUtils.getZoneUTM(), PrismUtils.getHemisphereUTM());
                                    positionsDoubleX[j1] = geoCentroid.x;
                                    positionsDoubleY[j1] = geoCentroid.y;

                                } else {
                                    positionsDoubleX[j1] = Double.valueOf(positionsStringX[j1]);
                                    positionsDoubleY[j1] = Double.valueOf(positionsStringY[j1]);
                                }
                            } else {
                                positionsDoubleX[j1] = Double.valueOf(positionsStringX[j1]);
                                positionsDoubleY[j1] = Double.valueOf(positionsStringY[j1]);
                            }

                        }

                        entites.add(new EntGeoSQL(id_geometry, positionsDoubleX, positionsDoubleY));

                    } while (cursor.moveToNext());

                }
                cursor.close();
            } catch (Exception e) {
                Log.d(LOGCAT_TAG, e.getMessage());

            }
        }
        long endDate = GregorianCalendar.getInstance().getTimeInMillis();


        return entites;
    }

    public Object[] getAllNumEntXYAndDistance(float x, float y, double dist, int codeInsee) {
        throw new Error("Not used normally");
    }

    public EntGeoSQL getEntGeoSQL(int numero) {
        throw new Error("Not used normally");
    }

    public List<EntGeoSQL> getEntiteBBox(double xa, double ya, double xb, double yb, int projection, byte idSerieSelecteur, String labelColumn) {
        throw new Error("Not used normally");
    }


    /**
     * Adds the distance from the position to vertex tag_int to the lengths of the segments back to
     * vertex 0. With vertices (0,0), (10,0), (20,0), a position at (15,0) and tag_int = 1, planar
     * distances give 5 + 10 = 15. It needs at least tag_int + 2 vertices, since vertex tag_int + 1
     * is read afterwards, and it returns Double.MIN_VALUE when an input is null.
     */
    private double calculerDistance(float[] tabx, float[] taby, GeoPoint positionGPS) {
        double dist = Double.MIN_VALUE;
        if (tabx != null && taby != null && positionGPS != null) {
            GeoPoints tabptlDroite = new GeoPoints();
            int i1;
            GeoPoints lignePA = new GeoPoints();
            lignePA.ajouter(new GeoPoint(tabx[positionGPS.tag_int], taby[positionGPS.tag_int]));
            dist = positionGPS.distance(tabx[positionGPS.tag_int], taby[positionGPS.tag_int]);
            for (i1 = positionGPS.tag_int; i1 > 0; i1--) {
                lignePA.ajouterAuDebut(new GeoPoint(tabx[i1 - 1], taby[i1 - 1]));
                dist = dist + GeoPoint.distance(tabx[i1], taby[i1], tabx[i1 - 1], taby[i1 - 1]);
            }
            double longseg = GeometryUtils.calculerLongueur(tabx, taby);
            // The cap compares the truncated sum with the total length: a sum of 30.7 and a length
            // of 30.2 give 30 > 30.2, which is false, so 30.7 is kept.
            if ((int) dist > longseg) {
                dist = longseg;

            }
            tabptlDroite.ajouter(new GeoPoint(tabx[positionGPS.tag_int + 1], taby[positionGPS.tag_int + 1]));
            positionGPS.distance(tabx[positionGPS.tag_int + 1], taby[positionGPS.tag_int + 1]);
            for (i1 = positionGPS.tag_int + 2; i1 < tabx.length; i1++) {
                tabptlDroite.ajouter(new GeoPoint(tabx[i1], taby[i1]));
                GeoPoint.distance(tabx[i1 - 1], taby[i1 - 1], tabx[i1], taby[i1]);
            }

        }
        return dist;
    }

    /**
     * 's' switches the proximity searches to polygon distance; any other character keeps point and
     * line distance.
     */
    public void setGeometryType(char i) {
        type = i;
    }

    @Override
    public int[] getAllNumEntXY(float[] fs, float[] fs1, double v) {
        return null;
    }

    @Override
    public int getTailleEntete() {
        return 0;
    }

    @Override
    public int getTailleEnreg() {
        return 0;
    }
    @Override
    public void toFile(String path) throws IOException {

    }

}
