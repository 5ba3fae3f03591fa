// Stand-in for JAI's ROI (JAI is not on Maven Central): the region where the image's first band is set.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;

public class ROI {

    private final RenderedImage image;

    public ROI(RenderedImage image) {
        this.image = image;
    }

    public Rectangle getBounds() {
        return new Rectangle(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight());
    }

    public boolean contains(int x, int y) {
        return getBounds().contains(x, y) && image.getData(new Rectangle(x, y, 1, 1)).getSample(x, y, 0) != 0;
    }
}
