// Stand-in for SNAP Engine (SNAP is not served by any registry here): a named node of a product.
package org.esa.snap.core.datamodel;

public abstract class ProductNode {

    private String name;
    private Product product;

    protected ProductNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Product getProduct() {
        return product;
    }

    void setProduct(Product product) {
        this.product = product;
    }

    @Override
    public String toString() {
        return name;
    }
}
