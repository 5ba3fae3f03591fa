// Stand-in for the Ceres image library (not served by any registry here): one level only, a grey image.
package com.bc.ceres.glevel;

import java.awt.image.BufferedImage;

public class MultiLevelImage extends BufferedImage {

    public MultiLevelImage(int width, int height) {
        super(width, height, BufferedImage.TYPE_BYTE_GRAY);
    }
}
