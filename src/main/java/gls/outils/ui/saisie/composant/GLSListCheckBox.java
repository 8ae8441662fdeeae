/*
 * Wraps a CheckBoxJList as an input component whose checked items form its value, with items and
 * optional renderer held in a GLSListDefinition. initialisationHandle converts the inherited
 * definition, accepting a Vector, an Object[], a renderer or a ready definition, then builds and
 * styles the list. initialisationUIHandle wraps that list in a scroll pane inside a display panel,
 * so it relies on initialisationHandle having run. reinitialisationListe replaces the items in
 * place, and setValeur checks every item that matches the values it receives. getValeur returns
 * the checked items as an array, while getString hands that array to GLS.getString.
 */
package gls.outils.ui.saisie.composant;

import gls.outils.GLS;
import gls.outils.GLSHashMap;
import gls.outils.ui.checkboxlist.CheckBoxJList;
import gls.outils.ui.saisie.composant.definition.GLSListDefinition;

import java.util.Vector;

import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Composant de saisie sous forme de liste a cases a cocher.
 *
 */

public class GLSListCheckBox extends ComposantSaisieGLS implements ListSelectionListener{
	private CheckBoxJList liste;
	protected GLSListDefinition listeDefinition;

	public GLSListCheckBox(GLSHashMap _gH) {
		super(_gH);
	}


	public GLSListCheckBox(int _style, String _nom, String _libelle, Object _defintion, Object _valeurEnCours, int _hauteur) {
		super(_style, _nom, _libelle, _defintion, _valeurEnCours, _hauteur);
	}

	public GLSListCheckBox(int _style, String _nom, String _libelle, Object _defintion, Object _valeurEnCours, String _formatSortie, int _longueurChamp, int _hauteur) {
		super(_style, _nom, _libelle, _defintion, _valeurEnCours, _formatSortie, _longueurChamp, _hauteur);
	}

	public GLSListCheckBox(int _style, String _nom, String _libelle, Object _defintion, Object _valeurEnCours, String _formatSortie, int _longueurChamp) {
		super(_style, _nom, _libelle, _defintion, _valeurEnCours, _formatSortie, _longueurChamp);
	}

	public GLSListCheckBox(String _nom, String _libelle, Object _defintion, Object _valeurEnCours, int _style) {
		super(_nom, _libelle, _defintion, _valeurEnCours, _style);
	}

	/**
	 * Accesseur sur les valeurs cochees de la liste.
	 *
	 * @return Object valeurs cochees.
	 */
	public Object getValeur() {
		// Reads the selection of the CheckBoxJList as an Object[]; which items count as selected
		// is decided by that class.
		return liste.getSelectedValues();
	}

	/**
	 * Accesseur sur les valeurs cochees de la liste, sous forme de chaine.
	 *
	 * @return String valeurs cochees.
	 */
	public String getString() {
		// The formatting of the array of checked values is left entirely to GLS.getString.
		return GLS.getString(liste.getSelectedValues());
	}

		public Object getPremierElementSelectionne() throws Exception
	{
		// An empty selection raises a checked exception rather than returning null; otherwise
		// element 0 of the selection array is returned.
		if(GLS.estVide(liste.getSelectedValues()))
		{
			throw new Exception("AUCUN ELEMENT SELECTIONNE");
		}
		return liste.getSelectedValues()[0];
	}

	/**
	 * An existing definition keeps its renderer and only its items change; without one, a
	 * definition is built from the vector alone.
	 */
	public void reinitialisationListe(Vector _vector) {
		if(listeDefinition != null){
			listeDefinition.setVector(_vector);
		}
		else{
			listeDefinition = new GLSListDefinition(_vector);
		}
		reinitialisationListe(listeDefinition);
	}// FIN DE LA METHODE REINITIALISATIONLISTE

	public void reinitialisationListe(GLSListDefinition _GLSListeDefinition) {
		// The in-place update needs both a definition and a built list; otherwise
		// initialisationListe creates a new CheckBoxJList without the background, font or listener
		// applied in initialisationHandle.
		if(_GLSListeDefinition !=null && liste != null){
			if (_GLSListeDefinition.getListCellRenderer() != null) {
				liste.setCellRenderer(_GLSListeDefinition.getListCellRenderer());
			}
			// An empty or missing vector clears the existing items.
			if (!GLS.estVide(_GLSListeDefinition.getVector())) {
				liste.setListData(_GLSListeDefinition.getVector());
			}
			else {
				liste.setListData(new Vector());
			}
			// setListData swaps the model, so revalidate and repaint make the scroll pane
			// recompute its size and redraw.
			liste.revalidate();
			liste.repaint();
		}
		else{
			initialisationListe(_GLSListeDefinition);
		}

	}// FIN DE LA METHODE REINITIALISATIONLISTE

	public void initialisationListe(GLSListDefinition _GLSListeDefinition) {
		if(_GLSListeDefinition != null) {
			if (!GLS.estVide(_GLSListeDefinition.getVector())) {
				liste = new CheckBoxJList(_GLSListeDefinition.getVector());
			} else {
				liste = new CheckBoxJList();
			}
			if (_GLSListeDefinition.getListCellRenderer() != null) {
				liste.setCellRenderer(_GLSListeDefinition.getListCellRenderer());
			}
		}
		else{
			// A null definition gives an empty CheckBoxJList and leaves listeDefinition unchanged.
			liste = new CheckBoxJList();
		}
	}// FIN DE LA METHODE INITIALISATIONLISTE


	public void initialisationHandle() {
		if(definition instanceof Vector) {
			listeDefinition = new GLSListDefinition((Vector) definition);
		}
		else if(definition instanceof Object[]) {
			// An Object[] definition is turned into a Vector by GLS.getVector, so an array of
			// labels is handled like a Vector of the same items.
			listeDefinition = new GLSListDefinition(GLS.getVector((Object[]) definition));
		}
		else if (definition instanceof ListCellRenderer) {
			listeDefinition = new GLSListDefinition((ListCellRenderer) definition);
		}
		else if(definition instanceof GLSListDefinition){
			listeDefinition = (GLSListDefinition) definition;
		}
		else{
			// Any other type, null included, falls through to an empty definition.
			listeDefinition = new GLSListDefinition();
		}
		initialisationListe(listeDefinition);
		// Styling is applied after initialisationListe because that call replaces liste with a new
		// instance.
		liste.setBackground(UI.COULEUR_FOND_LISTE);
		liste.setFont(UI.FONT_LISTE);
		liste.addListSelectionListener(this);
	}

	public void initialisationUIHandle() {
		initialiser(UI.creerPanneauAffichage(style,libelle,UI.getImageStyleDefaut(style), UI.getScollPane(liste), hauteur), true);
	}

	/**
	 * Assesseur sur la valeur du composant.
	 *
	 * @param _object valeur du composant.
	 */
	public void setValeur(Object _object) {
		// A GLSListDefinition reloads the items; a Vector, an Object[] or another value each check
		// the matching items.
		if (_object instanceof GLSListDefinition) {
			reinitialisationListe((GLSListDefinition) _object);
		}
		else if (_object instanceof Vector) {
			Vector<Object> vecteurTemp = (Vector<Object>) _object;
			for (Object o : vecteurTemp) {
				int indiceTemp = GLS.getIndiceObjetListe(liste, o);
				// Only items found by GLS.getIndiceObjetListe and not yet reported checked by
				// estCoche are passed to selectionnerIndice with true; no call here clears an
				// earlier check, so checks add up across calls.
				if (!GLS.estNulle(indiceTemp) && !liste.estCoche(indiceTemp)) {
					liste.selectionnerIndice(indiceTemp, true);
				}
			}
		}
		else if (_object instanceof Object[]) {
			for (Object o : (Object[])_object) {
				int indiceTemp = GLS.getIndiceObjetListe(liste, o);
				if (!GLS.estNulle(indiceTemp) && !liste.estCoche(indiceTemp)) {
					liste.selectionnerIndice(indiceTemp, true);
				}
			}
		}
		else {
			// Any other value is first converted into a String[] by GLS.getTableauString, and each
			// string is then looked up in the list.
			String[] tableauValeur = GLS.getTableauString(_object);
			// An empty conversion result checks nothing and leaves the current checks as they
			// were.
			if (!GLS.estVide(tableauValeur)) {
				for (String valeur : tableauValeur) {
					int indiceTemp = GLS.getIndiceObjetListe(liste, valeur);
					if (!GLS.estNulle(indiceTemp) && !liste.estCoche(indiceTemp)) {
						liste.selectionnerIndice(indiceTemp, true);
					}
				}
			}
		}
	}

	public int getNbElements(){
		// The count reflects the model last set by setListData or by the constructor.
		return liste.getModel().getSize();

	}


	public void activer(boolean _activation) {
		liste.setEnabled(_activation);
	}

	public GLSListDefinition getListeDefinition() {
		return listeDefinition;
	}

	public void setListeDefinition(GLSListDefinition listeDefinition) {
		// Assigning before the reload means a null argument clears listeDefinition and makes
		// reinitialisationListe build a new empty CheckBoxJList.
		this.listeDefinition = listeDefinition;
		this.reinitialisationListe(listeDefinition);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {

	}
}
// FIN DE LA CLASSE GLSLISTECHECKBOX
