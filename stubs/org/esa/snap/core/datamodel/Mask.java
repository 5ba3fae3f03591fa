// Stand-in for SNAP Engine (SNAP is not served by any registry here): a mask plane of a product,
// nonzero samples being inside.
package org.esa.snap.core.datamodel;

import com.bc.ceres.glevel.MultiLevelImage;

public class Mask extends RasterDataNode {

    private static final ImageType PLANE_TYPE = new ImageType();

    public Mask(String name, int width, int height) {
        super(name, width, height);
    }

    public ImageType getImageType() {
        return PLANE_TYPE;
    }

    /**
     * Makes the mask's image: 255 where the plane is nonzero, 0 elsewhere.
     */
    public static class ImageType {

        public MultiLevelImage createImage(Mask mask) {
            final int w = mask.getRasterWidth();
            final MultiLevelImage image = new MultiLevelImage(w, mask.getRasterHeight());
            final ProductData data = mask.getRasterData();
            for (int i = 0; i < data.getNumElems(); i++) {
                image.getRaster().setSample(i % w, i / w, 0, data.getElemDoubleAt(i) != 0 ? 255 : 0);
            }
            return image;
        }
    }
}
