// Stand-in for SNAP Core (SNAP is not served by any registry here): a file chooser filter by extension.
package org.esa.snap.core.util.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SnapFileFilter extends FileFilter {

    private final String extension;
    private final String description;

    public SnapFileFilter(String formatName, String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(extension.toLowerCase());
    }

    @Override
    public String getDescription() {
        return description;
    }
}
