package gls.outils.ui.saisie.composant.definition;

import java.util.Vector;

import javax.swing.ListCellRenderer;

/**
 * Definition d'une liste de saisie : ses elements et, au besoin, le rendu de ses lignes.
 */
public class GLSListDefinition {
	private Vector vector;
	private ListCellRenderer listCellRenderer;

	public GLSListDefinition() {
	}

	public GLSListDefinition(Vector vector) {
		// Keeps the caller's Vector itself, so later changes to it show through.
		this.vector = vector;
	}

	public GLSListDefinition(ListCellRenderer listCellRenderer) {
		// The vector stays null with this constructor.
		this.listCellRenderer = listCellRenderer;
	}

	public ListCellRenderer getListCellRenderer() {
		return listCellRenderer;
	}

	public Vector getVector() {
		return vector;
	}

	public void setVector(Vector vector) {
		this.vector = vector;
	}
}
