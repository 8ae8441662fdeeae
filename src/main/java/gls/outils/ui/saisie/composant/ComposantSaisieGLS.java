package gls.outils.ui.saisie.composant;

import gls.outils.GLS;
import gls.outils.GLSHashMap;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base des composants de saisie : garde les parametres du composant puis construit son contenu
 * (initialisationHandle), son affichage (initialisationUIHandle) et pose sa valeur.
 */
public abstract class ComposantSaisieGLS extends JPanel {
	private static final long serialVersionUID = 1L;

	protected int style;
	protected String nom;
	protected String libelle;
	protected Object definition;
	protected Object valeur;
	protected String formatSortie;
	protected int longueurChamp;
	protected int hauteur;

	/**
	 * @param params parametres nommes : style, nom, libelle, definition, valeur, formatSortie,
	 *            longueurChamp, hauteur
	 */
	public ComposantSaisieGLS(GLSHashMap params) {
		// A missing or non-integer style, longueurChamp or hauteur gives 0. nom, libelle and
		// formatSortie must be String or absent, or the cast fails.
		this(GLS.getInt(params.get("style"), 0), (String) params.get("nom"), (String) params.get("libelle"),
				params.get("definition"), params.get("valeur"), (String) params.get("formatSortie"),
				GLS.getInt(params.get("longueurChamp"), 0), GLS.getInt(params.get("hauteur"), 0));
	}

	public ComposantSaisieGLS(int style, String nom, String libelle, Object definition, Object valeur, int hauteur) {
		this(style, nom, libelle, definition, valeur, null, 0, hauteur);
	}

	public ComposantSaisieGLS(int style, String nom, String libelle, Object definition, Object valeur,
			String formatSortie, int longueurChamp) {
		this(style, nom, libelle, definition, valeur, formatSortie, longueurChamp, 0);
	}

	/**
	 * Here style is the last argument, unlike the other constructors.
	 */
	public ComposantSaisieGLS(String nom, String libelle, Object definition, Object valeur, int style) {
		this(style, nom, libelle, definition, valeur, null, 0, 0);
	}

	public ComposantSaisieGLS(int style, String nom, String libelle, Object definition, Object valeur,
			String formatSortie, int longueurChamp, int hauteur) {
		this.style = style;
		this.nom = nom;
		this.libelle = libelle;
		this.definition = definition;
		this.valeur = valeur;
		this.formatSortie = formatSortie;
		this.longueurChamp = longueurChamp;
		this.hauteur = hauteur;
		// Subclass hooks run inside this constructor, before the subclass's own field
		// initializers, so those fields still hold default values here.
		initialisationHandle();
		initialisationUIHandle();
		// Runs after both hooks, so the value is set on components that already exist.
		setValeur();
	}

	public abstract void initialisationHandle();

	public abstract void initialisationUIHandle();

	public abstract Object getValeur();

	public abstract void setValeur(Object valeur);

	public abstract void activer(boolean activation);

	/**
	 * Pose la valeur donnee a la construction.
	 */
	protected void setValeur() {
		// A null value leaves the component as built.
		if (valeur != null) {
			setValeur(valeur);
		}
	}

	/**
	 * Installe le panneau d'affichage du composant.
	 *
	 * @param extensible vrai si le panneau prend toute la place, faux s'il garde sa hauteur
	 */
	protected void initialiser(JComponent panneau, boolean extensible) {
		// Each call adds another panel under the same layout.
		setLayout(new BorderLayout());
		add(panneau, extensible ? BorderLayout.CENTER : BorderLayout.NORTH);
	}
}
