package array.rstb.biomass.rcp;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the components of a type inside a window's or panel's tree, in tree order.
 */
public final class ComponentSearch {

    private ComponentSearch() {
    }

    public static <T> List<T> find(Container container, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
