// Stand-in for SNAP Desktop (SNAP is not served by any registry here): the application with its
// product manager, main frame, error reporting and app context.
package org.esa.snap.rcp;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.esa.snap.ui.AppContext;

public class SnapApp {

    private static final SnapApp DEFAULT = new SnapApp();

    private final ProductManager productManager = new ProductManager();
    private JFrame mainFrame;

    public static SnapApp getDefault() {
        return DEFAULT;
    }

    public ProductManager getProductManager() {
        return productManager;
    }

    /**
     * The main frame, made on first use; null when headless.
     */
    public synchronized JFrame getMainFrame() {
        if (mainFrame == null && !GraphicsEnvironment.isHeadless()) {
            mainFrame = new JFrame("SNAP");
        }
        return mainFrame;
    }

    public AppContext getAppContext() {
        return new AppContext() {
            @Override
            public Window getApplicationWindow() {
                return getMainFrame();
            }
        };
    }

    public void handleError(String message, Throwable t) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message + ": " + t);
        } else {
            // shown later on the event thread, so a caller off that thread is never blocked by it
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getMainFrame(), message + "\n" + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE));
        }
    }
}
