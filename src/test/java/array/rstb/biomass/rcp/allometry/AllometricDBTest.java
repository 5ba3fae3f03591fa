/*
 * Tests round trips between the allometric equation database, the CSV reader and writer, the table
 * view and the add dialog. Every test works on the one database singleton, and emptyDatabase
 * clears it after each test so that records do not carry over. export calls the private write
 * method by reflection to get the exact text the database would be written as.
 */
package array.rstb.biomass.rcp.allometry;

import array.rstb.biomass.gpf.allometry.AllometricDatabase;
import array.rstb.biomass.gpf.allometry.AllometricEquationRecord;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import static array.rstb.biomass.rcp.ComponentSearch.find;
import static org.junit.Assert.*;

public class AllometricDBTest {

    /**
     * A header and three rows; row Q1 has an empty species field, which must come through as an
     * empty string in the table and in the exported text.
     */
    private static final String CSV = "ID,Genus,Species,Equation\nP1,Pinus,sylvestris,0.1*D^2\nQ1,Quercus,,2*H\nB1,Betula,pendula,D+H\n";
    private final AllometricDatabase db = AllometricDatabase.getInstance();

    /**
     * Runs after each test, because db is shared by all of them and the row counts asserted below
     * assume it starts empty.
     */
    @After
    public void emptyDatabase() {
        for (AllometricEquationRecord record : db.getAllometricEquations()) {
            db.remove(record);
        }
    }

    @Test
    public void importedCsvIsShownByTheViewAndExportsBack() throws Exception {
        final AllometricDBToolView view = new AllometricDBToolView();
        view.componentShowing();
        // The records are added only after componentShowing, so the view is expected to show
        // records that reach the database after it is shown.
        db.add(AllometricDBIO.read(new StringReader(CSV)));

        final JTable table = find(view, JTable.class).get(0);
        assertEquals(3, table.getRowCount());
        assertEquals("Quercus", table.getValueAt(1, 1));
        assertEquals("", table.getValueAt(1, 2));
        assertEquals("D+H", table.getValueAt(2, 3));
        // The export must match the input exactly, header line and final newline included.
        assertEquals(CSV, export());
    }

    @Test
    public void equationAddedInTheDialogExportsAndImportsBack() throws Exception {
        final AddEquationDlg dlg = new AddEquationDlg(null);
        // The first text field of the dialog gets an ID that contains a comma, and the equation
        // below has a comma and double quotes, so write and read must quote and unquote these
        // fields for the values to survive.
        find(dlg.getJDialog().getContentPane(), JTextField.class).get(0).setText("P2, young");
        dlg.setEquation("a*pow(D, 2) \"x\"");
        dlg.onApply();

        final AllometricEquationRecord back = AllometricDBIO.read(new StringReader(export()))[0];
        assertEquals("P2, young", back.getID());
        // No genus was typed, so it is expected back as an empty string, not null.
        assertEquals("", back.getGenus());
        assertEquals("a*pow(D, 2) \"x\"", back.getAllometricEquation());
    }

    @Test
    public void tabFileKeepsEveryRowAndWrongWidthRowFailsTheImport() throws Exception {
        // The same text with tabs in place of commas must give the same three records.
        final AllometricEquationRecord[] records = AllometricDBIO.read(new StringReader(CSV.replace(',', '\t')));
        assertEquals(3, records.length);
        assertEquals("P1", records[0].getID());
        assertEquals("0.1*D^2", records[0].getAllometricEquation());
        try {
            // The added row has three fields against four header columns, so read must throw
            // IOException.
            AllometricDBIO.read(new StringReader(CSV + "X1,Abies,1+D\n"));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void removeTakesTheSelectedRows() throws Exception {
        final AllometricDBToolView view = new AllometricDBToolView();
        view.componentShowing();
        final AllometricEquationRecord[] records = AllometricDBIO.read(new StringReader(CSV));
        db.add(records);

        // Rows 0 and 1 (P1 and Q1) are selected; clicking the button whose tooltip is "Remove
        // Equation" must leave only B1.
        find(view, JTable.class).get(0).setRowSelectionInterval(0, 1);
        for (JButton button : find(view, JButton.class)) {
            if ("Remove Equation".equals(button.getToolTipText())) {
                button.doClick();
            }
        }
        assertArrayEquals(new AllometricEquationRecord[]{records[2]}, db.getAllometricEquations());
    }

    private String export() throws Exception {
        // write takes the records and a Writer and is static, hence the null target in invoke.
        final Method write = AllometricDBIO.class.getDeclaredMethod("write", AllometricEquationRecord[].class, Writer.class);
        write.setAccessible(true);
        final StringWriter out = new StringWriter();
        write.invoke(null, db.getAllometricEquations(), out);
        return out.toString();
    }
}
