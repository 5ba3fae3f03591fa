// Stand-in for SNAP Desktop (SNAP is not served by any registry here): the page shown by a tool
// window; it names its window with the title prefix.
package org.esa.snap.rcp.statistics;

import javax.swing.JPanel;

import org.openide.windows.TopComponent;

public abstract class PagePanel extends JPanel {

    private final String helpId;

    protected PagePanel(TopComponent parentComponent, String helpId, String titlePrefix) {
        this.helpId = helpId;
        parentComponent.setDisplayName(titlePrefix);
    }

    public String getHelpId() {
        return helpId;
    }
}
