// Stand-in for SNAP's graph builder UI (SNAP is not served by any registry here): rows of product
// files; a subclass names the columns and fills each row, first from the file, then from its product.
package org.esa.snap.graphbuilder.rcp.dialogs.support;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import org.esa.snap.core.datamodel.Product;
import org.esa.snap.engine_utilities.db.CommonReaders;
import org.esa.snap.engine_utilities.db.ProductEntry;

public abstract class BaseFileModel extends AbstractTableModel implements FileTableModel {

    protected String[] titles;
    protected Class[] types;
    protected int[] widths;

    private final List<TableData> dataList = new ArrayList<>();

    protected BaseFileModel() {
        setColumnData();
    }

    protected abstract void setColumnData();

    protected abstract TableData createFileStats(File file);

    protected abstract TableData createFileStats(ProductEntry entry);

    @Override
    public int getRowCount() {
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        return titles.length;
    }

    @Override
    public String getColumnName(int column) {
        return titles[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return types[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return dataList.get(row).data[column];
    }

    /**
     * Adds a row for the file, then reads its product to complete the row; an unreadable file keeps
     * the row made from the file alone.
     */
    @Override
    public void addFile(File file) {
        final TableData tableData = createFileStats(file);
        dataList.add(tableData);
        try {
            tableData.updateData(CommonReaders.readProduct(file));
        } catch (IOException e) {
            // the row keeps what the file gave
        }
        fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
    }

    @Override
    public void removeFile(int row) {
        dataList.remove(row);
        fireTableRowsDeleted(row, row);
    }

    @Override
    public void clear() {
        dataList.clear();
        fireTableDataChanged();
    }

    @Override
    public File[] getFileList() {
        final File[] files = new File[dataList.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = dataList.get(i).file;
        }
        return files;
    }

    @Override
    public void setColumnWidths(TableColumnModel columnModel) {
        for (int i = 0; i < widths.length; i++) {
            columnModel.getColumn(i).setPreferredWidth(widths[i]);
        }
    }

    /**
     * One row: the cell values of a file or of a product entry.
     */
    public abstract class TableData {

        protected final Object[] data = new Object[titles.length];
        protected File file;
        protected ProductEntry entry;

        public TableData(File file) {
            this.file = file;
            updateData();
        }

        public TableData(ProductEntry entry) {
            this.entry = entry;
            updateData();
        }

        protected abstract void updateData();

        protected abstract void updateData(Product product);
    }
}
