package array.rstb.biomass.rcp.regression;

import java.awt.Dimension;

import javax.swing.JTable;

/**
 * Table showing the regression variables of a RegressionPlotBandModel.
 */
public class RegressionPlotBandTable extends JTable {

    public RegressionPlotBandTable(final RegressionPlotBandModel bandModel) {
        super(bandModel);
        setPreferredScrollableViewportSize(new Dimension(500, 100));
    }
}
