// Stand-in for SNAP's GPF (SNAP is not served by any registry here): an operator parameter field.
package org.esa.snap.core.gpf.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {
    String[] valueSet() default {};

    String defaultValue() default "";

    String label() default "";

    String description() default "";

    String unit() default "";
}
