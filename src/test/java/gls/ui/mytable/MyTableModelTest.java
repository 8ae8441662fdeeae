/*
 * Tests that MyTableModel takes its column names from setColumn, appends rows with addLine, and
 * reports the column class. Only the Boolean column may be edited, so a JTable shows it as check
 * boxes and lets them be changed.
 */
package gls.ui.mytable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.Test;

public class MyTableModelTest {

	@Test
	public void ajouteDesLignesEtNeLaisseModifierQueLesColonnesDeSelection() {
		MyTableModel modele = new MyTableModel();
		modele.setColumn(new String[] { "Nom", "Valeur", "Choix" });
		modele.addLine(new Object[] { "a", 1, Boolean.FALSE });
		modele.addLine(new Object[] { "b", 2, Boolean.TRUE });
		JTable table = new JTable(modele);
		assertEquals(2, table.getRowCount());
		assertEquals("Choix", table.getColumnName(2));
		// JTable's default renderer shows a Boolean column as check boxes.
		assertEquals(Boolean.class, table.getColumnClass(2));
		assertFalse(modele.isCellEditable(1, 1));
		assertTrue(modele.isCellEditable(1, 2));
		// JTable.setValueAt passes view coordinates to the model; with no sorting and no moved
		// columns they are the same.
		table.setValueAt(Boolean.FALSE, 1, 2);
		assertEquals(Boolean.FALSE, modele.getValueAt(1, 2));
		assertEquals("a", modele.getValueAt(0, 0));
	}
}
