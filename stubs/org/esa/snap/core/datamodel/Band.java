// Stand-in for SNAP Engine (SNAP is not served by any registry here): a band of a product.
package org.esa.snap.core.datamodel;

public class Band extends RasterDataNode {

    private final int dataType;

    public Band(String name, int dataType, int width, int height) {
        super(name, width, height);
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }
}
