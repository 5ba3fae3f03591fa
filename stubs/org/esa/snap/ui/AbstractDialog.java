// Stand-in for SNAP Desktop (SNAP is not served by any registry here): a dialog with a content
// component and a row of buttons chosen by a bit mask.
package org.esa.snap.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Wraps a JDialog whose close box and Close button both call onClose, which hides it, while Apply
 * calls onApply.
 */
public abstract class AbstractDialog {

    public static final int ID_APPLY = 8;
    public static final int ID_CLOSE = 16;

    private final JDialog dialog;
    private final Map<Integer, JButton> buttons = new HashMap<>();

    /**
     * Here helpID is ignored and only the Apply and Close bits make buttons, unlike SNAP, whose
     * dialog also offers OK, Cancel and Help.
     */
    protected AbstractDialog(Window parent, String title, int buttonMask, String helpID, boolean modal) {
        dialog = new JDialog(parent, title, modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onClose();
            }
        });
        final JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        addButton(buttonRow, buttonMask, ID_APPLY, "Apply");
        addButton(buttonRow, buttonMask, ID_CLOSE, "Close");
        dialog.getContentPane().add(buttonRow, BorderLayout.SOUTH);
    }

    private void addButton(JPanel buttonRow, int buttonMask, int id, String text) {
        if ((buttonMask & id) != 0) {
            final JButton button = new JButton(text);
            buttons.put(id, button);
            button.addActionListener(e -> {
                if (id == ID_APPLY) {
                    onApply();
                } else {
                    onClose();
                }
            });
            buttonRow.add(button);
        }
    }

    public JButton getButton(int id) {
        return buttons.get(id);
    }

    public JDialog getJDialog() {
        return dialog;
    }

    public void setContent(Component content) {
        dialog.getContentPane().add(content, BorderLayout.CENTER);
    }

    /**
     * Shows the dialog, at most as large as the screen; a modal one returns when it is closed.
     */
    public void show() {
        dialog.pack();
        final Rectangle screen = dialog.getGraphicsConfiguration().getBounds();
        dialog.setSize(Math.min(dialog.getWidth(), screen.width), Math.min(dialog.getHeight(), screen.height - 40));
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.setVisible(false);
    }

    protected void onApply() {
    }

    protected void onClose() {
        hide();
    }
}
