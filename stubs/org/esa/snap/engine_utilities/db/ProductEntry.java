// Stand-in for SNAP Engine (SNAP is not served by any registry here): a product's entry in a product
// database.
package org.esa.snap.engine_utilities.db;

import org.esa.snap.core.datamodel.Product;

public class ProductEntry {

    private final String name;

    public ProductEntry(Product product) {
        name = product.getName();
    }

    public String getName() {
        return name;
    }
}
