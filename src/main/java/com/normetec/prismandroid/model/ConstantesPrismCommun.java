package com.normetec.prismandroid.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constantes partagées par l'application : voie par défaut, codes des zones de fauchage et listes
 * de valeurs des barreaux de viabilité hivernale (la première valeur, vide, est « sans valeur » ; «
 * NR » est la valeur commune de barreaux qui diffèrent).
 */
public final class ConstantesPrismCommun {

	/** Voie proposée quand un champ de localisation n'en définit aucune. */
	public static final Voie VOIE_DEFAUT = new Voie("Route", true, true);

	/** Codes des zones sensibles de fauchage. */
	public static final List<String> LIST_CODE_ZONE_SENSIBLE_FAUCHAGE = Collections.singletonList("fauchage");

	private ConstantesPrismCommun() {
	}

	/** Conditions de circulation. */
	public enum EnumVHTypeCCH {
		C1, C2, C3, C4, RAS, RISK
	}

	/** Météo. */
	public static final class EnumVHMeteo {
		public static final List<String> VALUES = liste("Sec", "Pluie", "Neige", "Verglas", "Brouillard", "Grêle");
	}

	/** Vent. */
	public static final class EnumVHVent {
		public static final List<String> VALUES = liste("Nul", "Faible", "Modéré", "Fort");
	}

	/** Etat de la chaussée. */
	public static final class EnumVHEtatChaussees {
		public static final List<String> VALUES = liste("Sèche", "Humide", "Mouillée", "Enneigée", "Verglacée");
	}

	/** Equipements. */
	public static final class EnumVHTypeEquipement {
		public static final List<String> VALUES = liste("Aucun", "Chaînes", "Pneus neige");
	}

	/** Traitement. */
	public static final class EnumVHTraitement {
		public static final List<String> VALUES = liste("Aucun", "Préventif", "Curatif", "Raclage");
	}

	/**
	 * Real values start at index 2. Example: EnumVHVent.VALUES is ["", "NR", "Nul", "Faible",
	 * "Modéré", "Fort"], size 6. The result cannot be modified.
	 */
	private static List<String> liste(String... valeurs) {
		List<String> liste = new ArrayList<String>();
		liste.add("");
		liste.add("NR");
		liste.addAll(Arrays.asList(valeurs));
		return Collections.unmodifiableList(liste);
	}
}
