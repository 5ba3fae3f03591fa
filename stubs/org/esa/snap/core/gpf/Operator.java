// Stand-in for SNAP's GPF (SNAP is not served by any registry here): the base of a processing
// operator. GPF fills its parameter and source fields, calls initialize() and has each target band
// computed as one tile.
package org.esa.snap.core.gpf;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.Rectangle;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.RasterDataNode;

public abstract class Operator {

    public abstract void initialize() throws OperatorException;

    public void computeTile(Band targetBand, Tile targetTile, ProgressMonitor pm) throws OperatorException {
    }

    protected Tile getSourceTile(RasterDataNode raster, Rectangle rectangle) {
        return new Tile(raster, rectangle);
    }
}
