// Stand-in for SNAP Engine (SNAP is not served by any registry here): a raster of float32 samples
// held in memory, with an optional no-data value and a scaling to geophysical values.
package org.esa.snap.core.datamodel;

import com.bc.ceres.core.ProgressMonitor;

import java.io.IOException;

public abstract class RasterDataNode extends ProductNode {

    private final int width;
    private final int height;
    private double noDataValue;
    private boolean noDataValueUsed;
    private double scalingFactor = 1;
    private double scalingOffset;
    private String unit;
    private ProductData rasterData;

    protected RasterDataNode(String name, int width, int height) {
        super(name);
        this.width = width;
        this.height = height;
    }

    public int getRasterWidth() {
        return width;
    }

    public int getRasterHeight() {
        return height;
    }

    public double getNoDataValue() {
        return noDataValue;
    }

    public void setNoDataValue(double noDataValue) {
        this.noDataValue = noDataValue;
    }

    public double getGeophysicalNoDataValue() {
        return scale(noDataValue);
    }

    public void setScalingFactor(double scalingFactor) {
        this.scalingFactor = scalingFactor;
    }

    public void setScalingOffset(double scalingOffset) {
        this.scalingOffset = scalingOffset;
    }

    /**
     * The geophysical value of a stored sample.
     */
    public double scale(double rawValue) {
        return rawValue * scalingFactor + scalingOffset;
    }

    public boolean isNoDataValueUsed() {
        return noDataValueUsed;
    }

    public void setNoDataValueUsed(boolean noDataValueUsed) {
        this.noDataValueUsed = noDataValueUsed;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ProductData getRasterData() {
        return rasterData;
    }

    public void setRasterData(ProductData rasterData) {
        this.rasterData = rasterData;
    }

    /**
     * The stand-in's readers load every raster when the product is read, so this only checks that the data is there.
     */
    public void readRasterDataFully() throws IOException {
        if (rasterData == null) {
            throw new IOException("No raster data for " + getName());
        }
    }

    public double[] readPixels(int x, int y, int w, int h, double[] pixels, ProgressMonitor pm) throws IOException {
        readRasterDataFully();
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                pixels[j * w + i] = scale(rasterData.getElemDoubleAt((y + j) * width + x + i));
            }
        }
        return pixels;
    }

    /**
     * Statistics of the valid samples (not NaN, not the no-data value when it is used), in geophysical values.
     */
    public Stx getStx() {
        return new Stx(this);
    }
}
