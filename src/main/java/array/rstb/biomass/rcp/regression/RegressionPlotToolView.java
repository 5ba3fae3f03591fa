/*
 * Registers a NetBeans window, opened from the Radar/Biomass menu, that shows the regression plot.
 * The statistics base class calls createPagePanel to get its page content, and help resolves to an
 * ID from the message bundle.
 */
package array.rstb.biomass.rcp.regression;

import org.esa.snap.rcp.statistics.AbstractStatisticsTopComponent;
import org.esa.snap.rcp.statistics.PagePanel;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

/**
 * Description and OpenActionRegistration name the same preferredID, and the always-persist setting
 * keeps the window in the saved layout.
 */
@TopComponent.Description(
        preferredID = "RegressionPlotToolView",
        iconBase = "array/rstb/biomass/icons/regression.png",
        persistenceType = TopComponent.PERSISTENCE_ALWAYS
)
@TopComponent.Registration(mode = "explorer", openAtStartup = false)
@ActionID(category = "Window", id = "array.rstb.biomass.rcp.regression.RegressionPlotToolView")
@ActionReference(path = "Menu/Radar/Biomass")
@TopComponent.OpenActionRegistration(displayName = "#CTL_RegressionPlotToolView_Name",
        preferredID = "RegressionPlotToolView")


public class RegressionPlotToolView extends AbstractStatisticsTopComponent {

    private RegressionPlotPanel regressionPlotPanel = null;

    @Override
    protected PagePanel createPagePanel() {
        // The reference is kept in a field. It stays null until the base class asks for the page.
        regressionPlotPanel = new RegressionPlotPanel(this, "");
        return regressionPlotPanel;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(Bundle.CTL_RegressionPlotToolView_HelpId());
    }

}
