/*
 * Creates the event database at version 6 and checks through sqlite_master which tables exist
 * afterwards.
 */
package com.normetec.prismandroid.service.evenement;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrismEvenementOpenHelperTest {

    @Test
    public void creeLesTablesDesEvenements() {
        // A null cursor factory selects the default; opening a new file for writing runs the
        // helper's table creation.
        SQLiteDatabase db = new PrismEvenementOpenHelper(RuntimeEnvironment.getApplication(), "evt.db", null, 6)
                .getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[] {"table"})) {
            StringBuilder noms = new StringBuilder();
            while (c.moveToNext()) {
                noms.append(c.getString(0)).append(' ');
            }
            // android_metadata is added by Android and sqlite_sequence by SQLite when a table uses
            // AUTOINCREMENT, so only evenement and localisation come from the helper.
            assertEquals("android_metadata evenement localisation sqlite_sequence ", noms.toString());
        }
    }
}
