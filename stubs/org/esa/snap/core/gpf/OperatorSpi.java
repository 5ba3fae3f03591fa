// Stand-in for SNAP's GPF (SNAP is not served by any registry here): the service that makes an
// operator, listed in META-INF/services/org.esa.snap.core.gpf.OperatorSpi.
package org.esa.snap.core.gpf;

import org.esa.snap.core.gpf.annotations.OperatorMetadata;

public abstract class OperatorSpi {

    private final Class<? extends Operator> operatorClass;

    protected OperatorSpi(Class<? extends Operator> operatorClass) {
        this.operatorClass = operatorClass;
    }

    public Class<? extends Operator> getOperatorClass() {
        return operatorClass;
    }

    public String getOperatorAlias() {
        return operatorClass.getAnnotation(OperatorMetadata.class).alias();
    }
}
