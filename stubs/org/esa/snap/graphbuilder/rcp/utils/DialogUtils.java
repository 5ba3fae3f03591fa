// Stand-in for SNAP's graph builder UI utilities (SNAP is not served by any registry here):
// grid-bag form rows and buttons.
package org.esa.snap.graphbuilder.rcp.utils;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DialogUtils {

    public enum ButtonStyle {Text, Icon, TextAndIcon}

    private DialogUtils() {
    }

    public static GridBagConstraints createGridBagConstraints() {
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(1, 1, 1, 1);
        gbc.gridx = 0;
        gbc.gridy = 0;
        return gbc;
    }

    /**
     * Adds a row: the label in column 0, the component in column 1. Leaves gbc.gridx at 0.
     */
    public static JLabel addComponent(JPanel panel, GridBagConstraints gbc, String text, JComponent component) {
        final JLabel label = new JLabel(text);
        addComponent(panel, gbc, label, component);
        return label;
    }

    public static void addComponent(JPanel panel, GridBagConstraints gbc, JLabel label, JComponent component) {
        gbc.gridx = 0;
        gbc.weightx = 0;
        panel.add(label, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        panel.add(component, gbc);
        gbc.gridx = 0;
    }

    public static void enableComponents(JComponent label, JComponent field, boolean flag) {
        label.setEnabled(flag);
        field.setEnabled(flag);
    }

    /**
     * Adds an empty row that takes the remaining height, keeping the rows above at the top.
     */
    public static void fillPanel(JPanel panel, GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weighty = 1;
        panel.add(new JPanel(), gbc);
        gbc.weighty = 0;
    }

    public static JButton createButton(String name, String text, ImageIcon icon, JPanel panel, ButtonStyle style) {
        final JButton button = style == ButtonStyle.Text || icon == null ? new JButton(text) : new JButton(icon);
        if (style == ButtonStyle.TextAndIcon && icon != null) {
            button.setText(text);
        }
        button.setName(name);
        button.setToolTipText(text);
        return button;
    }
}
