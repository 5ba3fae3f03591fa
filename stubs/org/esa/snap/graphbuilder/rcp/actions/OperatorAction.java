// Stand-in for SNAP's graph builder (SNAP is not served by any registry here): the menu action of an
// operator, made from its layer file's attributes (operatorName, displayName) by NetBeans' methodvalue.
package org.esa.snap.graphbuilder.rcp.actions;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

import org.esa.snap.graphbuilder.rcp.dialogs.SingleOperatorDialog;
import org.esa.snap.rcp.SnapApp;

public class OperatorAction extends AbstractAction {

    private final String operatorName;

    private OperatorAction(String displayName, String operatorName) {
        super(displayName);
        this.operatorName = operatorName;
    }

    public static OperatorAction create(Map<String, Object> attributes) {
        return new OperatorAction((String) attributes.get("displayName"), (String) attributes.get("operatorName"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            new SingleOperatorDialog(operatorName, (String) getValue(NAME)).show();
        } catch (RuntimeException ex) {
            SnapApp.getDefault().handleError("Cannot open " + operatorName, ex);
        }
    }
}
