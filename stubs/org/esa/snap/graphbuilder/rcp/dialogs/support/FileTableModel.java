// Stand-in for SNAP's graph builder UI (SNAP is not served by any registry here): a table model of
// product files.
package org.esa.snap.graphbuilder.rcp.dialogs.support;

import java.io.File;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public interface FileTableModel extends TableModel {

    void addFile(File file);

    void removeFile(int row);

    void clear();

    File[] getFileList();

    void setColumnWidths(TableColumnModel columnModel);
}
