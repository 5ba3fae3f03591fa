// Stand-in for SNAP Desktop (SNAP is not served by any registry here): a modeless dialog.
package org.esa.snap.ui;

import java.awt.Window;

public class ModelessDialog extends AbstractDialog {

    public ModelessDialog(Window parent, String title, int buttonMask, String helpID) {
        super(parent, title, buttonMask, helpID, false);
    }
}
