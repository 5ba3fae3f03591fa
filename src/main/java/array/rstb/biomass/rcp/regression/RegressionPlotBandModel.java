package array.rstb.biomass.rcp.regression;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.esa.snap.core.datamodel.Band;

/**
 * Table model of the regression variables: at most one Y band (always the first row) and any number
 * of X bands, each with the value range its samples must lie in.
 */
public class RegressionPlotBandModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"Variable", "Product", "Band", "Min", "Max"};

    private final List<BandData> rows = new ArrayList<>();

    /**
     * A band chosen as Y or X, with its range.
     */
    public static class BandData {
        private final boolean isY;
        private final Band band;
        private final double min;
        private final double max;

        BandData(final boolean isY, final Band band, final double min, final double max) {
            this.isY = isY;
            this.band = band;
            this.min = min;
            this.max = max;
        }

        public boolean isY() {
            return isY;
        }

        public Band getBand() {
            return band;
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }
    }

    /**
     * Sets the Y band; a Y added before is replaced.
     */
    public void addYBand(final Band band, final double min, final double max) {
        rows.removeIf(BandData::isY);
        rows.add(0, new BandData(true, band, min, max));
        fireTableDataChanged();
    }

    public void addXBand(final Band band, final double min, final double max) {
        rows.add(new BandData(false, band, min, max));
        fireTableDataChanged();
    }

    /**
     * Removes the given rows (indices in ascending order, as JTable gives them).
     */
    void removeRows(final int[] selectedRows) {
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            rows.remove(selectedRows[i]);
        }
        fireTableDataChanged();
    }

    void clear() {
        rows.clear();
        fireTableDataChanged();
    }

    boolean hasY() {
        return !rows.isEmpty() && rows.get(0).isY();
    }

    BandData[] getBandData() {
        return rows.toArray(new BandData[0]);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(final int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        final BandData bandData = rows.get(row);
        switch (column) {
            case 0:
                return bandData.isY() ? "Y" : "X";
            case 1:
                return bandData.getBand().getProduct().getName();
            case 2:
                return bandData.getBand().getName();
            case 3:
                return bandData.getMin();
            default:
                return bandData.getMax();
        }
    }
}
