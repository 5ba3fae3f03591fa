// Stand-in for SNAP Engine (SNAP is not served by any registry here): a product of equally sized
// bands and masks, read from and written to ENVI files by ProductIO.
package org.esa.snap.core.datamodel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Product {

    private final String name;
    private final int width;
    private final int height;
    private final List<Band> bands = new ArrayList<>();
    private final ProductNodeGroup<Mask> maskGroup = new ProductNodeGroup<>();
    private File fileLocation;

    public Product(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public int getSceneRasterWidth() {
        return width;
    }

    public int getSceneRasterHeight() {
        return height;
    }

    public File getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(File fileLocation) {
        this.fileLocation = fileLocation;
    }

    /**
     * This stub accepts a band whose name is already taken, unlike SNAP, which throws
     * IllegalArgumentException; getBand then returns the first band with that name.
     */
    public void addBand(Band band) {
        band.setProduct(this);
        bands.add(band);
    }

    public Band[] getBands() {
        return bands.toArray(new Band[0]);
    }

    public Band getBand(String bandName) {
        for (Band band : bands) {
            if (band.getName().equals(bandName)) {
                return band;
            }
        }
        return null;
    }

    public ProductNodeGroup<Mask> getMaskGroup() {
        return maskGroup;
    }

    public void addMask(Mask mask) {
        mask.setProduct(this);
        maskGroup.add(mask);
    }

    @Override
    public String toString() {
        return name;
    }
}
