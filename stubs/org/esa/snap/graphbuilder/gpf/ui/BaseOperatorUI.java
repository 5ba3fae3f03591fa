// Stand-in for SNAP's graph builder (SNAP is not served by any registry here): the base of an
// operator's parameter form, editing the parameter map it is given.
package org.esa.snap.graphbuilder.gpf.ui;

import java.util.Map;

import javax.swing.JComponent;

import org.esa.snap.ui.AppContext;

public abstract class BaseOperatorUI {

    protected String operatorName;
    protected Map<String, Object> paramMap;

    public abstract JComponent CreateOpTab(String operatorName, Map<String, Object> parameterMap, AppContext appContext);

    public abstract void initParameters();

    public abstract UIValidation validateParameters();

    public abstract void updateParameters();

    protected void initializeOperatorUI(String operatorName, Map<String, Object> parameterMap) {
        this.operatorName = operatorName;
        this.paramMap = parameterMap;
    }
}
