// Stand-in for SNAP Engine (SNAP is not served by any registry here): raster samples, float32 only,
// the one data type of the stand-in's ENVI products.
package org.esa.snap.core.datamodel;

public class ProductData {

    public static final int TYPE_FLOAT32 = 30;

    private final float[] elems;

    private ProductData(float[] elems) {
        this.elems = elems;
    }

    public static ProductData createInstance(float[] elems) {
        return new ProductData(elems);
    }

    public int getNumElems() {
        return elems.length;
    }

    public double getElemDoubleAt(int index) {
        return elems[index];
    }

    public void setElemDoubleAt(int index, double value) {
        elems[index] = (float) value;
    }

    public float[] getElems() {
        return elems;
    }
}
