package com.normetec.prismandroid;

import com.normetec.prismandroid.model.Circuit;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.Utilisateur;
import com.normetec.prismandroid.model.ValeurSens;
import com.normetec.prismandroid.model.Vehicule;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionAbstrait;
import com.normetec.prismandroid.model.evenements.champs.restrictions.RestrictionProfil;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampDateHeure;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChampLocalisation;
import com.normetec.prismandroid.model.tunnel.LocalisationTunnel;
import com.normetec.prismandroid.model.tunnel.PointParticulier;
import com.normetec.prismandroid.model.tunnel.Tube;
import com.normetec.prismandroid.model.tunnel.Tunnel;
import com.normetec.prismcentral.beans.Profil;

import gls.outils.GLS;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Regles metier communes : recherches dans les listes, profils et modules metiers, valeurs des
 * evenements, identifiants et mots de passe.
 */
public class MetierCommun {
	/** Identifiant du circuit utilise pendant les pauses de patrouille */
	private static final String ID_AUCUN_CIRCUIT = "-1";
	/**
	 * A single shared instance: changing it changes it for every caller. Its id "-1" marks the
	 * absence of a circuit.
	 */
	private static final Circuit AUCUN_CIRCUIT = new Circuit();
	static {
		AUCUN_CIRCUIT.setId(ID_AUCUN_CIRCUIT);
		AUCUN_CIRCUIT.setNom("Aucun circuit");
	}

	private static MetierCommun instance;
	private final SecureRandom aleatoire = new SecureRandom();

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized MetierCommun instanceOf() {
		if (instance == null) {
			instance = new MetierCommun();
		}
		return instance;
	}

	/**
	 * Indice du premier element egal a o, ou dont le texte est celui de o ; -1 si absent.
	 */
	public static int getIndiceObjetListe(List<?> liste, Object o) {
		if (liste == null || o == null) {
			return -1;
		}
		int indice = liste.indexOf(o);
		// Falls back to comparing String.valueOf texts only when equals found nothing. For
		// example, Integer 3 is found at the index of "3" in a list of strings.
		for (int i = 0; indice == -1 && i < liste.size(); i++) {
			if (String.valueOf(liste.get(i)).equals(String.valueOf(o))) {
				indice = i;
			}
		}
		return indice;
	}

	public static int getIndiceObjetListe(Object[] tab, Object o) {
		return tab == null ? -1 : getIndiceObjetListe(Arrays.asList(tab), o);
	}

	/**
	 * "true" ou "false" a la casse pres, sinon la valeur par defaut.
	 */
	public static boolean getBoolean(String valeur, boolean defaut) {
		// Checked first because Boolean.parseBoolean turns any other text, null included, into
		// false and not into the default.
		if ("true".equalsIgnoreCase(valeur) || "false".equalsIgnoreCase(valeur)) {
			return Boolean.parseBoolean(valeur);
		}
		return defaut;
	}

	public static boolean getBoolean(Map<String, String> map, String cle, boolean defaut) {
		return map == null ? defaut : getBoolean(map.get(cle), defaut);
	}

	public static boolean estDedans(String[] t, String v) {
		return t != null && Arrays.asList(t).contains(v);
	}

	public static boolean estDedans(List<String> l, String v) {
		return l != null && l.contains(v);
	}

	public static boolean estVide(String s) {
		return GLS.estVide(s);
	}

	public static boolean estVide(Collection<?> c) {
		return GLS.estVide(c);
	}

	public static boolean aPlusDunElement(List<?> l) {
		return l != null && l.size() > 1;
	}

	public static Profil getProfil(List<Profil> profils, Long idProfil) {
		if (profils != null && idProfil != null) {
			for (Profil profil : profils) {
				if (idProfil.equals(profil.getId())) {
					return profil;
				}
			}
		}
		return null;
	}

	/**
	 * Circuit "aucun circuit", pris pendant les pauses de patrouille.
	 */
	public static Circuit getAucunCircuit() {
		return AUCUN_CIRCUIT;
	}

	public static ModuleMetier getModuleMetierPatrouillage(List<ModuleMetier> modules) {
		return getModuleMetier(modules, "patrouillage");
	}

	public static ModuleMetier getModuleMetierIntervention(List<ModuleMetier> modules) {
		return getModuleMetier(modules, "intervention");
	}

	public static ModuleMetier getModuleMetierAstreinte(List<ModuleMetier> modules) {
		return getModuleMetier(modules, "astreinte");
	}

	private static ModuleMetier getModuleMetier(List<ModuleMetier> modules, String nom) {
		if (modules != null) {
			for (ModuleMetier module : modules) {
				// Names are compared without case, so "Patrouillage" matches. The first match
				// wins.
				if (nom.equalsIgnoreCase(module.getNom())) {
					return module;
				}
			}
		}
		return null;
	}

	public static ModuleMetier getModuleMetier(List<ModuleMetier> modules, int code) {
		if (modules != null) {
			for (ModuleMetier module : modules) {
				if (module.getCode() == code) {
					return module;
				}
			}
		}
		return null;
	}

	/**
	 * Une action est permise quand son code est parmi les actions du profil.
	 */
	public static boolean canDo(Profil profil, int action) {
		return profil != null && profil.getActions() != null && profil.getActions().contains(action);
	}

	/**
	 * Un module metier est permis quand le profil declare son code parmi ses droits, comme une
	 * action.
	 */
	public boolean canDoMM(Profil profil, ModuleMetier mm) {
		return mm != null && canDo(profil, mm.getCode());
	}

	public static RestrictionProfil getRestrictionProfil(Champ champ) {
		if (champ != null && champ.getRestrictions() != null) {
			for (RestrictionAbstrait restriction : champ.getRestrictions()) {
				if (restriction instanceof RestrictionProfil) {
					return (RestrictionProfil) restriction;
				}
			}
		}
		return null;
	}

	public static ValeurChamp getValeurChamp(Evenement e, String nomChamp) {
		if (e == null || e.getValeurNature() == null) {
			return null;
		}
		return e.getValeurNature().getValeurChamp(nomChamp);
	}

	/**
	 * Date de la valeur en ms ; 0 si la date n'est pas renseignee.
	 */
	public static long getValeurDateLong(ValeurChampDateHeure v) {
		// A year of zero or less means no date and gives 0.
		if (v == null || v.getAnnee() <= 0) {
			return 0;
		}
		Calendar calendrier = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so the result falls on a whole minute.
		calendrier.clear();
		// The month goes to Calendar as is, where January is 0. A negative hour or minute counts
		// as 0. The default time zone applies.
		calendrier.set(v.getAnnee(), v.getMois(), v.getJour(), Math.max(v.getHeure(), 0), Math.max(v.getMinute(), 0));
		return calendrier.getTimeInMillis();
	}

	/**
	 * Vrai pour un nom de voie du SIG, c'est-a-dire autre chose qu'un numero de route (D1075,
	 * RN 7, A43...).
	 */
	public static boolean estNomRouteSIG(String axe) {
		// The pattern is one to three letters, an optional space, digits, then letters or digits.
		// "D1075", "RN 7" and "A43" match and give false; "Rue du Lac" gives true. A blank axe
		// gives false.
		return !estVide(axe) && !axe.trim().matches("[A-Za-z]{1,3} ?[0-9]+[A-Za-z0-9]*");
	}

	/**
	 * Une localisation est ponctuelle quand elle n'a pas de point de fin.
	 */
	public static boolean estPonctuel(ValeurChampLocalisation v) {
		// A null value counts as ponctual. A prFin of -1 means there is no end PR.
		return v == null || (v.getPositionFin() == null && v.getPrFin() == -1);
	}

	public static int getIndiceSens(List<ValeurSens> sens, String direction) {
		for (int i = 0; sens != null && i < sens.size(); i++) {
			if (sens.get(i).getLibelle().equals(direction)) {
				return i;
			}
		}
		return -1;
	}

	public static int getIndiceSens(List<ValeurSens> sens, int sensPr) {
		for (int i = 0; sens != null && i < sens.size(); i++) {
			if (sens.get(i).getSens() == sensPr) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Tunnel, tube et point particulier d'identifiant pointParticulier ; localisation non valide
	 * si le point est inconnu.
	 */
	public static LocalisationTunnel getLocalisationTunnel(int pointParticulier, List<Tunnel> tunnels) {
		if (tunnels != null) {
			for (Tunnel tunnel : tunnels) {
				// Null tube or point lists count as empty. The first point found in tunnel, tube,
				// point order is returned.
				for (Tube tube : tunnel.getTubes() == null ? Collections.<Tube>emptyList() : tunnel.getTubes()) {
					for (PointParticulier point : tube.getPp() == null ? Collections.<PointParticulier>emptyList() : tube.getPp()) {
						if (point.getId() == pointParticulier) {
							return new LocalisationTunnel(tunnel, tube, point);
						}
					}
				}
			}
		}
		// Never returns null: an unknown point gives a localisation whose three parts are null.
		return new LocalisationTunnel(null, null, null);
	}

	/**
	 * Libelle "tunnel - tube - point" du point particulier, vide si inconnu.
	 */
	public static StringBuffer getLocalisationTunnel(int pointParticulier, Tunnel[] tunnels) {
		StringBuffer sb = new StringBuffer();
		LocalisationTunnel lt = getLocalisationTunnel(pointParticulier, tunnels == null ? null : Arrays.asList(tunnels));
		if (lt.estValide()) {
			sb.append(lt.getTunnel()).append(" - ").append(lt.getTube()).append(" - ").append(lt.getPoint());
		}
		return sb;
	}

	/**
	 * Repertoire (termine par un separateur) des photos de l'evenement : les photos sont rangees a
	 * plat dans le repertoire des photos.
	 */
	public static String getCheminPhotosEvenement(String repertoirePhotos, Evenement e) {
		return repertoirePhotos;
	}

	/**
	 * Valeurs d'une definition separees par des ";" (sans blancs autour, sans valeurs vides).
	 */
	public static List<String> getListe(String definition) {
		List<String> liste = new ArrayList<String>();
		if (definition != null) {
			// " a; b;;c " gives [a, b, c].
			for (String valeur : definition.split(";")) {
				if (!valeur.trim().isEmpty()) {
					liste.add(valeur.trim());
				}
			}
		}
		return liste;
	}

	/**
	 * Copie triee de la liste (ordre naturel des elements).
	 */
	public static <T extends Comparable<? super T>> List<T> trier(List<T> liste) {
		// Works on a copy so the caller's list keeps its order. A null list gives an empty list.
		List<T> triee = liste == null ? new ArrayList<T>() : new ArrayList<T>(liste);
		Collections.sort(triee);
		return triee;
	}

	public static String getLibelleUtilisateur(Utilisateur utilisateur) {
		return utilisateur.getNom();
	}

	/**
	 * Code du vehicule s'il fait moins de 15 caracteres, sinon son immatriculation, sinon sa
	 * description coupee a 15 caracteres.
	 */
	public static String getLibelleVehicule(Vehicule vehicule) {
		if (vehicule == null) {
			return "";
		}
		// The code is kept only below 15 characters, i.e. 14 at most.
		if (vehicule.getCode() != null && vehicule.getCode().length() < 15) {
			return vehicule.getCode();
		}
		if (!estVide(vehicule.getImmatriculation())) {
			return vehicule.getImmatriculation();
		}
		String description = vehicule.getDescription() == null ? "" : vehicule.getDescription();
		// A 20-character description keeps its first 15 characters.
		return description.length() < 15 ? description : description.substring(0, 15);
	}

	/**
	 * Empreinte SHA-1 (40 caracteres hexadecimaux) du mot de passe, celle que le serveur garde
	 * dans Utilisateur.passwordHash.
	 */
	public String hashPassword(String motDePasse) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			// A null password is hashed as the empty string.
			byte[] empreinte = sha1.digest((motDePasse == null ? "" : motDePasse).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : empreinte) {
				// %02x gives two hex digits even for a negative byte, so the 20 digest bytes give
				// 40 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String genereIdentifiantUniqueMainCourante(Utilisateur utilisateur) {
		return "MC-" + genereIdentifiant(utilisateur);
	}

	public String genereIdentifiantUniquePatrouille(Utilisateur utilisateur) {
		return "P-" + genereIdentifiant(utilisateur);
	}

	/**
	 * Code de l'utilisateur, instant en ms et tirage aleatoire.
	 */
	private String genereIdentifiant(Utilisateur utilisateur) {
		String code = utilisateur == null ? "" : utilisateur.getCode();
		// The mask keeps 24 random bits, at most 6 hex digits, without leading zeros. A result
		// looks like code-millis-3fa2c1, and a null user gives an empty code.
		return code + "-" + System.currentTimeMillis() + "-" + Integer.toHexString(aleatoire.nextInt() & 0xFFFFFF);
	}
}
