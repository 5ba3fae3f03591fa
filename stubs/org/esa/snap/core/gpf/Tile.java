// Stand-in for SNAP's GPF (SNAP is not served by any registry here): a rectangle of a raster's
// samples, read from or written to the raster's data.
package org.esa.snap.core.gpf;

import java.awt.Rectangle;

import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.datamodel.RasterDataNode;

public class Tile {

    private final RasterDataNode raster;
    private final Rectangle rectangle;

    Tile(RasterDataNode raster, Rectangle rectangle) {
        this.raster = raster;
        this.rectangle = rectangle;
        if (raster.getRasterData() == null) {
            raster.setRasterData(ProductData.createInstance(new float[raster.getRasterWidth() * raster.getRasterHeight()]));
        }
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public double getSampleDouble(int x, int y) {
        return raster.getRasterData().getElemDoubleAt(y * raster.getRasterWidth() + x);
    }

    public void setSample(int x, int y, double value) {
        raster.getRasterData().setElemDoubleAt(y * raster.getRasterWidth() + x, value);
    }
}
