/*
 * Shows one "Product" column in a file table, holding the name of a file, a catalogue entry or an
 * opened product. setColumnData defines the column, and each createFileStats overload wraps its
 * input in a FileStats row that writes the name into column 0.
 */
package array.rstb.biomass.rcp.regression;

import java.io.File;

import org.esa.snap.core.datamodel.Product;
import org.esa.snap.engine_utilities.db.ProductEntry;
import org.esa.snap.graphbuilder.rcp.dialogs.support.BaseFileModel;
import org.esa.snap.graphbuilder.rcp.dialogs.support.FileTableModel;

public class RegressionPlotFileModel extends BaseFileModel implements FileTableModel {

    /**
     * The title, type and width arrays must keep one entry per column, so they stay the same
     * length.
     */
    protected void setColumnData() {
        titles  = new String[]{"Product"};
        types   = new Class[] {String.class};
        widths = new int[]{75};
    }

    @Override
    protected TableData createFileStats(final File file) {
        return new FileStats(file);
    }

    @Override
    protected TableData createFileStats(final ProductEntry entry) {
        return new FileStats(entry);
    }

    private class FileStats extends TableData {
        FileStats(final File file) {
            super(file);
        }

        FileStats(final ProductEntry entry) {
            super(entry);
        }

        protected void updateData() {
            // A file takes precedence over an entry; with neither set, the cell keeps its prior
            // value.
            if (file != null)
                data[0] = file.getName();
            else if (entry != null) {
                data[0] = entry.getName();
            }
        }

        protected void updateData(final Product product) {
            // A null product leaves the cell unchanged.
            if (product != null)
                data[0] = product.getName();
        }
    }
}
