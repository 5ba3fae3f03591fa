/*
 * Wraps a regression-variable table in a scroll pane, titled when a title is given, with an
 * optional column of Remove and Clear buttons on its right. Both buttons edit the table's own
 * RegressionPlotBandModel, which the panel gets by casting the table's model. After each edit the
 * owning settings dialog is told to clear its ROIs once no Y variable is left.
 */
package array.rstb.biomass.rcp.regression;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import org.esa.snap.graphbuilder.rcp.utils.DialogUtils;
import org.esa.snap.ui.AppContext;

/**
 * The table of regression variables with Remove and Clear buttons. When the Y band goes, the
 * dialog's ROI choices (masks of the Y band's product) go with it.
 */
public class RegressionPlotBandSetPanel extends JPanel {

    /**
     * The same model object the table displays, so row edits here show up in the table directly.
     */
    private final RegressionPlotBandModel bandModel;

    public RegressionPlotBandSetPanel(final AppContext appContext, final RegressionPlotSettingsDlg dialog,
                                      final String title, final RegressionPlotBandTable bandTable,
                                      final boolean multiSelect, final boolean withButtons) {
        super(new BorderLayout());
        // The table must have been built over a RegressionPlotBandModel; any other model makes
        // this cast throw ClassCastException.
        bandModel = (RegressionPlotBandModel) bandTable.getModel();
        if (title != null) {
            setBorder(new TitledBorder(title));
        }
        // Remove acts on every selected row, so single selection limits each Remove to one row.
        bandTable.setSelectionMode(multiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(bandTable), BorderLayout.CENTER);

        if (withButtons) {
            final JPanel buttonPanel = new JPanel(new GridLayout(2, 1));
            final JButton removeButton = DialogUtils.createButton("removeBandButton", "Remove", null, buttonPanel, DialogUtils.ButtonStyle.Text);
            removeButton.addActionListener(e -> {
                bandModel.removeRows(bandTable.getSelectedRows());
                // ROIs are cleared only when the removal left no Y row, so removing X rows alone
                // keeps the chosen ROI.
                if (!bandModel.hasY()) {
                    dialog.clearROIs();
                }
            });
            buttonPanel.add(removeButton);

            final JButton clearButton = DialogUtils.createButton("clearBandsButton", "Clear", null, buttonPanel, DialogUtils.ButtonStyle.Text);
            clearButton.addActionListener(e -> {
                bandModel.clear();
                // Clear empties every row, Y included, so the ROIs are always cleared here without
                // checking hasY.
                dialog.clearROIs();
            });
            buttonPanel.add(clearButton);

            // The grid sits in the NORTH of a BorderLayout panel so the buttons keep their
            // preferred height at the top rather than stretching over the table's full height.
            final JPanel eastPanel = new JPanel(new BorderLayout());
            eastPanel.add(buttonPanel, BorderLayout.NORTH);
            add(eastPanel, BorderLayout.EAST);
        }
    }

    /**
     * Returns every variable that has been defined (all rows, not only the selected ones).
     */
    public RegressionPlotBandModel.BandData[] getSelectedBands() {
        return bandModel.getBandData();
    }
}
