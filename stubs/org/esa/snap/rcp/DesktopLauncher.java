// Stand-in for the SNAP Desktop start (SNAP is not served by any registry here): runs the modules'
// start runnables, opens the product files given as arguments and shows a main frame whose menu bar
// is built from the config filesystem's Menu folder.
package org.esa.snap.rcp;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.esa.snap.core.dataio.ProductIO;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.lookup.Lookups;

/**
 * Starts a minimal desktop: runs each Runnable registered under Modules/Start, reads every
 * argument into the shared product manager, then on the event thread builds the menu bar
 * recursively from the ordered Menu config folder, following shadow files to originalFile and
 * keeping only Action instances.
 */
public class DesktopLauncher {

    public static void main(String[] args) throws IOException {
        runStartRunnables();
        for (String arg : args) {
            SnapApp.getDefault().getProductManager().addProduct(ProductIO.readProduct(new File(arg)));
        }
        SwingUtilities.invokeLater(() -> {
            final JFrame frame = SnapApp.getDefault().getMainFrame();
            final JMenuBar menuBar = new JMenuBar();
            final FileObject menuFolder = FileUtil.getConfigFile("Menu");
            if (menuFolder != null) {
                for (FileObject child : FileUtil.getOrder(Arrays.asList(menuFolder.getChildren()), false)) {
                    if (child.isFolder()) {
                        menuBar.add(createMenu(child));
                    }
                }
            }
            frame.setJMenuBar(menuBar);
            frame.getContentPane().add(new JLabel(" Products open: " + SnapApp.getDefault().getProductManager().getProducts().length));
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(new Dimension(900, 600));
            frame.setVisible(true);
        });
    }

    /**
     * Runs every Runnable registered under Modules/Start.
     */
    public static void runStartRunnables() {
        for (Runnable runnable : Lookups.forPath("Modules/Start").lookupAll(Runnable.class)) {
            runnable.run();
        }
    }

    private static JMenu createMenu(FileObject folder) {
        final JMenu menu = new JMenu(folder.getName());
        for (FileObject child : FileUtil.getOrder(Arrays.asList(folder.getChildren()), false)) {
            if (child.isFolder()) {
                menu.add(createMenu(child));
                continue;
            }
            FileObject file = child;
            if ("shadow".equals(child.getExt())) {
                file = FileUtil.getConfigFile((String) child.getAttribute("originalFile"));
            }
            final Object instance = file != null ? file.getAttribute("instanceCreate") : null;
            if (instance instanceof Action) {
                final JMenuItem item = new JMenuItem((Action) instance);
                if (item.getText() == null || item.getText().isEmpty()) {
                    item.setText(child.getName());
                }
                menu.add(item);
            }
        }
        return menu;
    }
}
