package com.normetec.prismandroid.model.echanges;

import java.io.Serializable;
import java.util.List;

/**
 * La main courante d'un service, ligne par ligne.
 */
public class MainCouranteReponse implements Serializable {

	private static final long serialVersionUID = -3724842180245444097L;

	private List<EntreeDeMainCourante> valeurs;

	public List<EntreeDeMainCourante> getValeurs() {
		return valeurs;
	}

	public void setValeurs(List<EntreeDeMainCourante> valeurs) {
		this.valeurs = valeurs;
	}

	/**
	 * Une ligne de la main courante.
	 */
	public class EntreeDeMainCourante implements Serializable {

		/**
		 * This is an inner class, not a static nested one. Each entry holds its enclosing reply,
		 * which is serialized along with it.
		 */
		private static final long serialVersionUID = -3016822741290525006L;

		public long date;
		/** Texte (HTML) de la ligne. */
		public String valeur;
	}
}
