package com.normetec.prismandroid.service.thermosonde;

import com.normetec.prismandroid.model.DonneesSaleuse;
import com.normetec.prismandroid.vue.util.PrismUtils;

/**
 * Alertes de la thermosonde : la chaussée est sous le seuil de gel (configuration
 * "mce.thermosonde.seuil.sol", 0 °C par défaut) ou sous la température du point de rosée. Une
 * alerte reste en cours pendant "mce.thermosonde.duree.alerte" secondes (60 par défaut).
 */
public class ThermosondeAlerteFactory {

	/**
	 * Temperature marking a missing reading. It is compared exactly, so a source must set this
	 * exact value.
	 */
	private static final float INCONNU = -1000;

	private static ThermosondeAlerteFactory instance;

	public static synchronized ThermosondeAlerteFactory instanceOf() {
		if (instance == null) {
			instance = new ThermosondeAlerteFactory();
		}
		return instance;
	}

	/**
	 * @return l'alerte des valeurs reçues, null quand il n'y en a pas
	 */
	public MessageAlerte testAlerte(DonneesSaleuse donnees) {
		if (donnees == null || donnees.getTemperatureSol() == INCONNU) {
			return null;
		}
		float sol = donnees.getTemperatureSol();
		// The frost threshold is checked first: when both conditions hold, only the frost message
		// is returned.
		if (sol <= getConfig("mce.thermosonde.seuil.sol", 0f)) {
			return new MessageAlerte("Temp\u00e9rature de chauss\u00e9e " + sol + "\u00b0C : risque de gel");
		}
		float rosee = donnees.getTemperaturePointRose();
		// Equal values count as an alert, as for the frost threshold.
		if (rosee != INCONNU && sol <= rosee) {
			return new MessageAlerte("Chauss\u00e9e " + sol + "\u00b0C sous le point de ros\u00e9e " + rosee + "\u00b0C");
		}
		return null;
	}

	public boolean estSonore() {
		return PrismUtils.getBooleanConfig("mce.thermosonde.alerte.sonore", true);
	}

	public boolean estVisuel() {
		return PrismUtils.getBooleanConfig("mce.thermosonde.alerte.visuelle", true);
	}

	/**
	 * @return vrai tant que l'alerte est plus jeune que la durée d'affichage
	 */
	public static boolean aAlerteEnCours(MessageAlerte message) {
		return message != null
				&& System.currentTimeMillis() - message.getDate() < instanceOf().getConfig("mce.thermosonde.duree.alerte", 60f) * 1000;
	}

	private float getConfig(String cle, float defaut) {
		try {
			// Read at each call. A missing or unparsable value falls back to the default.
			return Float.parseFloat(PrismUtils.getString(cle, String.valueOf(defaut)).trim());
		} catch (NumberFormatException e) {
			return defaut;
		}
	}
}
