package gls.outils.ui.checkboxlist;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Liste a cases a cocher : un clic sur une ligne coche ou decoche sa case, et les valeurs
 * selectionnees de la liste sont les valeurs cochees.
 */
public class CheckBoxJList extends JList {
	private static final long serialVersionUID = 1L;

	public CheckBoxJList() {
		super();
		initialiser();
	}

	public CheckBoxJList(Vector donnees) {
		super(donnees);
		initialiser();
	}

	private void initialiser() {
		// Replaces the usual selection with a toggle per row.
		setSelectionModel(new DefaultListSelectionModel() {
			private static final long serialVersionUID = 1L;
			/** ligne deja basculee pendant le clic en cours */
			private int basculee = -1;

			@Override
			public void setSelectionInterval(int debut, int fin) {
				// While a mouse press or drag is in progress, JList repeats setSelectionInterval
				// for the same row. This skip keeps the row from toggling back.
				if (getValueIsAdjusting() && basculee == debut) {
					return;
				}
				// The row is remembered only during an adjustment; keyboard changes remember
				// nothing.
				basculee = getValueIsAdjusting() ? debut : -1;
				// The state of debut alone decides whether the whole interval is added or removed.
				if (isSelectedIndex(debut)) {
					removeSelectionInterval(debut, fin);
				} else {
					addSelectionInterval(debut, fin);
				}
			}

			@Override
			public void setValueIsAdjusting(boolean enCours) {
				if (!enCours) {
					// Reset when the click ends, so the next click on the same row toggles again.
					basculee = -1;
				}
				super.setValueIsAdjusting(enCours);
			}
		});
		setCellRenderer(new ListCellRenderer() {
			private final JCheckBox caseACocher = new JCheckBox();

			public Component getListCellRendererComponent(JList liste, Object valeur, int indice, boolean coche,
					boolean focus) {
				caseACocher.setText(String.valueOf(valeur));
				// The selection state is shown as the tick; focus is not drawn.
				caseACocher.setSelected(coche);
				caseACocher.setBackground(liste.getBackground());
				caseACocher.setFont(liste.getFont());
				caseACocher.setEnabled(liste.isEnabled());
				return caseACocher;
			}
		});
	}

	/**
	 * @return vrai si la case de la ligne est cochee
	 */
	public boolean estCoche(int i) {
		return isSelectedIndex(i);
	}

	/**
	 * Coche ou decoche la case de la ligne.
	 */
	public void selectionnerIndice(int i, boolean coche) {
		if (coche) {
			addSelectionInterval(i, i);
		} else {
			removeSelectionInterval(i, i);
		}
	}
}
