package gls.localisation;

import static org.junit.Assert.*;

import com.normetec.prismandroid.vue.util.PrismUtils;

import symelin.ICouche;
import symelin.LiensCD;
import symelin.android.CartoInfo;
import symelin.donctr.CoucheSql;
import symelin.donctr.FichierDonContSqlite;
import symelin.localisation.CartoDeTest;
import symelin.localisation.MetierLocalisation;

import gls.geometry.GeoPoint;
import gls.localisation.construction.Construction;
import gls.localisation.construction.ConstructionInfo;
import gls.localisation.pr.LocalisantPr;
import gls.outils.fichier.FichierCONFIG;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Le moteur de localisation sur les tables de la cartographie d'exemple (tronçons mainroad : D12 en
 * deux tronçons, PR 3 à 100 m de son début, PR 4 au début du second ; D14 ; communes), en CoucheSql comme
 * l'application les joint.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalisationSqliteTest {

    @Test
    public void localiseEtConstruitSurLesTablesSqlite() throws Exception {
        // Runs first, because the database path built on the next line points into the sample map
        // that this call installs.
        CartoDeTest.installer(null);
        File base = MetierLocalisation.getDatabaseName(CartoInfo.VECTORIELLE, "_v" + PrismUtils.getCartoVectorielleVersion());
        Map<String, ICouche> couches = new HashMap<String, ICouche>();
        for (String table : new String[] { "mainroad", "pr", "zonecommune" }) {
            FichierDonContSqlite don = new FichierDonContSqlite(base, table, PrismUtils.getEpsg(), "PK_UID", new Vector<String>());
            CoucheSql couche = new CoucheSql(table);
            couche.seLiens(new LiensCD(don, don, null));
            couches.put(couche.getNom(), couche);
        }
        LocalisationInfo.initialiser(new FichierCONFIG(Routes.chemin("/gls/localisation/localisation.cfg")), couches);
        assertEquals(Arrays.asList("D12", "D14"), LocalisationInfo.getListeRoutes());
        assertEquals(Arrays.asList("3", "4"), LocalisationInfo.getListePr("D12"));

        // sur la D12, 1010 m après son début
        Localisation l = new Localisation();
        // PR 3 is 100 m from the road's start, so this point, about 1010 m in, should read about
        // 910 m past PR 3. The value asserted is 909.
        l.relocaliser(new GeoPoint(501500, 4828100));
        assertEquals("D12", l.getRoute());
        assertEquals("3+909", l.getPrDebut().toString());
        assertNotNull(l.getCommune());

        // 3+500 is 100 + 500 = 600 m from the start, and 4+100 is 2232 m, which puts PR 4 at 2132
        // m. The expected length is 2232 - 600 = 1632.
        ConstructionInfo info = new Construction(l).construitEvenement(new LocalisantPr("(34)3+500"), new LocalisantPr("(34)4+100"),
                        "D12", true);
        // de 600 m à 2232 m du début de la D12, à 2 m près (tronçons en mètres entiers, segment en biais)
        assertEquals("(34)3+500 (34)4+100", info.getPrDebut() + " " + info.getPrFin());
        assertEquals(1632, info.getLongueur(), 2);
    }
}
