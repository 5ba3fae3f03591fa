/*
 * Shows a modal dialog for entering one allometric equation: a name, a genus, a species and the
 * expression. Apply builds a record from these fields, adds it to the shared AllometricDatabase
 * instance and closes the dialog. If building or adding the record throws, the error goes to the
 * application error handler and the dialog stays open. setEquation lets a caller prefill the
 * expression before the dialog is shown.
 */
package array.rstb.biomass.rcp.allometry;

import array.rstb.biomass.gpf.allometry.AllometricDatabase;
import array.rstb.biomass.gpf.allometry.AllometricEquationRecord;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.esa.snap.graphbuilder.rcp.utils.DialogUtils;
import org.esa.snap.rcp.SnapApp;
import org.esa.snap.ui.ModalDialog;

public class AddEquationDlg extends ModalDialog {

    private JTextField idTextField = new JTextField();
    private JComboBox<String> genusCombo = new JComboBox<>();
    private JComboBox<String> speciesCombo = new JComboBox<>();
    private JTextField eqTextField = new JTextField();



    public AddEquationDlg(final Window parent) {
        // Offers only Apply and Close buttons; the last argument is the help ID for the dialog.
        super(parent, "Add Allometric Equation", ID_APPLY | ID_CLOSE, "allometricDB"); /*I18N*/
        // Fixed size, so the 50-column text fields set the dialog width.
        getJDialog().setResizable(false);

        setContent(createControls());

    }

    private JPanel createControls() {
        final JPanel content = new JPanel(new GridBagLayout());

        final GridBagConstraints gbc = DialogUtils.createGridBagConstraints();

        idTextField.setColumns(50);
        DialogUtils.addComponent(content, gbc, "Name:", idTextField);
        gbc.gridy++;
        // Both combos start with no items and are editable, so the user types the genus and
        // species.
        genusCombo.setEditable(true);
        genusCombo.setSelectedItem("");
        speciesCombo.setEditable(true);
        speciesCombo.setSelectedItem("");
        DialogUtils.addComponent(content, gbc, "Genus:", genusCombo);
        gbc.gridy++;
        DialogUtils.addComponent(content, gbc, "Species:", speciesCombo);
        gbc.gridy++;
        eqTextField.setColumns(50);
        DialogUtils.addComponent(content, gbc, "Equation:", eqTextField);
        gbc.gridy++;


        return content;
    }

    /**
     * Only the equation can be prefilled; the name, genus and species stay empty.
     */
    public void setEquation(final String expression) {
        eqTextField.setText(expression);
    }

    @Override
    public void onApply() {
        try {
            // The fourth record field is always "All". A combo left untouched gives "" for genus
            // or species.
            final AllometricEquationRecord rec = new AllometricEquationRecord(
                    idTextField.getText(),
                    (String) genusCombo.getSelectedItem(),
                    (String) speciesCombo.getSelectedItem(),
                    "All",
                    eqTextField.getText());
            // Goes through the shared database instance, so views listening to that database can
            // pick up the new record.
            AllometricDatabase.getInstance().add(rec);

            // Reached only when the add succeeds; an exception skips it and leaves the entered
            // values in place for another try.
            super.onClose();

        } catch (Exception e) {
            SnapApp.getDefault().handleError("Unable to add equation", e);
        }

    }

    @Override
    public void onClose() {
        // Only delegates, so closing the dialog discards the entered values without adding
        // anything.
        super.onClose();
    }
}
