package com.normetec.prismandroid.model.evenements;

import com.normetec.prismandroid.model.evenements.champs.Champ;
import com.normetec.prismandroid.model.evenements.champs.ChampDropListe;
import com.normetec.prismandroid.model.evenements.champs.ChampLocalisation;
import com.normetec.prismandroid.model.evenements.valeurchamps.ValeurChamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Une nature d'événement : le formulaire de ses champs. Le champ nommé {@link #NOM_DESCRIPTION} en
 * est la description.
 */
public class Nature extends NatureOuRaccourci {

	private static final long serialVersionUID = 1630913312536796826L;

	/** Nom du champ description. */
	public static final String NOM_DESCRIPTION = "description";

	/**
	 * The list itself is returned and can be changed. The lookups below scan it in order and keep
	 * the first match.
	 */
	private List<Champ> champs = new ArrayList<Champ>();

	public List<Champ> getChamps() {
		return champs;
	}

	public void setChamps(List<Champ> champs) {
		this.champs = champs;
	}

	/**
	 * @return la liste des descriptions, null si la nature n'en a pas
	 */
	public ChampDropListe getDescription() {
		for (Champ champ : champs) {
			// The name alone is not enough: a field called "description" that is not a
			// ChampDropListe is ignored.
			if (champ instanceof ChampDropListe && NOM_DESCRIPTION.equals(champ.getNom())) {
				return (ChampDropListe) champ;
			}
		}
		return null;
	}

	/**
	 * @return le champ de localisation, null si la nature n'en a pas
	 */
	public ChampLocalisation getLocalisation() {
		for (Champ champ : champs) {
			// The first localisation field wins, so a later one is never returned.
			if (champ instanceof ChampLocalisation) {
				return (ChampLocalisation) champ;
			}
		}
		return null;
	}

	/**
	 * Donne à chaque champ la valeur enregistrée sous son nom ; les autres champs gardent la leur.
	 * 
	 * @param valeurNature
	 *            valeurs d'un événement de cette nature
	 */
	public void chargerValeurs(ValeurNature valeurNature) {
		for (Champ champ : champs) {
			// valeurNature must not be null. Fields with no stored value keep their current one,
			// so a reused Nature can keep values from an earlier load.
			ValeurChamp valeur = valeurNature.getValeurChamp(champ.getNom());
			if (valeur != null) {
				champ.setValeurChamp(valeur);
			}
		}
	}

	@Override
	public String getUniqueId() {
		// The image key of a nature is its code alone. Raccourcis put the nature code in front of
		// theirs.
		return getCode();
	}
}
