// Stand-in for SNAP Desktop (SNAP is not served by any registry here): a modal dialog.
package org.esa.snap.ui;

import java.awt.Window;

public class ModalDialog extends AbstractDialog {

    public ModalDialog(Window parent, String title, int buttonMask, String helpID) {
        super(parent, title, buttonMask, helpID, true);
    }
}
