package symelin.localisation;

import android.app.Application;
import android.content.Context;

import com.normetec.prismandroid.model.echanges.PreInitReponse;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.preferences.ConfigurationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * La cartographie d'exemple (src/main/assets/carto, zone routière "34", UTM 31 N) installée dans
 * le dossier de cartographie de l'application, avec la configuration qui la lit.
 */
public final class CartoDeTest {

	private CartoDeTest() {
	}

	/**
	 * @param donneesMetiers données métier de la pré-initialisation (null : aucune)
	 * @param cleValeur      clés et valeurs de configuration en plus
	 */
	public static void installer(Map<String, Object> donneesMetiers, String... cleValeur) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConfigurationControleurFactory.getInstance().set("zoneRoutiere", "34");
		ConfigurationControleurFactory.getInstance().save();
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put("mce.carte.epsg", "32631");
		configuration.put("SQLiteBassinOrageEnabled", "true");
		// Arguments go in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < cleValeur.length; i += 2) {
			configuration.put(cleValeur[i], cleValeur[i + 1]);
		}
		// une identification neuve, sans les zones d'un test précédent
		Field instance = IdentificationControleurFactory.class.getDeclaredField("instance");
		// The field must keep the name "instance", otherwise getDeclaredField throws
		// NoSuchFieldException.
		instance.setAccessible(true);
		instance.set(null, null);
		IdentificationControleurFactory.getInstance().initialiser();
		PreInitReponse preinit = new PreInitReponse();
		preinit.setConfiguration(configuration);
		preinit.setDonneesMetiers(donneesMetiers);
		// writeObject needs PreInitReponse and everything it holds to be Serializable.
		try (ObjectOutputStream sortie = new ObjectOutputStream(app.openFileOutput("preinit.ser", Context.MODE_PRIVATE))) {
			sortie.writeObject(preinit);
		}
		File carto = new File(PrismUtils.getCheminStockageSystem(), "carto");
		carto.mkdirs();
		// The path is relative: run from the module root, otherwise listFiles gives null and the
		// loop throws.
		for (File f : new File("src/main/assets/carto").listFiles()) {
			// REPLACE_EXISTING lets several tests install the map one after another.
			Files.copy(f.toPath(), new File(carto, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
