// Stand-in for SNAP Desktop (SNAP is not served by any registry here): icon loading from the host's
// resources; the stand-in ships no icons, so a missing one gives null.
package org.esa.snap.ui;

import java.net.URL;

import javax.swing.ImageIcon;

public class UIUtils {

    private UIUtils() {
    }

    public static ImageIcon loadImageIcon(String resourcePath) {
        final URL url = UIUtils.class.getResource(resourcePath);
        return url != null ? new ImageIcon(url) : null;
    }
}
