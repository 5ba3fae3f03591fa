/*
 * Shows the product file table in a scroll pane and, when buttons are requested, a column of four
 * that edit the table's FileTableModel. Files come in from a multi-select file chooser or from the
 * products open in SNAP, and go out as selected rows or all at once. Every removal, of some rows
 * or of all of them, makes the owning settings dialog clear its band list, while additions leave
 * the bands alone. The getters expose the files in row order and the title given at construction.
 */
package array.rstb.biomass.rcp.regression;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.esa.snap.core.datamodel.Product;
import org.esa.snap.graphbuilder.rcp.dialogs.support.FileTableModel;
import org.esa.snap.graphbuilder.rcp.utils.DialogUtils;
import org.esa.snap.rcp.SnapApp;
import org.esa.snap.ui.AppContext;

/**
 * The product file table with Add (file chooser), Add Opened (the products open in the app), Remove
 * and Clear buttons. Removing products empties the dialog's band list.
 */
public class RegressionPlotProductSetPanel extends JPanel {

    /**
     * Kept only to be handed back by getTitle; the panel itself shows no border.
     */
    private final String title;
    private final FileTableModel fileModel;

    public RegressionPlotProductSetPanel(final AppContext appContext, final RegressionPlotSettingsDlg dialog,
                                         final String title, final RegressionPlotFileTable fileTable,
                                         final boolean withButtons) {
        super(new BorderLayout());
        this.title = title;
        // The table must have been built over a FileTableModel, as RegressionPlotFileTable's model
        // is; any other model makes this cast throw ClassCastException.
        fileModel = (FileTableModel) fileTable.getModel();
        add(new JScrollPane(fileTable), BorderLayout.CENTER);

        if (withButtons) {
            // Four rows, one per button, so the buttons share one width and height.
            final JPanel buttonPanel = new JPanel(new GridLayout(4, 1));
            final JButton addButton = DialogUtils.createButton("addButton", "Add", null, buttonPanel, DialogUtils.ButtonStyle.Text);
            addButton.addActionListener(e -> {
                final JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);
                // The chooser is parented to the application window, and nothing is added when the
                // user cancels or closes it.
                if (chooser.showOpenDialog(appContext.getApplicationWindow()) == JFileChooser.APPROVE_OPTION) {
                    for (File file : chooser.getSelectedFiles()) {
                        fileModel.addFile(file);
                    }
                }
            });
            buttonPanel.add(addButton);

            final JButton addOpenedButton = DialogUtils.createButton("addOpenedButton", "Add Opened", null, buttonPanel, DialogUtils.ButtonStyle.Text);
            addOpenedButton.addActionListener(e -> {
                // Each product open in SNAP is added by its file location, in the product
                // manager's order.
                for (Product product : SnapApp.getDefault().getProductManager().getProducts()) {
                    fileModel.addFile(product.getFileLocation());
                }
            });
            buttonPanel.add(addOpenedButton);

            final JButton removeButton = DialogUtils.createButton("removeButton", "Remove", null, buttonPanel, DialogUtils.ButtonStyle.Text);
            removeButton.addActionListener(e -> {
                final int[] selectedRows = fileTable.getSelectedRows();
                // Rows are removed from the last selected to the first, since removing a lower row
                // first shifts the rows after it. E.g. with rows 1 and 3 selected, removing 3 then
                // 1 takes both intended files, while 1 then 3 would take what was row 4.
                for (int i = selectedRows.length - 1; i >= 0; i--) {
                    fileModel.removeFile(selectedRows[i]);
                }
                // The band list is cleared even when no row was selected, since bands chosen
                // earlier may come from a removed product.
                dialog.clearBands();
            });
            buttonPanel.add(removeButton);

            final JButton clearButton = DialogUtils.createButton("clearButton", "Clear", null, buttonPanel, DialogUtils.ButtonStyle.Text);
            clearButton.addActionListener(e -> {
                fileModel.clear();
                dialog.clearBands();
            });
            buttonPanel.add(clearButton);

            // The grid sits in the NORTH of a BorderLayout panel so the buttons keep their
            // preferred height at the top of the table's side.
            final JPanel eastPanel = new JPanel(new BorderLayout());
            eastPanel.add(buttonPanel, BorderLayout.NORTH);
            add(eastPanel, BorderLayout.EAST);
        }
    }

    /**
     * The table's files in row order.
     */
    public File[] getFileList() {
        return fileModel.getFileList();
    }

    /**
     * The title given, used as the plot's optional title.
     */
    public String getTitle() {
        return title;
    }
}
