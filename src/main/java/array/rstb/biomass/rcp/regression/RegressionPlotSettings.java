package array.rstb.biomass.rcp.regression;

/**
 * Settings for the regression plot window.
 */
public class RegressionPlotSettings {

    private RegressionPlotData regressionPlotData;

    /**
     * Ctor, creates empty regression plot data
     */
    public RegressionPlotSettings() {
        // Starts with an empty instance, so the getter returns data without results rather than
        // null until data is set.
        regressionPlotData = new RegressionPlotData(null);
    }

    /**
     * Sets data for regression
     *
     * @param regressionPlotData The data for the regression to plot
     */
    public void setRegressionPlotData(final RegressionPlotData regressionPlotData) {
        this.regressionPlotData = regressionPlotData;
    }

    public RegressionPlotData getRegressionPlotData() {
        return regressionPlotData;
    }
}
