/*
 * Builds and migrates the local SQLite schema for events: an evenement table, a localisation table
 * of x/y points keyed by id_evenement and indice, and a descending index on
 * evenement.date_creation. Android's SQLiteOpenHelper calls onCreate when the file has no schema
 * yet and onUpgrade when the stored version is lower than the version passed to the constructor.
 * Callers can also invoke the static reset on any open database to drop and rebuild everything.
 * onCreate and reset emit the same three CREATE statements, so a created database and a reset
 * database have identical layouts.
 */
package com.normetec.prismandroid.service.evenement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The create script declares publie, type, traite and id_createur as NOT NULL with no default, so
 * inserts into a freshly created table must supply them. Upgraded tables give these columns
 * defaults instead. localisation declares no foreign key, so the database itself does not tie a
 * position row to an evenement row or delete positions along with their event.
 */
public class PrismEvenementOpenHelper extends SQLiteOpenHelper {


    private static final String LOGCAT_TAG = "PrismEvtOpenHelp";

    // SQL pour créer la table "evenement"
    private static final String SQL_EVENEMENT = "CREATE TABLE evenement (" //
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " //
            + "id_situation TEXT NOT NULL, " //
            + "id_reference TEXT NOT NULL, " //
            + "version INTEGER NOT NULL, " //
            + "date_creation INTEGER NOT NULL, " //
            + "etat INTEGER NOT NULL, " //
            + "erreur TEXT, " //
            + "nb_positions INTEGER NOT NULL, " // contient le nombre positions de la liste des localisations
            + "nature BLOB NOT NULL, " //
            + "photos BLOB NOT NULL," //
            + "code_utilisateur TEXT NOT NULL," //
            + "code_mm INTEGER NOT NULL," //
            + "lu INTEGER NOT NULL," //
            + "programme INTEGER NOT NULL,"
            + "urgent INTEGER NOT NULL," //
            + "previsionnel INTEGER NOT NULL," //
            + "publie INTEGER NOT NULL," //
            + "code_evenement TEXT," //
            + "type INTEGER NOT NULL," //
            + "traite INTEGER NOT NULL," //
            + "id_createur INTEGER NOT NULL" //
            + ");";


    // SQL pour créer la table "localisation"
    private static final String SQL_POSITIONS = "CREATE TABLE localisation (" //
            + "id_evenement INTEGER NOT NULL, " //
            + "x REAL NOT NULL, " //
            + "y REAL NOT NULL, " //
            + "indice INTEGER NOT NULL " //
            + ");";


    // SQL pour créer l'index sur la date de l'événement
    private static final String SQL_INDEX_DATE_EVT = "CREATE INDEX [IDX_DATE_EVENEMENT_] ON [" //
            + "evenement" + "](" //
            + "[" + "date_creation" + "]" //
            + "  DESC)";


    /**
     * The version argument is compared with the version stored in the database file; that
     * comparison decides whether onCreate, onUpgrade or neither runs when the database is first
     * opened.
     */
    public PrismEvenementOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }


    /**
     * All event and position rows are destroyed and the schema is rebuilt at the current layout.
     * Because the method is static, it needs no helper instance, only an open, writable database.
     */
    public static void reset(SQLiteDatabase db) {
        Log.d(LOGCAT_TAG, "onReset");

        // The index goes first, then the two tables. IF EXISTS lets the drops succeed on a
        // database where some of these objects were never created.
        db.execSQL("DROP INDEX IF EXISTS [IDX_DATE_EVENEMENT_];");
        db.execSQL("DROP TABLE IF EXISTS localisation;");
        db.execSQL("DROP TABLE IF EXISTS evenement");

        // Recreation uses the same statements and order as onCreate, so the result matches a new
        // install.
        db.execSQL(SQL_EVENEMENT);
        db.execSQL(SQL_POSITIONS);
        db.execSQL(SQL_INDEX_DATE_EVT);
    }


    // utilisé quand la base de données n'existe pas
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(LOGCAT_TAG, "onCreate");

        // A new database gets every column up to id_createur at once, so none of the ALTER steps
        // below ever runs on it.
        db.execSQL(SQL_EVENEMENT);
        db.execSQL(SQL_POSITIONS);
        db.execSQL(SQL_INDEX_DATE_EVT);

    }

    /**
     * Each constant adds one column for one version step. SQLite refuses ADD COLUMN with NOT NULL
     * unless a non-null DEFAULT is given, so existing rows are filled with publie 0, type 1,
     * traite 0 and id_createur -1. code_evenement is nullable, so old rows get NULL.
     */
    private static final String SQL_V2_AJOUT_CHAMP_CODE = "ALTER TABLE evenement ADD COLUMN code_evenement TEXT;";
    private static final String SQL_V3_AJOUT_CHAMP_PUBLIE = "ALTER TABLE evenement ADD COLUMN publie INTEGER DEFAULT 0 NOT NULL;"; // v3
    private static final String SQL_V4_AJOUT_CHAMP_TYPE = "ALTER TABLE evenement ADD COLUMN type INTEGER DEFAULT 1 NOT NULL;";// v4
    private static final String SQL_V5_AJOUT_CHAMP_TRAITE = "ALTER TABLE evenement ADD COLUMN traite INTEGER DEFAULT 0 NOT NULL;";// v5
    private static final String SQL_V6_AJOUT_CHAMP_ID_CREATEUR = "ALTER TABLE evenement ADD COLUMN id_createur INTEGER DEFAULT -1 NOT NULL;";// v6


    // utilisé quand la version de la base de données installée est différente de la version demandée
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOGCAT_TAG, "onUpgrade => rien de particulier à faire - old : " + oldVersion + " - new : " + newVersion);


        // Each case runs every step from oldVersion + 1 through newVersion, in ascending order,
        // because each ALTER assumes the columns of earlier versions exist. For example, old 2 and
        // new 5 runs V3 (publie), then V4 (type), then V5 (traite).
        switch(oldVersion){
            // Version 1 has none of the added columns, so the chain starts at V2. For new 4 it
            // runs code_evenement, publie and type.
            case 1:
                if(newVersion == 2) {
                    Log.d(LOGCAT_TAG, "Exec ajout code évènement");
                    db.execSQL(SQL_V2_AJOUT_CHAMP_CODE);
                }else if(newVersion == 3) {
                    Log.d(LOGCAT_TAG, "Exec ajout code évènement");
                    db.execSQL(SQL_V2_AJOUT_CHAMP_CODE);
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V3_AJOUT_CHAMP_PUBLIE);
                }else if(newVersion == 4) {
                    Log.d(LOGCAT_TAG, "Exec ajout code évènement");
                    db.execSQL(SQL_V2_AJOUT_CHAMP_CODE);
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V3_AJOUT_CHAMP_PUBLIE);
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V4_AJOUT_CHAMP_TYPE);
                }else if(newVersion == 5) {
                    Log.d(LOGCAT_TAG, "Exec ajout code évènement");
                    db.execSQL(SQL_V2_AJOUT_CHAMP_CODE);
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V3_AJOUT_CHAMP_PUBLIE);
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V4_AJOUT_CHAMP_TYPE);
                    Log.d(LOGCAT_TAG, "Exec ajout traite evenement");
                    db.execSQL(SQL_V5_AJOUT_CHAMP_TRAITE);
                }else if(newVersion == 6) {
                    Log.d(LOGCAT_TAG, "Exec ajout code évènement");
                    db.execSQL(SQL_V2_AJOUT_CHAMP_CODE);
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V3_AJOUT_CHAMP_PUBLIE);
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V4_AJOUT_CHAMP_TYPE);
                    Log.d(LOGCAT_TAG, "Exec ajout traite evenement");
                    db.execSQL(SQL_V5_AJOUT_CHAMP_TRAITE);
                    Log.d(LOGCAT_TAG, "Exec ajout id_createur evenement");
                    db.execSQL(SQL_V6_AJOUT_CHAMP_ID_CREATEUR);
                }
                // Each case ends in break so control does not fall into the next case. Otherwise a
                // step would run a second time, and SQLite rejects adding a column that already
                // exists.
                break;
            // From 2, code_evenement already exists, so the chain starts at publie.
            case 2:
                if(newVersion == 3) {
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V3_AJOUT_CHAMP_PUBLIE);
                }else if(newVersion == 4) {
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V3_AJOUT_CHAMP_PUBLIE);
                    Log.d(LOGCAT_TAG, "Exec ajout type evenement");
                    db.execSQL(SQL_V4_AJOUT_CHAMP_TYPE);
                }else if(newVersion == 5) {
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V3_AJOUT_CHAMP_PUBLIE);
                    Log.d(LOGCAT_TAG, "Exec ajout type evenement");
                    db.execSQL(SQL_V4_AJOUT_CHAMP_TYPE);
                    Log.d(LOGCAT_TAG, "Exec ajout traite evenement");
                    db.execSQL(SQL_V5_AJOUT_CHAMP_TRAITE);
                }else if(newVersion == 6) {
                    Log.d(LOGCAT_TAG, "Exec ajout publication evenement");
                    db.execSQL(SQL_V3_AJOUT_CHAMP_PUBLIE);
                    Log.d(LOGCAT_TAG, "Exec ajout type evenement");
                    db.execSQL(SQL_V4_AJOUT_CHAMP_TYPE);
                    Log.d(LOGCAT_TAG, "Exec ajout traite evenement");
                    db.execSQL(SQL_V5_AJOUT_CHAMP_TRAITE);
                    Log.d(LOGCAT_TAG, "Exec ajout id_createur evenement");
                    db.execSQL(SQL_V6_AJOUT_CHAMP_ID_CREATEUR);
                }
                break;
            // From 3, the chain starts at type. For new 6 it adds type, traite and id_createur.
            case 3:
                if(newVersion == 4) {
                    Log.d(LOGCAT_TAG, "Exec ajout type evenement");
                    db.execSQL(SQL_V4_AJOUT_CHAMP_TYPE);
                }else if(newVersion == 5) {
                    Log.d(LOGCAT_TAG, "Exec ajout type evenement");
                    db.execSQL(SQL_V4_AJOUT_CHAMP_TYPE);
                    Log.d(LOGCAT_TAG, "Exec ajout traite evenement");
                    db.execSQL(SQL_V5_AJOUT_CHAMP_TRAITE);
                }else if(newVersion == 6) {
                    Log.d(LOGCAT_TAG, "Exec ajout type evenement");
                    db.execSQL(SQL_V4_AJOUT_CHAMP_TYPE);
                    Log.d(LOGCAT_TAG, "Exec ajout traite evenement");
                    db.execSQL(SQL_V5_AJOUT_CHAMP_TRAITE);
                    Log.d(LOGCAT_TAG, "Exec ajout id_createur evenement");
                    db.execSQL(SQL_V6_AJOUT_CHAMP_ID_CREATEUR);
                }
                break;
            // From 4, only traite and, for new 6, id_createur remain to add.
            case 4:
                if(newVersion == 5) {
                    Log.d(LOGCAT_TAG, "Exec ajout traite evenement");
                    db.execSQL(SQL_V5_AJOUT_CHAMP_TRAITE);
                }else if(newVersion == 6) {
                    Log.d(LOGCAT_TAG, "Exec ajout traite evenement");
                    db.execSQL(SQL_V5_AJOUT_CHAMP_TRAITE);
                    Log.d(LOGCAT_TAG, "Exec ajout id_createur evenement");
                    db.execSQL(SQL_V6_AJOUT_CHAMP_ID_CREATEUR);
                }
                break;
            // From 5, only the id_createur step is left; existing rows receive -1.
            case 5:
                if(newVersion == 6) {
                    Log.d(LOGCAT_TAG, "Exec ajout id_createur evenement");
                    db.execSQL(SQL_V6_AJOUT_CHAMP_ID_CREATEUR);
                }
                break;
        }

    }


}
