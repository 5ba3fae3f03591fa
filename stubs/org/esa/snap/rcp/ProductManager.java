// Stand-in for SNAP Desktop (SNAP is not served by any registry here): the products open in the app.
package org.esa.snap.rcp;

import java.util.ArrayList;
import java.util.List;

import org.esa.snap.core.datamodel.Product;

public class ProductManager {

    private final List<Product> products = new ArrayList<>();

    public synchronized Product[] getProducts() {
        return products.toArray(new Product[0]);
    }

    public synchronized void addProduct(Product product) {
        products.add(product);
    }
}
