package array.rstb.biomass.rcp.regression;

import java.awt.Dimension;

import javax.swing.JTable;

/**
 * Table of the product files over a RegressionPlotFileModel, with the model's column widths.
 */
public class RegressionPlotFileTable extends JTable {

    public RegressionPlotFileTable() {
        final RegressionPlotFileModel fileModel = new RegressionPlotFileModel();
        setModel(fileModel);
        fileModel.setColumnWidths(getColumnModel());
        setPreferredScrollableViewportSize(new Dimension(250, 100));
    }
}
