// Stand-in for SNAP Engine (SNAP is not served by any registry here): an ordered group of named nodes.
package org.esa.snap.core.datamodel;

import java.util.ArrayList;
import java.util.List;

public class ProductNodeGroup<T extends ProductNode> {

    private final List<T> nodes = new ArrayList<>();

    public void add(T node) {
        nodes.add(node);
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public T get(int index) {
        return nodes.get(index);
    }

    public T get(String name) {
        for (T node : nodes) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    public boolean contains(String name) {
        return get(name) != null;
    }

    public T[] toArray(T[] array) {
        return nodes.toArray(array);
    }
}
