// Stand-in for SNAP's graph builder UI utilities (SNAP is not served by any registry here): clipboard copy.
package org.esa.snap.graphbuilder.rcp.utils;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class ClipboardUtils {

    private ClipboardUtils() {
    }

    public static void copyToClipboard(String text) {
        final StringSelection selection = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
