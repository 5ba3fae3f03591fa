/*
 * Reads the regression plot tool view's name and help ID as localized messages, by key, through
 * NbBundle.
 */
package array.rstb.biomass.rcp.regression;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_RegressionPlotToolView_HelpId() {
        return NbBundle.getMessage(Bundle.class, "CTL_RegressionPlotToolView_HelpId");
    }
    static String CTL_RegressionPlotToolView_Name() {
        return NbBundle.getMessage(Bundle.class, "CTL_RegressionPlotToolView_Name");
    }
    /**
     * Private, so the class is never instantiated.
     */
    private Bundle() {
    }
}
