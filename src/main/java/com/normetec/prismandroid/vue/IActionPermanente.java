package com.normetec.prismandroid.vue;

import android.widget.Button;

/**
 * Écran de module qui prend en charge le bouton d'action permanente de l'activité principale et
 * reçoit ses notifications (vitesse, point de passage, zone de fauchage).
 */
public interface IActionPermanente {

	/**
	 * Type de notification.
	 */
	enum ACTION_TYPE {
		/** etat = vitesse (m/s). */
		SPEED,
		/** etat 1 = à proximité d'un point de passage (message = son libellé), autre = hors point. */
		POINT_PASSAGE,
		/** etat ±1 / ±3 = entrée en zone (fauchage arrêté / en cours), ou une valeur de ACTION_ETAT. */
		ZONE_FAUCHAGE
	}

	/**
	 * Alertes de fauchage (valeurs partagées avec le service audio).
	 */
	enum ACTION_ETAT {
		/**
		 * Sent as etat with ZONE_FAUCHAGE, next to 0, 1 and 3. Changing a value changes what the
		 * audio service receives.
		 */
		FAUCHAGE_AMBROISIES(302), FAUCHAGE_PLANTES_INVASIVES(305), FAUCHAGE_OBSTACLE(306);

		private final int value;

		ACTION_ETAT(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	void init();

	void setActionPermanente(Button bouton);

	/**
	 * donnee carries the subject of the notification, such as the ZoneSensible of a point de
	 * passage or the ZoneSensibleAProximite.
	 */
	void notifyAction(ACTION_TYPE type, int etat, String message, Object donnee);
}
