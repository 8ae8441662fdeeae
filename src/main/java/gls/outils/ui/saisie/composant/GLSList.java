/*
 * Wraps a Swing JList as an input component whose items and optional cell renderer come from a
 * GLSListDefinition. initialisationHandle turns the inherited definition into listeDefinition,
 * builds the JList through initialisationListe and styles it. initialisationUIHandle then places
 * that JList in a scroll pane inside a display panel, so it depends on liste already existing.
 * Later calls to reinitialisationListe or setValeur either swap the items in place or select
 * entries matching given values, and getValeur reads the selection back as an array.
 */
package gls.outils.ui.saisie.composant;

import gls.outils.GLS;
import gls.outils.GLSHashMap;
import gls.outils.ui.saisie.composant.definition.GLSListDefinition;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Composant de saisie sous forme de liste.
 *
 */

public class GLSList extends ComposantSaisieGLS implements ListSelectionListener{
	protected JList liste;
	protected GLSListDefinition listeDefinition;

	public GLSList(GLSHashMap _gH) {
		super(_gH);
	}


	public GLSList(int _style, String _nom, String _libelle, Object _defintion, Object _valeurEnCours, int _hauteur) {
		super(_style, _nom, _libelle, _defintion, _valeurEnCours, _hauteur);
	}

	public GLSList(int _style, String _nom, String _libelle, Object _defintion, Object _valeurEnCours, String _formatSortie, int _longueurChamp, int _hauteur) {
		super(_style, _nom, _libelle, _defintion, _valeurEnCours, _formatSortie, _longueurChamp, _hauteur);
	}

	public GLSList(int _style, String _nom, String _libelle, Object _defintion, Object _valeurEnCours, String _formatSortie, int _longueurChamp) {
		super(_style, _nom, _libelle, _defintion, _valeurEnCours, _formatSortie, _longueurChamp);
	}

	public GLSList(String _nom, String _libelle, Object _defintion, Object _valeurEnCours, int _style) {
		super(_nom, _libelle, _defintion, _valeurEnCours, _style);
	}

	/**
	 * Accesseur sur les valeurs selectionnees de la liste.
	 *
	 * @return Object valeurs selectionnees.
	 */
	public Object getValeur() {
		// JList.getSelectedValues gives an Object[] in ascending index order, empty when nothing
		// is selected, so callers receive an array rather than a single value.
		return liste.getSelectedValues();
	}


		public Object getPremierElementSelectionne() throws Exception
	{
		// An empty selection raises a checked exception instead of returning null; otherwise
		// element 0 is the selected item with the lowest index.
		if(GLS.estVide(liste.getSelectedValues()))
		{
			throw new Exception("AUCUN ELEMENT SELECTIONNE");
		}
		return liste.getSelectedValues()[0];
	}

	/**
	 * An existing definition keeps its renderer and only its items are replaced; with no
	 * definition yet, one is built from the vector alone.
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
		// The in-place update needs both a definition and a built JList; otherwise
		// initialisationListe creates a new JList, which gets none of the background, font or
		// listener set in initialisationHandle.
		if(_GLSListeDefinition !=null && liste != null){
			// A null renderer leaves the one already installed on the JList unchanged.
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
			// setListData swaps the model, so revalidate and repaint let the enclosing scroll pane
			// resize and redraw.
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
				liste = new JList(_GLSListeDefinition.getVector());
			} else {
				liste = new JList();
			}
			if (_GLSListeDefinition.getListCellRenderer() != null) {
				liste.setCellRenderer(_GLSListeDefinition.getListCellRenderer());
			}
		}
		else{
			// A null definition yields an empty list with the default renderer and leaves
			// listeDefinition as it was.
			liste = new JList();
		}
	}// FIN DE LA METHODE INITIALISATIONLISTE


	public void initialisationHandle() {
		// Vector supplies items, ListCellRenderer supplies only a renderer, a GLSListDefinition is
		// used as is, and anything else, null included, gives an empty definition.
		if(definition instanceof Vector) {
			listeDefinition = new GLSListDefinition((Vector) definition);
		}
		else if (definition instanceof ListCellRenderer) {
			listeDefinition = new GLSListDefinition((ListCellRenderer) definition);
		}
		else if(definition instanceof GLSListDefinition){
			listeDefinition = (GLSListDefinition) definition;
		}
		else{
			listeDefinition = new GLSListDefinition();
		}
		initialisationListe(listeDefinition);
		// Styling comes after initialisationListe because that call replaces liste with a fresh
		// JList.
		liste.setBackground(UI.COULEUR_FOND_LISTE);
		liste.setFont(UI.FONT_LISTE);
		liste.addListSelectionListener(this);
	}

	public void initialisationUIHandle() {
		// liste must already exist here, since it is handed to UI.getScollPane; calling this
		// before initialisationHandle would pass null.
		initialiser(UI.creerPanneauAffichage(style,libelle,UI.getImageStyleDefaut(style), UI.getScollPane(liste), hauteur), true);
	}

	/**
	 * Assesseur sur la valeur du composant.
	 *
	 * @param _object valeur du composant.
	 */
	public void setValeur(Object _object) {
		// A GLSListDefinition reloads the items, a Vector selects each matching element, and any
		// other value selects at most one match.
		if (_object instanceof GLSListDefinition) {
			reinitialisationListe((GLSListDefinition) _object);
		}
		else if (_object instanceof Vector) {
			Vector<Object> vecteurTemp = (Vector<Object>) _object;
			for (Object o : vecteurTemp) {
				int indiceTemp = GLS.getIndiceObjetListe(liste, o);
				if (!GLS.estNulle(indiceTemp)) {
					// setSelectedIndex replaces the whole selection, so for a Vector [A, B] where
					// both are present, A is selected then B, and only B remains selected.
					liste.setSelectedIndex(indiceTemp);
				}
			}
		}
		else {
			int indice = GLS.getIndiceObjetListe(liste, _object);
			// A value that GLS.getIndiceObjetListe does not find, as judged by GLS.estNulle,
			// leaves the current selection untouched.
			if (!GLS.estNulle(indice)) {
				liste.setSelectedIndex(indice);
			}
		}
	}

	public int getNbElements(){
		return liste.getModel().getSize();

	}


	public void activer(boolean _activation) {
		liste.setEnabled(_activation);
	}

	public GLSListDefinition getListeDefinition() {
		return listeDefinition;
	}

	public void setListeDefinition(GLSListDefinition listeDefinition) {
		// The field is assigned before the reload, so a null argument clears listeDefinition and
		// makes reinitialisationListe build a new empty JList.
		this.listeDefinition = listeDefinition;
		this.reinitialisationListe(listeDefinition);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {

	}
}
// FIN DE LA CLASSE GLSLISTE
