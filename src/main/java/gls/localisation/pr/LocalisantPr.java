package gls.localisation.pr;

import gls.localisation.InfoDepartement;
import gls.localisation.LocalisationInfo;
import gls.outils.GLS;

public class LocalisantPr {
	private EntitePr entitePr;
	private long distancePr;
	//=========================================================================
	public LocalisantPr() {
	}
	//=========================================================================
	public LocalisantPr(int pr, long distancePr) {
		this.entitePr = new EntitePr(pr);
		this.distancePr = distancePr;
	}
	//=========================================================================
	public LocalisantPr(EntitePr entitePr, long distancePr) {
		this.entitePr = entitePr;
		this.distancePr = distancePr;
	}
	//=========================================================================
	public LocalisantPr(String pr) {
		setLocalisantPr(pr);
	}
	//=========================================================================
	public LocalisantPr(String pr, String distancePr) {
		// setPr must run first: both distance setters read entitePr and store 0 when it is still
		// null.
		setPr(pr);
		setDistancePr(distancePr);
	}
	//=========================================================================
	public LocalisantPr(String pr, long distancePr) {
		setPr(pr);
		setDistancePr(distancePr);
	}
	//=========================================================================
	public boolean aDepartement() {
		return (entitePr != null && entitePr.aDepartement());
	}
	//=========================================================================
	public void setPr(int pr) {
		// -1 is the "no PR" value, matching what getPr returns when the localisant is null.
		if (pr == -1) {
			entitePr = null;
		}
		else {
			setEntitePr(new EntitePr(pr));
		}
	}
	//=========================================================================
	public void setPr(String pr) {
		// Both null and the empty string clear the PR, and the distance setters then store 0.
		if (pr == null || pr.equals("")) {
			entitePr = null;
		}
		else {
			setEntitePr(new EntitePr(pr));
		}
	}
	//=========================================================================
	public boolean estNulle() {
		// Differs from estVide, which only tests for PR -1; estNulle defers to the entity's own
		// test.
		return (entitePr == null || entitePr.estNulle());
	}
	//=========================================================================
	public void setDepartement(int departement) {
		if (! estNulle()) {
			entitePr.setDepartement(departement);
		}
	}
	//=========================================================================
	public int getDepartement() {
		if (! estNulle()) {
			return entitePr.getDepartement();
		}
		// -1 means "no department", as with getPr.
		return -1;
	}
	//=========================================================================
	public void setRoute(String route) {
		if (! estNulle()) {
			entitePr.setRoute(route);
		}
	}
	//=========================================================================
	public String getRoute() {
		if (! estNulle()) {
			return entitePr.getRoute();
		}
		return null;
	}
	//=========================================================================
	public int getPr() {
		if (! estNulle()) {
			return entitePr.getPr();
		}
		return -1;
	}
	//=========================================================================
	public void setLocalisantPr(String pr, long distancePr) {
		setPr(pr);
		setDistancePr(distancePr);
	}
	//=========================================================================
	public void setLocalisantPr(LocalisantPr pr) {
		// Shares the other localisant's entity rather than copying it, so later changes to that
		// entity are seen by both. The distance is copied as stored, without adding the entity's
		// abscissa again.
		setEntitePr(pr.getEntitePr());
		initialiseDistancePr(pr.getDistancePr());
	}
	//=========================================================================
	public boolean estVide() {
		return (entitePr == null || entitePr.getPr() == -1);
	}
	//=========================================================================
	public void setLocalisantPr(String pr) {
		// Splits on the first '+': "12+350" gives PR "12" and distance "350"; text without '+'
		// gives distance 0. pr must not be null.
		int position = pr.indexOf('+');
		if (position == -1) {
			setPr(pr.trim());
			setDistancePr(0);
		}
		else {
			setPr(pr.substring(0, position).trim());
			// indexOf never returns pr.length(), so this branch is never taken; a trailing '+'
			// leaves an empty string, which the string setter turns into 0.
			if (position == pr.length())
				setDistancePr(0);
			else
				setDistancePr(pr.substring(position + 1));
		}
	}
	//=========================================================================
	public void setEntitePr(EntitePr entitePr) {
		this.entitePr = entitePr;
	}
	//=========================================================================
	public void setDistancePr(long distancePr) {
		// The distance is stored as the entity's abscissa plus the given offset, so with an
		// abscissa of 200, setDistancePr(50) stores 250. The PR must therefore be set before
		// calling this, and with no entity the distance is forced to 0.
		if (entitePr == null)
			this.distancePr = 0;
		else
			this.distancePr = entitePr.getAbscisse() + distancePr;
	}
	//=========================================================================
	public void initialiseDistancePr(long distancePr) {
			// Stores the value as given, without adding the entity's abscissa, unlike
			// setDistancePr(long).
			this.distancePr = distancePr;
	}
	//=========================================================================
	public void setDistancePr(String distancePr) {
		// Unlike the long overload, the parsed value is stored as is, with no abscissa added. Text
		// that does not parse, or null, gives 0.
		if (entitePr == null)
			this.distancePr = 0;
		else {
			try {
				this.distancePr = Long.parseLong(distancePr);
			} catch (Exception exc) {
				this.distancePr = 0;
			}
		}
	}
	//=========================================================================
	public boolean estBaionnette() {
		if (entitePr != null) {
			return entitePr.estBaionnette();
		}
		return false;
	}
	//=========================================================================
	public boolean estAbscisseNegatif() {
		if (entitePr != null) {
			return entitePr.estAbscisseNegatif();
		}
		return false;
	}
	//=========================================================================
	public EntitePr getEntitePr() {
		return entitePr;
	}
	//=========================================================================
	public long getDistancePr() {
		return distancePr;
	}
	//=========================================================================
	/**
	 * Cette méthode retourne si le point kilométrique est le même que celui qui est passé en paramètre.
	 * Le paramètre distancePr n'est pas pris en compte.
	 * 
	 * @param pr
	 * @return
	 */
	public boolean equals(EntitePr pr) {
		return (equals(pr, false));
	}
	//=========================================================================
	/**
	 * Cette méthode retourne si le point kilométrique est le même que celui qui est passé en paramètre.
	 * Le paramètre avecDistance est pris en compte. Si true, les distances kilométriques doivent aussi être identiques.
	 * 
	 * @param pr
	 * @param avecDistance
	 * @return
	 */
	public boolean equals(EntitePr pr, boolean avecDistance) {
		// Always false when this localisant is null, whatever the parameter.
		return (! estNulle() && entitePr.equals(pr, avecDistance));
	}
	//=========================================================================
	/**
	 * Cette méthode retourne si le point kilométrique est le même que celui qui est passé en paramètre.
	 * Le paramètre distancePr n'est pas pris en compte.
	 * 
	 * @param pr
	 * @return
	 */
	public boolean equals(LocalisantPr pr) {
		if (pr != null)
			return equals(pr.getEntitePr());
		return false;
	}
	//=========================================================================
	/**
	 * Réécriture de la méthode standard, depuis cet objet on est donc pas en mesure de comparer
	 * deux localisants avec un appel de cette  méthode (Object en paramètre). Cela génère 
	 * automatiquement une transformation de l'objet passé en paramètre en une entité PR
	 * comparée à l'entité PR associée à cet objet.
	 * 
	 * @param objet
	 * @return
	 */
	public boolean equals(Object objet) {
		// The argument is first turned into a string and parsed like "pr+distance", so only the PR
		// part is compared. hashCode is not overridden alongside this.
		return (equals(new LocalisantPr(GLS.getString(objet))));
	}
	//=========================================================================
	/**
	 * Cette méthode retourne si le point kilométrique est le même que celui qui est passé en paramètre.
	 * Le paramètre avecDistance est pris en compte. Si true, les distances kilométriques doivent aussi être identiques.
	 * 
	 * @param pr
	 * @param avecDistance
	 * @return
	 */
	public boolean equals(LocalisantPr pr, boolean avecDistance) {
		if (! avecDistance)
			return (equals(pr));
		else
			return (equals(pr) && distancePr == pr.getDistancePr());
	}
	//=========================================================================
	/**
	 * Ce test est pratiqué avec avecDistancePr à false.
	 * @param pr
	 * @return
	 */
	public boolean estApres(LocalisantPr pr) {
		return estApres(pr, false);
	}
	//=========================================================================
	/**
	 * Cette méthode est utilisée pour tester si le point kilométrique se situe après celui qui est passé
	 * en paramètre. Si le point kilométrique ou le PR exécuteur ou paramètre sont nuls alors false est 
	 * systématiquement retourné. Gestion des départements :
	 * 			1 - Si les points sont sur le même département alors les PRs sont comparés.
	 * 			2 - Si les points ne se trouvent pas sur le même département alors les PRs sont comparés en sens inverse.
	 * 				1) Si le PR exécuteur est supérieur ou égal, le point n'est pas positionné après.	
	 * 				2) Si le PR exécuteur est inférieur, le point est positionné après.	
	 * Gestion des abscisses :
	 * 			1 - les abscisses sont prises en compte si elles sont tous les deux positifs ou tous les deux négatif.
	 * 			2 - si l'un est positif et l'autre négatif alors l'abscisse négative se trouve avant l'abscisse positive.
	 * 			3 - si les informations le voulant, la distance est toujours prise en compte.
	 *  
	 * @param pr
	 * @param avecDistancePr
	 * @return 				boolean
	 */
	public boolean estApres (LocalisantPr pr, boolean avecDistancePr) {
		boolean retour = false;
		if (! estNulle() && pr != null && ! pr.estNulle()) {
			// When both carry different departments the PR order is reversed: a smaller PR counts
			// as after.
			if (aDepartement() && pr.aDepartement() && (pr.getDepartement() != getDepartement())) {
				if (getPr() < pr.getPr())
					retour = true;
			}
			else if (getPr() > pr.getPr())
				retour = true;
			else if (equals(pr.getEntitePr(), avecDistancePr)) {
				// With two negative abscissas a smaller distance counts as further on; with two
				// positive ones a larger distance does.
				if (estAbscisseNegatif() && pr.estAbscisseNegatif()) {
					if (distancePr < pr.getDistancePr())
						retour = true;
				}
				else if (!estAbscisseNegatif() && !pr.estAbscisseNegatif()) {
					if (distancePr > pr.getDistancePr())
						retour = true;
				}
				else if (pr.estAbscisseNegatif())
					retour = true;
			}
		}
		return retour;
	}
	//=========================================================================
	/**
	 * Gestion des départements :
	 * 			1 - Si les points sont sur le même département alors les PRs sont comparés.
	 * 			2 - Si les points ne se trouvent pas sur le même département alors les PRs sont comparés en sens inverse.
	 * 				1) Si le PR exécuteur est inférieur ou égal, le point n'est pas positionné avant.	
	 * 				2) Si le PR exécuteur est supérieur, le point est positionné avant.	
	 * @param pr
	 * @return
	 */
	public boolean estAvant(LocalisantPr pr) {
		return estAvant(pr, false);
	}
	//=========================================================================
	public boolean estAvant(LocalisantPr pr, boolean avecDistancePr) {
		boolean retour = false;
		if (! estNulle() && pr != null && ! pr.estNulle()) {
			// Mirror of estApres: with different departments a larger PR counts as before.
			if (aDepartement() && pr.aDepartement() && (pr.getDepartement() != getDepartement())) {
				if (getPr() > pr.getPr())
					retour = true;
			}
			else if (getPr() < pr.getPr())
				retour = true;
			else if (equals(pr.getEntitePr(), avecDistancePr)) {
				if (estAbscisseNegatif() && pr.estAbscisseNegatif()) {
					if (distancePr > pr.getDistancePr())
						retour = true;
				}
				else if (!estAbscisseNegatif() && !pr.estAbscisseNegatif()) {
					if (distancePr < pr.getDistancePr())
						retour = true;
				}
				else if (estAbscisseNegatif())
					retour = true;
			}
		}
		return retour;
	}
	//=========================================================================
	public static String toString(String pr, String departement, String route) {
		if (LocalisationInfo.estVide(pr) || GLS.getInt(pr) == -1) {
			return "";
		}
		if (!LocalisationInfo.estNulle(route)) {
			// Gives "(route)pr+departement", for example route "A1", PR "12", department "75"
			// giving "(A1)12+75".
			pr = "(" + route + ")" + pr;
		}
		if (!LocalisationInfo.estNulle(departement) && (GLS.getInt(departement) != -1)) {
			pr = pr + "+" + departement;
		}
		return pr;
	}
	//=========================================================================
	public static String toString(String pr, InfoDepartement departement) {
		if (LocalisationInfo.estVide(pr))
			return "";
		else if (departement != null)
			pr = "(" + departement.getNumero() + ")" + pr;
		return pr;
	}
	//=========================================================================
	public static String toString (int pr, String departement) {
		return toString(String.valueOf(pr), departement);
	}
	//=========================================================================
	public static String toString (String pr, String departement) {
		if (! LocalisationInfo.estNulle(pr)) {
			if (! LocalisationInfo.estNulle(departement) && ! departement.equals("-1")) {
				if (GLS.estNumerique(departement)) {
					int promoteur = GLS.getInt(departement);
					// Single-digit departments are padded to two digits: department 5 with PR "12"
					// gives "(05)12". Values of 10 and above, negatives other than -1, and
					// non-numeric codes are used as given.
					if (promoteur < 10 && promoteur > -1)
						pr = "(" + "0" + String.valueOf(promoteur) + ")" + pr;
					else
						pr = "(" + departement + ")" + pr;
				}
				else
					pr = "(" + departement + ")" + pr;
			}
			return pr;
		}
		return "";
	}
	//=========================================================================
	public String toString(boolean avecDistance) {
		if (entitePr == null || entitePr.estNulle())
			return "";
		if (avecDistance) {
			// Uses the entity's own string form, whereas false writes only the numeric PR. Both
			// forms still append the distance.
			return entitePr + "+" + distancePr;
		}
		else
			return entitePr.getPr() + "+" + distancePr;
	}
	//=========================================================================
	public String toString() {
		return toString(true);
	}
	//=========================================================================
}
