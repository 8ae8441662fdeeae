/*
 * Holds a table as an array of rows, with column names set apart through setColumn. Each added
 * line grows the array by one and copies the given values into the new last row. Columns from
 * positionSelection onward are editable, and edits are stored and then announced to the table.
 * While DEBUG is on, each edit is printed along with the whole data.
 */
package gls.ui.mytable;

import javax.swing.table.AbstractTableModel;

public class MyTableModel extends AbstractTableModel {
    /**
     * Static, so turning it off affects every instance of the model.
     */
    public static boolean DEBUG = true;

    private String[] columnNames = new String[0];

    private Object[][] data;

    /**
     * With the default of 2, columns 0 and 1 are read-only and column 2 onward can be edited.
     */
    private int positionSelection = 2;
    
    public MyTableModel() {
        super();
        int []taille = {0,0};
        // Starts with a 0 by 0 array, so getRowCount returns 0 until a line is added.
        data = (Object[][]) java.lang.reflect.Array.newInstance(
                Object.class, taille);
    }
    
    public void setColumn(String[] tableColumName) {
       columnNames = tableColumName;
    }
    
    public void addLine(Object[] nouvelleDonnee) {
        // With 2 rows, adding a line builds an array of 3, copies rows 0 and 1 cell by cell, and
        // fills row 2 with a copy of the given values; rows may differ in length.
        Object[][] tmp = data;
        int newDataSize = data.length;
        data = new Object[newDataSize + 1][]; 
        int size = tmp.length;
        if (size>0) {
            for (int i = 0; i< tmp.length; i++) {
                data[i] = new Object[tmp[i].length];
                for (int j = 0; j<tmp[i].length; j++) {
                    data[i][j] = tmp[i][j];
                }
                
            }        
        }

        data[newDataSize] = new Object[nouvelleDonnee.length];
        for (int i=0;i<nouvelleDonnee.length; i++) {
            data[newDataSize][i] = nouvelleDonnee[i];
        }

        
    }


    public int getColumnCount() {
	    return columnNames.length;
	}
    
    public int getRowCount() {
	    return data.length;
	}
    
    public String getColumnName(int col) {
	    return columnNames[col];
	}
    
    public Object getValueAt(int row, int col) {
	    return data[row][col];
	}
    
    public Class getColumnClass(int c) {
        // The class comes from row 0, so at least one row with a non-null value in column c is
        // needed.
        return getValueAt(0, c).getClass();
    }

    /*
     * Don't need to implement this method unless your table's
     * editable.
     */
    public boolean isCellEditable(int row, int col) {
        //Note that the data/cell address is constant,
        //no matter where the cell appears onscreen.
            return col >= positionSelection;
    }

    /*
     * Don't need to implement this method unless your table's
     * data can change.
     */
    public void setValueAt(Object value, int row, int col) {
        // DEBUG is on by default. With it on, the change is printed before the cell is
        // stored.
        if (DEBUG) {
            System.out.println("Setting value at " + row + "," + col
                               + " to " + value
                               + " (an instance of "
                               + (value == null ? null : value.getClass()) + ")");
        }

        data[row][col] = value;
        // The cell is stored first, so listeners reading it after this event see the new value.
        fireTableCellUpdated(row, col);

        if (DEBUG) {
            System.out.println("New value of data:");
            printDebugData();
        }
    }

    private void printDebugData() {
        int numRows = getRowCount();
        int numCols = getColumnCount();

        for (int i=0; i < numRows; i++) {
            System.out.print("    row " + i + ":");
            for (int j=0; j < numCols; j++) {
                System.out.print("  " + data[i][j]);
            }
            System.out.println();
        }
        System.out.println("--------------------------");
    }

    public int getPositionSelection() {
        return positionSelection;
    }

    public void setPositionSelection(int positionSelection) {
        this.positionSelection = positionSelection;
    }
    
}
