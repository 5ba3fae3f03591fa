// Stand-in for SNAP Engine (SNAP is not served by any registry here): minimum and maximum of a raster.
package org.esa.snap.core.datamodel;

public class Stx {

    private double minimum = Double.NaN;
    private double maximum = Double.NaN;

    Stx(RasterDataNode raster) {
        final ProductData data = raster.getRasterData();
        for (int i = 0; data != null && i < data.getNumElems(); i++) {
            final double v = raster.scale(data.getElemDoubleAt(i));
            if (Double.isNaN(v) || (raster.isNoDataValueUsed() && v == raster.getGeophysicalNoDataValue())) {
                continue;
            }
            if (Double.isNaN(minimum) || v < minimum) {
                minimum = v;
            }
            if (Double.isNaN(maximum) || v > maximum) {
                maximum = v;
            }
        }
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }
}
