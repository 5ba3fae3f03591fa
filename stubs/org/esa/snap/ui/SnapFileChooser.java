// Stand-in for SNAP Desktop (SNAP is not served by any registry here): the file chooser.
package org.esa.snap.ui;

import java.io.File;

import javax.swing.JFileChooser;

public class SnapFileChooser extends JFileChooser {

    public SnapFileChooser(File currentDirectory) {
        super(currentDirectory);
    }
}
