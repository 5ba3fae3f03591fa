// Stand-in for SNAP's GPF (SNAP is not served by any registry here): an operator's alias and description.
package org.esa.snap.core.gpf.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OperatorMetadata {
    String alias();

    String category() default "";

    String description() default "";
}
