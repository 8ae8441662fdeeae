package gls.outils.ui.saisie.composant;

import gls.outils.GLS;
import gls.outils.GLSHashMap;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Composant de saisie sous forme de groupe de boutons radio.
 *
 */

public class GLSRadioBox extends ComposantSaisieGLS {
	/** TYPE DU COMPOSANT. */
	public static final String TYPE = "GLSRadioBox";
	/** LIBELLES AFFICHES POUR CHAQUE BOUTON RADIO. */
	protected String[] listeLibelle;

	/** GROUPE DES BOUTONS RADIO. */
	protected ButtonGroup bgRadio;

	/** PANNEAU CONTENANT LES BOUTONS RADIO. */
	private JPanel panneauRadio;

	/** VECTEUR CONTENANT LES BOUTONS RADIO. */
	protected Vector<JRadioButton> radios;
	/**
	 * Constructeur de la classe.
	 *
	 * @param _style
	 * @param _nom
	 * @param _libelle
	 * @param _listeLibelle
	 * @param _valeurValide
	 * @param _formatErreur
	 * @param _hauteur
	 */
	public GLSRadioBox(int _style, String _nom, String _libelle, Object _listeLibelle, Object _valeurValide, String _formatErreur, int _hauteur) {
		super(_style, _nom, _libelle, _listeLibelle, _valeurValide, _formatErreur, 416, _hauteur);
	}

	/**
	 * Constructeur de la classe.
	 *
	 * @param _nom
	 * @param _libelle
	 * @param _listelibelle
	 * @param _valeurValide
	 * @param _style
	 */
	public GLSRadioBox(String _nom, String _libelle, Object _listelibelle, Object _valeurValide, int _style) {
		super(_nom, _libelle, _listelibelle, _valeurValide, _style);
	}

	/**
	 * Constructeur de la classe.
	 *
	 * @param _style
	 * @param _nom
	 * @param _libelle
	 * @param _listeLibelle
	 * @param _valeurValide
	 * @param _longueurChamp
	 */
	public GLSRadioBox(int _style, String _nom, String _libelle, Object _listeLibelle, Object _valeurValide, int _longueurChamp) {
		super(_style, _nom, _libelle, _listeLibelle, _valeurValide, null, _longueurChamp);
	}

	/**
	 * Constructeur de la classe en passant par une hash map.
	 *
	 * @param _gH
	 */
	public GLSRadioBox(GLSHashMap _gH) {
		super(_gH);
	}

	/**
	 * Accesseur sur la valeur du bouton radio selectionne.
	 *
	 * @return Object valeur selectionnee, ou chaine vide.
	 */
	public Object getValeur() {
		// Returns an empty string when nothing is selected or every button is disabled, so a
		// disabled group reads as empty.
		if (bgRadio.getSelection() != null && estActive()) {
			return bgRadio.getSelection().getActionCommand();
		}
		return "";
	}

	/**
	 * Initialisation des composants.
	 */
	public void initialisationHandle() {
		panneauRadio = new JPanel();
		bgRadio = new ButtonGroup();
		radios = new Vector<JRadioButton>();
		JRadioButton radioTemp = null;
		if (definition != null) {
			if (definition instanceof Vector) {
				listeLibelle = GLS.toTableauString((Vector) definition);
			}
			else if (definition instanceof String[]) {
				listeLibelle = (String[]) definition;
			}
			else if(definition instanceof String) {
				// A single string is split on ';', so "Oui;Non" gives two buttons, "Oui" and
				// "Non".
				listeLibelle = GLS.getTableauString((String)definition, ";");
			}
			else {
				// Unsupported definition types give no buttons, while radios and bgRadio stay
				// empty but non-null.
				listeLibelle = new String[0];
			}
			if (!GLS.estVide(listeLibelle)) {
				// Lays all buttons out on one row with one column per label.
				panneauRadio.setLayout(new GridLayout(1, listeLibelle.length));
				panneauRadio.setBackground(UI.COULEUR_FOND_PANNEAU);
				for (String libelle : listeLibelle) {
					radioTemp = new JRadioButton(GLS.getLibelleComposantPlusieursLigne(libelle));
					// The action command holds the raw label, which getValeur returns, while the
					// displayed text may be reformatted for several lines.
					radioTemp.setActionCommand(libelle);
					radioTemp.setBackground(UI.COULEUR_FOND_RADIO);
					radioTemp.setFont(UI.FONT_RADIO);
					bgRadio.add(radioTemp);
					radios.add(radioTemp);
					panneauRadio.add(radioTemp);
				}
			}
		}

	}

	/**
	 * Positionne la valeur en cours, ou a defaut le premier libelle.
	 */
	protected void setValeur() {
		if (valeur != null) {
			setValeur(valeur);
		}else{
			// Assumes at least one label; with no labels, listeLibelle[0] throws.
			setValeur(listeLibelle[0]);
		}
	}// FIN DE LA METHODE SETVALEUR

	public void addActionListener(ActionListener _listener) {
		for (JRadioButton jrb : radios) {
			jrb.addActionListener(_listener);
		}
	}

	/**
	 * Initialisation de l'interface graphique.
	 */
	public void initialisationUIHandle() {
		initialiser(UI.creerPanneauAffichage(style,libelle,UI.getImageStyleDefaut(style), panneauRadio, hauteur), false);
	}

	/**
	 * Assesseur sur la valeur du composant.
	 *
	 * @param _object valeur du composant.
	 */
	public void setValeur(Object _object) {
		// Matches on the string form of the value against the labels, so non-string values must
		// render the same text.
		int indiceTemp = GLS.getIndiceObjetListe(listeLibelle, GLS.getString(_object));
		if (!GLS.estNulle(indiceTemp)) {
			// Button order in panneauRadio matches listeLibelle because both are filled in the
			// same loop, so the label index is the component index.
			bgRadio.setSelected(((JRadioButton) panneauRadio.getComponent(indiceTemp)).getModel(), true);
		}
	}// FIN DE LA METHODE SETVALEUR

	/**
	 * Indique si au moins un bouton radio est actif.
	 *
	 * @return
	 */
	public boolean estActive() {
		// Counts as active as long as any one button is enabled.
		for (JRadioButton jrb : radios) {
			if (jrb.isEnabled()) {
				return true;
			}
		}
		return false;
	}// FIN DE LA METHODE ESTACTIVE

	public void activer(boolean _activation) {
		for (JRadioButton jrb : radios) {
			jrb.setEnabled(_activation);
		}
	}// FIN DE LA METHODE ACTIVER
}// FIN DE LA CLASSE GLSRADIOBOX
