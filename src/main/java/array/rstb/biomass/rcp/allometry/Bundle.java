/*
 * Looks up the help ID and display name text for the allometric database view from this package's
 * message bundle.
 */
package array.rstb.biomass.rcp.allometry;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_AllometricDBToolView_HelpId() {
        return NbBundle.getMessage(Bundle.class, "CTL_AllometricDBToolView_HelpId");
    }
    static String CTL_AllometricDBToolView_Name() {
        return NbBundle.getMessage(Bundle.class, "CTL_AllometricDBToolView_Name");
    }
    private Bundle() {
    }
}
