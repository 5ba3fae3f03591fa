// Stand-in for SNAP Engine (SNAP is not served by any registry here): reads a product file.
package org.esa.snap.engine_utilities.db;

import java.io.File;
import java.io.IOException;

import org.esa.snap.core.dataio.ProductIO;
import org.esa.snap.core.datamodel.Product;

public class CommonReaders {

    private CommonReaders() {
    }

    public static Product readProduct(final File file) throws IOException {
        return ProductIO.readProduct(file);
    }
}
