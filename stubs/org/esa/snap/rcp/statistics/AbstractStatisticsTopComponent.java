// Stand-in for SNAP Desktop (SNAP is not served by any registry here): a tool window whose content is a
// page panel, made by the subclass when the window is first opened.
package org.esa.snap.rcp.statistics;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

import org.openide.windows.TopComponent;

public abstract class AbstractStatisticsTopComponent extends TopComponent {

    private PagePanel pagePanel;

    protected abstract PagePanel createPagePanel();

    @Override
    protected void componentOpened() {
        if (pagePanel == null) {
            pagePanel = createPagePanel();
            setLayout(new BorderLayout());
            add(pagePanel, BorderLayout.CENTER);
            // the window holding this component was sized before the page existed
            SwingUtilities.getWindowAncestor(this).pack();
        }
    }
}
