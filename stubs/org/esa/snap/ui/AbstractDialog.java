// Stand-in for SNAP Desktop (SNAP is not served by any registry here): a dialog with a content
// component and a row of buttons chosen by a bit mask.
package org.esa.snap.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class AbstractDialog {

    public static final int ID_OK = 1;
    public static final int ID_APPLY = 8;
    public static final int ID_CLOSE = 16;

    private final JDialog dialog;
    private final String helpID;
    private int buttonID;

    protected AbstractDialog(Window parent, String title, int buttonMask, String helpID, boolean modal) {
        this.helpID = helpID;
        dialog = new JDialog(parent, title, modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                buttonID = ID_CLOSE;
                onClose();
            }
        });
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        addButton(buttons, buttonMask, ID_OK, "OK");
        addButton(buttons, buttonMask, ID_APPLY, "Apply");
        addButton(buttons, buttonMask, ID_CLOSE, "Close");
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private void addButton(JPanel buttons, int buttonMask, int id, String text) {
        if ((buttonMask & id) != 0) {
            final JButton button = new JButton(text);
            button.setName(text.toLowerCase() + "Button");
            button.addActionListener(e -> {
                buttonID = id;
                if (id == ID_OK) {
                    onOK();
                } else if (id == ID_APPLY) {
                    onApply();
                } else {
                    onClose();
                }
            });
            buttons.add(button);
        }
    }

    public JDialog getJDialog() {
        return dialog;
    }

    public String getHelpID() {
        return helpID;
    }

    public void setContent(Component content) {
        dialog.getContentPane().add(content, BorderLayout.CENTER);
    }

    /**
     * Shows the dialog and returns the id of the button that ended it (modal) or 0 (modeless).
     */
    public int show() {
        buttonID = 0;
        dialog.pack();
        final java.awt.Rectangle screen = dialog.getGraphicsConfiguration().getBounds();
        dialog.setSize(Math.min(dialog.getWidth(), screen.width), Math.min(dialog.getHeight(), screen.height - 40));
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
        return buttonID;
    }

    public void hide() {
        dialog.setVisible(false);
    }

    protected void onOK() {
        hide();
    }

    protected void onApply() {
    }

    protected void onClose() {
        hide();
    }
}
