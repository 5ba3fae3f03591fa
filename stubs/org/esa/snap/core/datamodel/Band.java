// Stand-in for SNAP Engine (SNAP is not served by any registry here): a band of a product (float32 only).
package org.esa.snap.core.datamodel;

public class Band extends RasterDataNode {

    public Band(String name, int dataType, int width, int height) {
        super(name, width, height);
    }
}
