// Stand-in for SNAP's GPF (SNAP is not served by any registry here): finds operators by alias among
// the registered OperatorSpi services, gives their parameter defaults and runs them.
package org.esa.snap.core.gpf;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.gpf.annotations.Parameter;
import org.esa.snap.core.gpf.annotations.SourceProduct;
import org.esa.snap.core.gpf.annotations.TargetProduct;

public class GPF {

    private GPF() {
    }

    public static OperatorSpi getOperatorSpi(String alias) {
        for (OperatorSpi spi : ServiceLoader.load(OperatorSpi.class)) {
            if (spi.getOperatorAlias().equals(alias)) {
                return spi;
            }
        }
        throw new OperatorException("Unknown operator: " + alias);
    }

    /**
     * The operator's parameters with their defaults, typed as their fields.
     */
    public static Map<String, Object> getDefaultParameters(String alias) {
        final Map<String, Object> params = new LinkedHashMap<>();
        for (Field field : getOperatorSpi(alias).getOperatorClass().getDeclaredFields()) {
            final Parameter parameter = field.getAnnotation(Parameter.class);
            if (parameter != null) {
                params.put(field.getName(), convert(parameter.defaultValue(), field.getType()));
            }
        }
        return params;
    }

    /**
     * Turns a parameter's text into its field's type; empty text gives null.
     */
    public static Object convert(String text, Class<?> type) {
        if (text.isEmpty() && type != String.class) {
            return null;
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        } else if (type == Float.class || type == float.class) {
            return Float.valueOf(text);
        } else if (type == Double.class || type == double.class) {
            return Double.valueOf(text);
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(text);
        }
        return text;
    }

    /**
     * Runs the operator on the source product: the parameters start at their defaults, the given ones
     * replace them, and every band of the target product is computed.
     */
    public static Product createProduct(String alias, Map<String, Object> parameters, Product sourceProduct) {
        final Map<String, Object> params = getDefaultParameters(alias);
        params.putAll(parameters);
        try {
            final Operator operator = getOperatorSpi(alias).getOperatorClass().getDeclaredConstructor().newInstance();
            Field targetField = null;
            for (Field field : operator.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(Parameter.class) && params.get(field.getName()) != null) {
                    field.set(operator, params.get(field.getName()));
                } else if (field.isAnnotationPresent(SourceProduct.class)) {
                    field.set(operator, sourceProduct);
                } else if (field.isAnnotationPresent(TargetProduct.class)) {
                    targetField = field;
                }
            }
            operator.initialize();
            final Product targetProduct = (Product) targetField.get(operator);
            for (Band band : targetProduct.getBands()) {
                final Rectangle rectangle = new Rectangle(0, 0, band.getRasterWidth(), band.getRasterHeight());
                operator.computeTile(band, new Tile(band, rectangle), ProgressMonitor.NULL);
            }
            return targetProduct;
        } catch (ReflectiveOperationException e) {
            throw new OperatorException(e);
        }
    }
}
